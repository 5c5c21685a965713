package com.drabetec.instance;

/** Told when a photo of the ID card has been taken (it is then the preview callback's current frame). */
public interface AfterPictureCallBack {
	void afterTakePicture();
}
