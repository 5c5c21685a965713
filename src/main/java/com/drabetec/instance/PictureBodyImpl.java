/*
 * Counts every preview frame the camera delivers and, while the liveness check is set up, passes
 * each one both to the face library's frame store and to the check flow. The same byte array goes
 * to both, with the size read from the camera's current preview parameters.
 */
package com.drabetec.instance;

import android.content.Context;
import android.hardware.Camera;

import com.dalvavex.szt.instance.BodyCheckFlowInstance;
import com.dalvavex.szt.util.gCount;
import com.drabetec.so.InvokeSoLib;
import com.drabetec.view.CameraView;

/** The preview frames of the liveness check: counted, and kept by the face library while the check runs. */
@SuppressWarnings("deprecation")
public class PictureBodyImpl implements Camera.PreviewCallback {
	private final Context mContext;
	private final CameraView mCameraView;

	public PictureBodyImpl(Context context, CameraView cameraView) {
		mContext = context;
		mCameraView = cameraView;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// Counted before the null test, so this tally includes frames that are dropped.
		gCount.addCameraFrameCount();
		if (data == null || camera == null) {
			return;
		}
		// Until the check flow exists and reports itself initialised, frames are counted but
		// neither stored nor processed.
		if (BodyCheckFlowInstance.getInstance() != null && BodyCheckFlowInstance.getInstance().IsInit()) {
			Camera.Size size = camera.getParameters().getPreviewSize();
			InvokeSoLib.getInstance().putNV21Frame(data, size.width, size.height);
			BodyCheckFlowInstance.getInstance().onPreviewFrame(data, size.width, size.height);
			gCount.addProcessFrameCount();
		}
	}
}
