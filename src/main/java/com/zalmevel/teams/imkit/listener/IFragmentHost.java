/*
 * Lets a hosted fragment set the title its host shows.
 */
package com.zalmevel.teams.imkit.listener;

public interface IFragmentHost {

    void setTitle(String title);
}
