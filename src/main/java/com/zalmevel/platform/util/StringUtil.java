/*
 * Provides static helpers for server replies and files: Content-Disposition file names,
 * byte-to-string conversion through ISO-8859-1, JSON parsing, MD5 signatures, random IDs, date
 * text and Base64 file content. The String2Json overloads also check each reply's "errcode". Code
 * 42001, and -3 in the three-argument form, posts a logout on the first open BaseActivity. Code
 * 40001 sends a message to the static handler, which shows a toast and opens the server's message
 * page only the first time, guarded by hasOpenWeb. The handler is created when the class is
 * initialised and uses the Looper of the thread that first touches the class.
 */
package com.zalmevel.platform.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import com.zalmevel.platform.AppClose;
import com.zalmevel.platform.BaseActivity;
import com.zalmevel.platform.WebViewActivity;
import com.talrilia.common.AppPushConfigManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import org.apache.commons.codec.binary.Hex;
import org.json.JSONArray;
import org.json.JSONObject;

import weaver.fw.com.WeaverApplication;

public class StringUtil {
	/**
	 * Splits the header on ";" and returns the first part that yields a name. A filename= value is
	 * returned as it stands, quotes included. A filename*= value is split on two single quotes,
	 * and the first piece is used as the charset for URL decoding: "attachment;
	 * filename*=UTF-8''a%20b.txt" gives "a b.txt". It returns "" when no part matches and throws
	 * on a null header.
	 */
	public static String gerFileNameFromContentDisposition(String contentDisposition) {
		String filename = "";
		String[] infoArray = contentDisposition.split(";");
		for (int i = 0; i < infoArray.length; i++) {
			String string = infoArray[i];
			if (string.contains("filename=")) {// 获取文件名
				String[] split = string.split("filename=");
				if (split.length > 1) {
					return split[1];
				}
			} else if (string.contains("filename*=")) {
				String[] split = string.split("filename\\*=");
				if (split.length > 1) {
					String[] encodedName = split[1].split("''");
					if (encodedName.length > 1) {
						String name = encodedName[1];
						try {
							name = URLDecoder.decode(encodedName[1], encodedName[0]); // 第一段为编码格式
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						return name;
					}
				}
			}
		}
		return filename;
	}

	/**
	 * Parses no hex digits. It returns the string's ISO-8859-1 bytes, one byte per char copied
	 * through streams, and a char above 255 becomes '?'. Null is returned only if the charset is
	 * unsupported.
	 */
	public static byte[] hexStringToByteArray(String s) {
		byte[] b = null;
		try {
			ByteArrayInputStream inputStream = new ByteArrayInputStream(s.getBytes("ISO-8859-1"));
			ByteArrayOutputStream out = new ByteArrayOutputStream();//创建一个字节数组输出流
			byte[] buff = new byte[1024 * 4];//读取缓冲区
			int len;//每次读取的长度，如果为-1，代表全部读取完毕
			while ((len = inputStream.read(buff, 0, buff.length)) != -1) {//循环读取并写入输出流
				out.write(buff, 0, len);
			}
			return out.toByteArray();

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns the position of c among uppercase hex digits, so 'A' gives 10; lowercase letters and
	 * other chars give -1.
	 */
	private static byte charToByte(char c) {
		return (byte) "0123456789ABCDEF".indexOf(c);
	}

	/**
	 * Maps each byte to the char with the same value (0 to 255), which is the reverse of
	 * hexStringToByteArray; no hex text is produced, and null is returned on failure.
	 */
	public static String byteArrayToHexString(byte[] bytes) {
		try {
			return InputStreamTOString(new ByteArrayInputStream(bytes));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Reads the stream to its end in 4 KB chunks and decodes the bytes as ISO-8859-1; closing the
	 * stream is left to the caller.
	 */
	public static String InputStreamTOString(InputStream in) throws Exception {

		ByteArrayOutputStream outStream = new ByteArrayOutputStream();//创建一个字节数组输出流
		byte[] data = new byte[4096];//读取缓冲区
		int count = -1;//每次读取的长度，如果为-1，代表全部读取完毕
		while ((count = in.read(data, 0, 4096)) != -1) {//循环读取并写入输出流
			outStream.write(data, 0, count);
		}
		return new String(outStream.toByteArray(), "ISO-8859-1");//返回出去
	}

	public static JSONObject String2Json(ResponseBody responseBody) {
		try {
			// string() consumes the body. Any failure, such as invalid JSON, is swallowed and
			// gives null.
			return new JSONObject(responseBody.string());
		} catch (Exception e) {
		}
		return null;

	}

	public static JSONObject String2Json(String result) {
		try {
			// The parsed object is returned even when an error code triggers a logout or a
			// message; null is returned only when parsing throws.
			JSONObject jsonObject = new JSONObject(result);
			String errCode = ActivityUtil.getDataFromJson(jsonObject, "errcode");
			if ("42001".equals(errCode)) {//这是取得瞬息凭证错误
				String errMsg = ActivityUtil.getDataFromJson(jsonObject, "errmsg");
				// Posting defers the logout to the handler's thread, after this method has
				// returned.
				handler.post(() -> loginOutOrShowGeust(errMsg));
			} else if ("40001".equals(errCode)) {//账户在其他手机登录的消息！
				String errMsg = ActivityUtil.getDataFromJson(jsonObject, "errmsg");
				Message message = new Message();
				message.what = 100;
				message.obj = errMsg;
				// handleMessage does not check what, so the value 100 only tags the message.
				handler.sendMessage(message);
			}
			return jsonObject;
		} catch (Exception e) {

		}
		return null;
	}

	private static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				ActivityUtil.DisplayToast(WeaverApplication.application, msg.obj.toString());
				// hasOpenWeb is set and never cleared in this class, so the message page opens at
				// most once while the class stays loaded.
				if (!hasOpenWeb) {
					hasOpenWeb = true;
					String url = WeaverApplication.config.contacts.server + "/passport/msg.html";
					// Opens the page from the first activity in AppClose's list that is not
					// destroyed, then stops looking.
					for (Activity activity : AppClose.getInstance().getActivitys()) {
						if (!ActivityUtil.isActivityDestory(activity)) {
							Intent intent = new Intent(activity, WebViewActivity.class);
							intent.putExtra("url", url);
							activity.startActivity(intent);
							break;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private static boolean hasOpenWeb;//是否已经弹出了网页

	public static JSONObject String2Json(String result, String crowdUrl, Object object) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			String errCode = ActivityUtil.getDataFromJson(jsonObject, "errcode");
			// Unlike the one-argument form, -3 is also handled here, and the logout is skipped
			// while the "isLogOut" preference is true.
			if ("42001".equals(errCode) || "-3".equals(errCode)) {//这是取得瞬息凭证错误
				if (!WeaverApplication.mPref.getBoolean("isLogOut", false)) {
					String errMsg = ActivityUtil.getDataFromJson(jsonObject, "errmsg");
					handler.post(() -> loginOutOrShowGeust(errMsg));
				}
			} else if ("40001".equals(errCode)) {//账户在其他手机登录的消息！
				String errMsg = ActivityUtil.getDataFromJson(jsonObject, "errmsg");
				Message message = new Message();
				message.what = 100;
				message.obj = errMsg;
				handler.sendMessage(message);
			}
			return jsonObject;
		} catch (Exception e) {
		}
		return null;
	}

	public static void loginOutOrShowGeust(String errMsg) {
		try {
			// Shows the toast and logs out on the first BaseActivity found only; nothing happens
			// if there is none.
			for (Activity activity : AppClose.getInstance().getActivitys()) {
				if (activity instanceof BaseActivity) {
					ActivityUtil.DisplayToast(activity, errMsg);
					((BaseActivity) activity).logOUt();
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static JSONArray string2JsonArray(String result) {
		try {
			return new JSONArray(result);
		} catch (Exception e) {

		}
		return null;
	}

	public static String getFilterNum(String phone) {
		// Strips every non-digit: "+86 (010) 1234" becomes "860101234".
		Pattern pattern = Pattern.compile("[^0-9]");//非数字字符
		Matcher matcher = pattern.matcher(phone);
		System.out.println(matcher.matches() + "---");
		return matcher.replaceAll("").trim();//只留下数字
	}

	public static String getUid() {
		UUID uuid = UUID.randomUUID();
		return uuid.toString();
	}

	public static boolean isEmpty(String str) {
		// Treats null, "" and strings made only of spaces, tabs, CR and LF as empty; other
		// whitespace counts as content.
		if (str == null || "".equals(str))
			return true;

		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (c != ' ' && c != '\t' && c != '\r' && c != '\n') {
				return false;
			}
		}

		return true;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	public static String getUUID() {
		UUID uuid = UUID.randomUUID();
		// Removing the hyphens leaves 32 hex characters.
		String str = uuid.toString();
		return str.replace("-", "");
	}

	public static String getCurrentDateString(String pattern) {
		// The pattern uses SimpleDateFormat syntax and is applied with the default locale and time
		// zone.
		SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
		return dateFormat.format(new Date());
	}

	public static String encodeBase64FileToString(String path){
		try {
			// On an IOException the buffer stays empty, so the result encodes zero bytes; Base64
			// NO_WRAP gives a single line with no breaks.
			byte[] buffer=new byte[0];
			FileInputStream inputStream=null;
			try {
				File file = new File(path);
				inputStream= new FileInputStream(file);
				buffer=new byte[(int)file.length()];
				inputStream.read(buffer);
			} catch (IOException e) {
				e.printStackTrace();
			}finally {
				try {
					if (inputStream !=null){
						inputStream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return Base64.encodeToString(buffer,Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

    public static String getAuthSignCode(String signCodeFrom) {
	// Each part is trimmed before the app id, the secret and the input are joined, then hashed;
	// the result is 32 lowercase hex characters.
	return md5Hex(AppPushConfigManager.Req_Push_Appid.trim() + AppPushConfigManager.Req_Push_Secret.trim()
		+ signCodeFrom.trim());

    }

	public static String md5Hex(String data) {
		return new String(Hex.encodeHex(md5(data)));
	}

	public static byte[] md5(byte[] data) {
		return getMd5Digest().digest(data);
	}

	public static byte[] md5(String data) {
		// getBytes uses the platform default charset.
		return md5(data.getBytes());
	}

	/**
	 * Returns null if MD5 is unavailable, in which case md5 throws a NullPointerException.
	 */
	private static MessageDigest getMd5Digest() {
		try {
			return getDigest("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return null;
	}

	private static MessageDigest getDigest(String algorithm)
			throws NoSuchAlgorithmException {

		return MessageDigest.getInstance(algorithm);
	}



	public static String getX() {
		return EmobileSK.getAa() + getAf() + EmobileSK.getdf();
	}

	public static String getAf() {
		return "E";
	}

	public static String getNumngaognagnaghna() {
		return "12";
	}

	public static String getVjgaognaognaoghnaoghng() {
		return "ver";
	}


}
