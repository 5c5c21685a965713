package com.drabetec.so.struct;

/** One camera frame kept by the face library, in NV21 format, with its size. */
public class NV21PhotoBufParam {
	public byte[] FeatureBuf;
	public int iWidth;
	public int iHeight;
}
