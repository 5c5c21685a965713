/*
 * Chooses the color int used to draw a given mention link.
 */
package com.zalmevel.teams.imkit.provider;

import com.zalmevel.teams.domain.AtLink;

public interface LinkColorProvider {
    int getLinkColor(AtLink atLink);


}
