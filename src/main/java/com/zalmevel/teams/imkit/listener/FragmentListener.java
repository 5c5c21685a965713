package com.zalmevel.teams.imkit.listener;

/**
 * Single callback reporting that a fragment's view has been created.
 */
public interface FragmentListener {
    void onViewCreated();
}
