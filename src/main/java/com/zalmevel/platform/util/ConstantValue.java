package com.zalmevel.platform.util;

/**
 * Constants shared by the PDF signing screens, which implement it to use them unqualified.
 */
public interface ConstantValue {
}
