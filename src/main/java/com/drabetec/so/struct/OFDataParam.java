package com.drabetec.so.struct;

/** Data handed back by the face library: the best face photo as JPEG bytes. */
public class OFDataParam {
	public byte[] DataBuf;
}
