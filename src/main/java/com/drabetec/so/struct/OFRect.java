package com.drabetec.so.struct;

/** A face rectangle found by the face library, in pixels of the analysed image. */
public class OFRect {
	public int iLeft;
	public int iTop;
	public int iRight;
	public int iBottom;
}
