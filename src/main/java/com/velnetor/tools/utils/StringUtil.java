package com.velnetor.tools.utils;

public class StringUtil {
    /**
     * An amount of money as a number; 0 when the text is no number.
     */
    public static double formatMoneyDouble(String money) {
        if (money == null) {
            return 0;
        }
        try {
            return Double.parseDouble(money.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
