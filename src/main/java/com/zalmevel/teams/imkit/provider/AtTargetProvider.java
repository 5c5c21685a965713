/*
 * Asynchronous source of mention targets for a chat, delivered through a Provider callback.
 */
package com.zalmevel.teams.imkit.provider;

import com.zalmevel.teams.domain.AtTarget;
import com.zalmevel.teams.domain.ChatTarget;

import java.util.List;

public interface AtTargetProvider {

    void getAtTarget(ChatTarget chatTarget, Provider<List<AtTarget>> provider);
}
