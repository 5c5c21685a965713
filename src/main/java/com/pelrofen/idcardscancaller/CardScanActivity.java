/*
 * Launches the ID-card scanner when first created, reads the scan result, and hands the scanned
 * name and ID number to AuthActivity, together with settings copied from its own launch extras.
 * The scanner is started by startActivityForResult with REQ_CODE_CAPTURE, and onActivityResult
 * routes every outcome either to faceReg or to DoResultActivity. faceReg puts the avatar bitmap in
 * the static bmHeadPhoto, starts AuthActivity and finishes this activity. DoResultActivity instead
 * wakes one thread waiting on UniTrust.sLock and finishes without opening AuthActivity.
 */
package com.pelrofen.idcardscancaller;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.pelrofen.idcardscan.sdk.ISCardScanActivity;
import com.pelrofen.idcardscan.sdk.ResultData;
import com.drabetec.activity.AuthActivity;
import com.alderel.umplus.dao.MResource;
import com.alderel.umplus.dao.UniTrust;

import java.io.ByteArrayOutputStream;

public class CardScanActivity extends Activity
{
	/**
	 * onActivityResult checks this code in each branch that handles a scan result, so a result for
	 * any other request falls into its final else branch.
	 */
	private static final int REQ_CODE_CAPTURE = 100;

	private String strAppKey = "";
	private String strImageFolder = "";
	private String strColorMatch = "";
	private String strColorNormal = "";
	private String strTips = "请将身份证正面放在框内识别";

	private String strOCRFlag = "";
	private String strOCRKey = "";
	private String strAuthFlag = "";
	private String strCertType = "";
	private String strValidity = "";
	private String strCertpwd = "";
	private String strLoginAccount = "";
	private String strLoginId = "";
	private String strPersonNameEditFlag = "true";
	private String strPersonIDEditFlag = "true";
	private String strPersonIDDisplayFlag = "false"; //正面默认只显示姓名
	public static String strCopyIDPhoto = "";
	/**
	 * Becomes true when the "isFaceAuth" extra is present with any non-null value, so even the
	 * string "false" turns it on.
	 */
	private boolean isFaceAuth = false;

	private boolean isDebug = false;

	/**
	 * Static and overwritten on every faceReg call. It stays null when the scan gave no avatar
	 * path or the file could not be decoded.
	 */
	public static Bitmap bmHeadPhoto = null;

	/**
	 * Android ARGB value for opaque blue. Both the match and normal frame colors use it.
	 */
	private static final int DEF_COLOR_MATCH = 0xFF0000FF;
	private static final int DEF_COLOR_NORMAL = 0xFF0000FF;

	private int colorMatch = 0;
	private int colorNormal = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(MResource.getIdByName(this,"layout", "alderel_launch_activity"));

		// Each string extra is copied only when non-null, so a missing key keeps the field's
		// default, e.g. "true" for the two edit flags.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null)
		{
			if (bundle.getString("ocrFlag") != null)
			{
				strOCRFlag = bundle.getString("ocrFlag");
			}
			if (bundle.getString("ocrKey") != null)
			{
				strOCRKey = bundle.getString("ocrKey");
			}
			if (bundle.getString("certtype") != null)
			{
				strCertType = bundle.getString("certtype");
			}
			if (bundle.getString("validity") != null)
			{
				strValidity = bundle.getString("validity");
			}
			if (bundle.getString("certpwd") != null)
			{
				strCertpwd = bundle.getString("certpwd");
			}
			if (bundle.getString("isFaceAuth") != null)
			{
				isFaceAuth = true;
			}
			if (bundle.getString("loginAccount") != null)
			{
				strLoginAccount = bundle.getString("loginAccount");
			}
			if (bundle.getString("loginId") != null)
			{
				strLoginId = bundle.getString("loginId");
			}
			if (bundle.getString("authFlag") != null)
			{
				strAuthFlag = bundle.getString("authFlag");
			}
			if (bundle.getString("personNameEditFlag") != null)
			{
				strPersonNameEditFlag = bundle.getString("personNameEditFlag");
			}
			if (bundle.getString("personIDEditFlag") != null)
			{
				strPersonIDEditFlag = bundle.getString("personIDEditFlag");
			}

			if (bundle.getString("personIDDisplayFlag") != null)
			{
				strPersonIDDisplayFlag = bundle
						.getString("personIDDisplayFlag");
			}

			// containsKey is checked first so an absent key leaves isDebug false instead of
			// reading a default from getBoolean.
			if (bundle.containsKey("isDebug"))
			{
				isDebug = bundle.getBoolean("isDebug");
			}
		}

		// On a recreated activity the scanner is not launched again. The result of the scan
		// already running is delivered to the new instance instead.
		if (savedInstanceState == null)
		{
			Intent intent = new Intent(CardScanActivity.this,
					ISCardScanActivity.class);
			// Scan images go to an "idcardscan" folder under the app's private files directory.
			intent.putExtra("EXTRA_KEY_IMAGE_FOLDER",
					getFilesDir().getAbsolutePath() + "/idcardscan/");
			intent.putExtra("EXTRA_KEY_COLOR_MATCH",
					DEF_COLOR_MATCH);
			intent.putExtra("EXTRA_KEY_COLOR_NORMAL",
					DEF_COLOR_NORMAL);

			// Key choice: ocrFlag "false" or an empty ocrKey both send the fixed key string. For
			// example, ocrFlag "true" with ocrKey "" still sends the fixed key, and only a
			// non-empty ocrKey with any other flag is passed through.
			if ("false".equals(strOCRFlag))
			{
				intent.putExtra("EXTRA_KEY_APP_KEY",
						"YOUR_OCR_APP_KEY");
			}
			else
			{
				if ("".equals(strOCRKey))
				{
					intent.putExtra("EXTRA_KEY_APP_KEY",
							"YOUR_OCR_APP_KEY");
				}
				else
				{
					intent.putExtra("EXTRA_KEY_APP_KEY",
							strOCRKey);
				}
			}

			intent.putExtra("EXTRA_KEY_TIPS", strTips);
			this.startActivityForResult(intent, REQ_CODE_CAPTURE);
		}
	}

	/**
	 * Builds and starts the same scanner intent as onCreate, with the same key choice.
	 */
	public void onClick(View v)
	{
		Intent intent = new Intent(CardScanActivity.this,
				ISCardScanActivity.class);
		intent.putExtra("EXTRA_KEY_IMAGE_FOLDER",
				getFilesDir().getAbsolutePath() + "/idcardscan/");
		intent.putExtra("EXTRA_KEY_COLOR_MATCH",
				DEF_COLOR_MATCH);
		intent.putExtra("EXTRA_KEY_COLOR_NORMAL",
				DEF_COLOR_NORMAL);

		if ("false".equals(strOCRFlag))
		{
			intent.putExtra("EXTRA_KEY_APP_KEY",
					"YOUR_OCR_APP_KEY");
		}
		else
		{
			if ("".equals(strOCRKey))
			{
				intent.putExtra("EXTRA_KEY_APP_KEY",
						"YOUR_OCR_APP_KEY");
			}
			else
			{
				intent.putExtra("EXTRA_KEY_APP_KEY", strOCRKey);
			}
		}

		intent.putExtra("EXTRA_KEY_TIPS", strTips);
		this.startActivityForResult(intent, REQ_CODE_CAPTURE);
	}

	/**
	 * Same scanner launch as onClick, without a View argument.
	 */
	public void onCardScan()
	{
		Intent intent = new Intent(CardScanActivity.this,
				ISCardScanActivity.class);
		intent.putExtra("EXTRA_KEY_IMAGE_FOLDER",
				getFilesDir().getAbsolutePath() + "/idcardscan/");
		intent.putExtra("EXTRA_KEY_COLOR_MATCH",
				DEF_COLOR_MATCH);
		intent.putExtra("EXTRA_KEY_COLOR_NORMAL",
				DEF_COLOR_NORMAL);

		if ("false".equals(strOCRFlag))
		{
			intent.putExtra("EXTRA_KEY_APP_KEY",
					"YOUR_OCR_APP_KEY");
		}
		else
		{
			if ("".equals(strOCRKey))
			{
				intent.putExtra("EXTRA_KEY_APP_KEY",
						"YOUR_OCR_APP_KEY");
			}
			else
			{
				intent.putExtra("EXTRA_KEY_APP_KEY", strOCRKey);
			}
		}

		intent.putExtra("EXTRA_KEY_TIPS", strTips);
		this.startActivityForResult(intent, REQ_CODE_CAPTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		Bitmap person = null;
		if (resultCode == Activity.RESULT_OK && requestCode == REQ_CODE_CAPTURE)
		{
			ResultData resultData = (ResultData) data
					.getSerializableExtra("EXTRA_KEY_RESULT");

			// Only a front-side result is forwarded. A back-side scan just shows a toast, and
			// since faceReg is not called, this activity stays open.
			if (resultData.isFront())
			{
				String strAvatar = data
						.getStringExtra("EXTRA_KEY_RESULT_AVATAR");
				// An empty or null avatar path leaves person null, and faceReg still runs with the
				// scanned name and ID.
				if (!TextUtils.isEmpty(strAvatar))
				{
					person = loadBitmap(strAvatar);
				}

				faceReg(resultData.getName(), resultData.getId(), person);
			}
			else
			{
				Toast.makeText(this, "请扫描身份证正面", Toast.LENGTH_SHORT).show();
			}
		}
		else if (resultCode == Activity.RESULT_CANCELED
				&& requestCode == REQ_CODE_CAPTURE)
		{
			// A cancel with data carries an error code. It is shown as text, and blank name and ID
			// go on to AuthActivity.
			if (data != null)
			{
				int errcode = data.getIntExtra(
						"EXTRA_KEY_RESULT_ERROR_CODE", 0);
				Toast.makeText(this, parseErrcode(errcode), Toast.LENGTH_SHORT)
						.show();
				faceReg("", "", null);
			}
			else
			{
				// A cancel with no data skips AuthActivity entirely and releases the thread
				// waiting on UniTrust.sLock.
				Toast.makeText(this, "用户登录失败", Toast.LENGTH_SHORT).show();
				DoResultActivity();
			}
		}
		else
		{
			// Reached for any other result code, or for any request code other than
			// REQ_CODE_CAPTURE.
			Toast.makeText(this, "调用ocr组件错误", Toast.LENGTH_SHORT).show();
			faceReg("", "", null);
		}
	}

	private void faceReg(String name, String id, Bitmap person)
	{
		// 获取头像
		bmHeadPhoto = person;

		Intent intent = new Intent();
		intent.setClass(CardScanActivity.this, AuthActivity.class);
		// Scanned values go out under the same extra names this activity reads from its caller, so
		// AuthActivity receives the name and ID under the "loginAccount" and "loginId" keys.
		intent.putExtra("loginAccount", name);
		intent.putExtra("loginId", id);
		intent.putExtra("certtype", strCertType);
		intent.putExtra("validity", strValidity);
		intent.putExtra("certpwd", strCertpwd);
		intent.putExtra("authFlag", strAuthFlag);
		intent.putExtra("personNameEditFlag", strPersonNameEditFlag);
		intent.putExtra("personIDEditFlag", strPersonIDEditFlag);
		intent.putExtra("personIDDisplayFlag", strPersonIDDisplayFlag);
		intent.putExtra("isDebug", isDebug);

		if (isFaceAuth)
		{
			intent.putExtra("isFaceAuth", "dao");
			// no scan result: fall back to the login info passed in
			if (!"".equals(strLoginAccount) && !"".equals(strLoginId) && "".equals(name) && "".equals(id))
			{
				intent.putExtra("loginAccount", strLoginAccount);
				intent.putExtra("loginId", strLoginId);
			}
		}

		startActivity(intent);

		// Finishing here takes this activity off the back stack, so going back from AuthActivity
		// does not return to it.
		finish();
	}

	/**
	 * RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888. Returns null if the file can't
	 * be decoded, or if decoding throws an exception or runs out of memory.
	 */
	public static Bitmap loadBitmap(String strFile)
	{
		Bitmap bm = null;
		try
		{
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			bm = BitmapFactory.decodeFile(strFile, opt);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		catch (OutOfMemoryError e)
		{
			e.printStackTrace();
		}

		return bm;
	}

	private void DoResultActivity()
	{
		// notify must be called while holding the monitor of UniTrust.sLock. It wakes at most one
		// waiting thread, and any exception it throws is ignored.
		synchronized (UniTrust.sLock)
		{
			try
			{
				UniTrust.sLock.notify();
			}
			catch (final Exception e)
			{
			}
		}
		finish();
	}

	private byte[] Bitmap2Bytes(Bitmap bm)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * Error codes listed in the switch map to specific messages. Any other code, including the
	 * default 0 that onActivityResult uses when the extra is missing, returns the generic
	 * OCR-component message.
	 */
	private String parseErrcode(int errcode)
	{
		String strErr = "调用ocr组件错误";

		switch (errcode)
		{
		case 101:
			strErr = "包名错误, 授权APP_KEY与绑定的APP包名不匹配";
			break;
		case 102:
			strErr = "appKey错误，传递的APP_KEY填写错误";
			break;
		case 103:
			strErr = "超过时间限制，授权的APP_KEY超出使用时间限制";
			break;
		case 104:
			strErr = "达到设备上限，授权的APP_KEY使用设备数量达到限制";
			break;
		case 201:
			strErr = "签名错误，授权的APP_KEY与绑定的APP签名不匹配";
			break;
		case 202:
			strErr = "其他错误，其他未知错误，比如初始化有问题";
			break;
		case 203:
			strErr = "服务器错误，第一次联网验证时，因服务器问题，没有验证通过";
			break;
		case 204:
			strErr = "网络错误，第一次联网验证时，没有网络连接，导致没有验证通过";
			break;
		case 205:
			strErr = "包名/签名错误，授权的APP_KEY与绑定的APP包名和签名都不匹配";
			break;
		default:
			break;
		}

		return strErr;
	}
}
