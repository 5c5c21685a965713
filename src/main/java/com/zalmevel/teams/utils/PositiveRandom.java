/*
 * Random subclass whose extra method returns non-negative ints built from 31 random bits.
 */
package com.zalmevel.teams.utils;

import java.util.Random;

/**
 * @Description 返回非负随机整数
 */
public class PositiveRandom extends Random {

    public int nextNonNegative() {
        return next(31);
    }
}
