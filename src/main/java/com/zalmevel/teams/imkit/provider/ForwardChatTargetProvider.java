/*
 * Supplies forwarding targets for a given filter target, asynchronously through a Provider.
 */
package com.zalmevel.teams.imkit.provider;

import com.zalmevel.teams.domain.ChatTarget;

import java.util.List;

public interface ForwardChatTargetProvider {


    void getForwardChatTarget(ChatTarget filter, Provider<List<ChatTarget>> provider);


}
