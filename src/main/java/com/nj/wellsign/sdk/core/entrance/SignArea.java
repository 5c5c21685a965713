package com.nj.wellsign.sdk.core.entrance;

/**
 * <p>描述：页面上的一个签批区域</p>
 */
public class SignArea {
}
