/*
 * Sets up a PDF library once: stores the auth code in MuConst and creates a working directory tree
 * whose paths go into AppConfig. The static flag isPdfLibraryOk makes initMuWithKey return early
 * while it is true. closeDocument clears the flag, so the next call repeats the setup.
 */
package com.nj.wellsign.sdk.verticalScreen.pdflibrary;

import android.content.Context;
import android.os.Environment;

import com.artifex.mupdf.fitz.MuConst;
import com.nj.wellsign.sdk.core.Util.AppConfig;

import java.io.File;

public class HQPDF {
	public static boolean isPdfLibraryOk = false;

	public static void closeDocument() {
		isPdfLibraryOk = false;
	}

	/**
	 * A second call while ready returns true and keeps the first code; if setup throws, the flag
	 * stays false and false is returned.
	 */
	public static boolean initMuWithKey(Context context, String code) {
		if (HQPDF.isPdfLibraryOk) {
			return true;
		}
		try {
			MuConst.authCode = code;
			HQPDF.initPath(context);
			HQPDF.isPdfLibraryOk = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return HQPDF.isPdfLibraryOk;
	}

	private static void initPath(Context context) {
		// 文件的根目录（绝对路径）
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && Environment.isExternalStorageRemovable()) {
			AppConfig.rootPath = context.getFilesDir().getPath() + "/wellsign";
		} else {
			AppConfig.rootPath = context.getExternalFilesDir(null).getPath() + "/wellsign";
		}
		File fileTemp = new File(AppConfig.rootPath);
		if (!fileTemp.exists()) {
			fileTemp.mkdirs();
		}

		// 签章的临时路径
		AppConfig.cachePath = AppConfig.rootPath + "/cache";
		File dir = new File(AppConfig.cachePath);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		// 签名图片存放路径（绝对路径）
		AppConfig.addSignDataPath = AppConfig.rootPath + "/addsigndata";
		File signDir = new File(AppConfig.addSignDataPath);
		if (!signDir.exists()) {
			signDir.mkdirs();
		}

		// 签名临时路径
		AppConfig.addSignPath = AppConfig.cachePath + "/addsign";
		File addsignfile = new File(AppConfig.addSignPath);
		if (!addsignfile.exists()) {
			addsignfile.mkdirs();
		}

		// 印章图片存放路径（绝对路径）
		AppConfig.addSealDataPath = AppConfig.rootPath + "/addsealdata";
		File sealDir = new File(AppConfig.addSealDataPath);
		if (!sealDir.exists()) {
			sealDir.mkdirs();
		}

		// 印章临时路径
		AppConfig.addSealPath = AppConfig.cachePath + "/addseal";
		File addfile = new File(AppConfig.addSealPath);
		if (!addfile.exists()) {
			addfile.mkdirs();
		}
	}
}
