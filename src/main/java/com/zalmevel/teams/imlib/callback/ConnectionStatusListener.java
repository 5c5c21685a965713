package com.zalmevel.teams.imlib.callback;

import com.zalmevel.teams.constant.ConnectionStatus;
import com.zalmevel.teams.domain.BeForceLogoutInfo;

/**
 * Connection events of the IM client, delivered on the main thread.
 */
public interface ConnectionStatusListener {
    void onChanged(ConnectionStatus status);

    void onKicked(BeForceLogoutInfo info);

    void onBeKickOutTeam();
}
