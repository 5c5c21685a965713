package com.dalvavex.szt.instance;

/** Told by the camera view when a photo has been taken (its frame is then the camera view's current frame). */
public interface AfterPictureInterfaceCallBack {
	boolean AfterTakePicture();
}
