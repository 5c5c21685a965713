/*
 * Orders integers from largest to smallest when used for sorting.
 */
package com.nj.wellsign.young.verticalScreen.hq.display;

import java.util.Comparator;

class DescendingIntegerComparator implements Comparator<Integer> {

    @Override
    public int compare(Integer lhs, Integer rhs) {
        // For lhs 5 and rhs 3 this returns -2, so 5 sorts first.
        return rhs - lhs;
    }

}
