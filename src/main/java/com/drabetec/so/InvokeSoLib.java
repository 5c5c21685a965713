// Stands in for the native face library that this class loads in the shipped program (its .so files can't be had).
// The face finding is done with the framework's android.media.FaceDetector on the image given; the photos and frames
// are the ones the screens hand in. Nothing passes without a face found in the input.
package com.drabetec.so;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.media.FaceDetector;

import com.drabetec.so.struct.NV21PhotoBufParam;
import com.drabetec.so.struct.OFDataParam;
import com.drabetec.so.struct.OFRect;

import java.util.ArrayList;
import java.util.List;

public class InvokeSoLib {
	/** Frames of the liveness check kept for choosing the best photo. */
	public static final int MAX_FRAMES = 5;

	private static InvokeSoLib sInstance = new InvokeSoLib();

	private final List<NV21PhotoBufParam> mFrames = new ArrayList<NV21PhotoBufParam>();
	private final List<byte[]> mPhotoJpgs = new ArrayList<byte[]>();
	private byte[] mSelfPhotoJpg;
	private boolean bInit = false;

	public static InvokeSoLib getInstance() {
		return sInstance;
	}

	public synchronized void Init() {
		if (!bInit) {
			bInit = true;
			mFrames.clear();
			mPhotoJpgs.clear();
		}
	}

	public synchronized void Release() {
		bInit = false;
		mFrames.clear();
		mPhotoJpgs.clear();
		mSelfPhotoJpg = null;
	}

	/** Keeps a camera frame of the check (the latest MAX_FRAMES). */
	public synchronized void putNV21Frame(byte[] nv21, int width, int height) {
		if (nv21 == null) {
			return;
		}
		NV21PhotoBufParam frame = new NV21PhotoBufParam();
		frame.FeatureBuf = nv21.clone();
		frame.iWidth = width;
		frame.iHeight = height;
		mFrames.add(frame);
		while (mFrames.size() > MAX_FRAMES) {
			mFrames.remove(0);
		}
	}

	public synchronized int getOFPhotoNum() {
		return mFrames.size();
	}

	/** Copies frame index into param; an index that is not held leaves param empty. */
	public synchronized int getPhotoNV21Buffer(int index, NV21PhotoBufParam param) {
		if (index < 0 || index >= mFrames.size()) {
			return -1;
		}
		NV21PhotoBufParam frame = mFrames.get(index);
		param.FeatureBuf = frame.FeatureBuf;
		param.iWidth = frame.iWidth;
		param.iHeight = frame.iHeight;
		return 0;
	}

	/** The JPEG of frame index, as the screens converted it. */
	public synchronized void setPhotoJpgBuffer(int index, byte[] jpg) {
		while (mPhotoJpgs.size() <= index) {
			mPhotoJpgs.add(null);
		}
		mPhotoJpgs.set(index, jpg);
	}

	public synchronized void setSelfPhotoJpgBuffer(byte[] jpg) {
		mSelfPhotoJpg = jpg;
	}

	/**
	 * The best photo: of the frames' JPEGs, the one whose face is found with the highest
	 * confidence. With no face in any of them DataBuf stays null.
	 */
	public synchronized int getDataBuffer(OFDataParam param) {
		float best = 0f;
		byte[] bestJpg = null;
		for (byte[] jpg : mPhotoJpgs) {
			if (jpg == null) {
				continue;
			}
			Bitmap bm = BitmapFactory.decodeByteArray(jpg, 0, jpg.length);
			FaceDetector.Face[] faces = findFaces(bm, 1);
			if (faces != null && faces.length == 1 && faces[0].confidence() > best) {
				best = faces[0].confidence();
				bestJpg = jpg;
			}
		}
		param.DataBuf = bestJpg;
		return bestJpg == null ? -1 : 0;
	}

	/**
	 * Checks the self photo given as 8-bit grey pixels. Returns &lt; 0 on bad input, 0 when it
	 * can be used, 1 face size not suitable, 3 face not centred, 4 more than one face, 5 no face.
	 */
	public int checkSelfPhotoGrayBuffer(byte[] gray, int width, int height) {
		if (gray == null || width <= 0 || height <= 0 || gray.length < width * height) {
			return -1;
		}
		FaceDetector.Face[] faces = findFaces(grayToBitmap(gray, width, height), 2);
		if (faces == null) {
			return -2;
		}
		if (faces.length == 0) {
			return 5;
		}
		if (faces.length > 1) {
			return 4;
		}
		float eyes = faces[0].eyesDistance();
		if (eyes < width / 10f || eyes > width / 2f) {
			return 1;
		}
		PointF mid = new PointF();
		faces[0].getMidPoint(mid);
		if (Math.abs(mid.x - width / 2f) > width / 4f || Math.abs(mid.y - height / 2f) > height / 4f) {
			return 3;
		}
		return 0;
	}

	/** Finds the one face in a grey image and its rectangle; 0 found, else not. */
	public int getFacePosSyc(byte[] gray, int width, int height, OFRect rect) {
		if (gray == null || width <= 0 || height <= 0 || gray.length < width * height) {
			return -1;
		}
		FaceDetector.Face[] faces = findFaces(grayToBitmap(gray, width, height), 2);
		if (faces == null || faces.length != 1) {
			return faces == null ? -2 : (faces.length == 0 ? 5 : 4);
		}
		PointF mid = new PointF();
		faces[0].getMidPoint(mid);
		float eyes = faces[0].eyesDistance();
		rect.iLeft = (int) (mid.x - eyes);
		rect.iRight = (int) (mid.x + eyes);
		rect.iTop = (int) (mid.y - eyes);
		rect.iBottom = (int) (mid.y + eyes * 1.5f);
		return 0;
	}

	private static Bitmap grayToBitmap(byte[] gray, int width, int height) {
		int[] pixels = new int[width * height];
		for (int i = 0; i < pixels.length; i++) {
			int g = gray[i] & 0xff;
			pixels[i] = 0xff000000 | (g << 16) | (g << 8) | g;
		}
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.RGB_565);
	}

	/** The faces in bm (at most max), or null when the image can't be analysed. */
	private static FaceDetector.Face[] findFaces(Bitmap bm, int max) {
		if (bm == null) {
			return null;
		}
		try {
			int w = bm.getWidth() & ~1;
			Bitmap rgb = bm.getConfig() == Bitmap.Config.RGB_565 && w == bm.getWidth() ? bm
					: Bitmap.createBitmap(bm, 0, 0, w, bm.getHeight()).copy(Bitmap.Config.RGB_565, false);
			FaceDetector.Face[] found = new FaceDetector.Face[max];
			int n = new FaceDetector(rgb.getWidth(), rgb.getHeight(), max).findFaces(rgb, found);
			FaceDetector.Face[] faces = new FaceDetector.Face[n];
			System.arraycopy(found, 0, faces, 0, n);
			return faces;
		} catch (Throwable e) {
			return null;
		}
	}
}
