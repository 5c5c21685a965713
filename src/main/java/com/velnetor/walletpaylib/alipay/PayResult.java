/*
 * Splits an Alipay result string at semicolons and keeps the text inside the braces of
 * resultStatus, result and memo; a null input or a missing part leaves that field null.
 */
package com.velnetor.walletpaylib.alipay;

/**
 * The result text of an Alipay payment, "resultStatus={9000};memo={...};result={...}", split into
 * its parts.
 */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        for (String part : rawResult.split(";")) {
            // Checked before "result" because "resultStatus" also starts with "result".
            if (part.startsWith("resultStatus")) {
                resultStatus = value(part, "resultStatus");
            } else if (part.startsWith("result")) {
                result = value(part, "result");
            } else if (part.startsWith("memo")) {
                memo = value(part, "memo");
            }
        }
    }

    private static String value(String part, String key) {
        String prefix = key + "={";
        // Example: for "resultStatus={9000}" the prefix is 14 characters and the last brace is at
        // 18, which gives "9000"; "memo={}" gives an empty string.
        int end = part.lastIndexOf("}");
        // A part without the key and opening brace, or with no closing brace after them, gives
        // null.
        if (!part.startsWith(prefix) || end < prefix.length()) {
            return null;
        }
        return part.substring(prefix.length(), end);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }
}
