/*
 * Shows the result of a face-recognition check that arrives as a PersonTask. Unless the caller
 * asked for the face check only, it then goes on to apply for, download and store a personal
 * certificate. onCreate reads the intent extras and, when the body check passed, starts an
 * UploadPhotoThread whose reply reaches mHandler, then showAuthResult and btnResultControl; a zero
 * result calls OnNextBtnClick straight away. The certificate path runs apply and download requests
 * on a worker thread and then saveCert and uploadCertStatus on the main thread, followed by
 * SetSuccessStatus and GetPersonalInfo on another worker. The endings in showExitFrame,
 * OnNextBtnClick, btnResultControl and ApplyCertSuccess write a JSON result through
 * Result.setPayResult, notify UniTrust.sLock and finish. The fields strENVSN, mKeyPair and
 * mContainerid carry state from one step to the next.
 */
package com.dalvavex.szt.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.drabetec.activity.AuthActivity;
import com.drabetec.activity.BaseActivity;
import com.drabetec.so.InvokeSoLib;
import com.drabetec.so.struct.NV21PhotoBufParam;
import com.drabetec.so.struct.OFDataParam;
import com.dalvavex.szt.instance.UploadPhotoThread;
import com.dalvavex.szt.struct.PersonTask;
import com.dalvavex.szt.util.App;
import com.dalvavex.szt.util.Base64ImgUtil;
import com.dalvavex.szt.util.BmpUtil;
import com.dalvavex.szt.util.CustomProgressDialog;
import com.alderel.JShcaCciStd.shcaCciStdGenKeyPairRes;
import com.alderel.PKCS10CertificationRequest;
import com.alderel.javasafeengine;
import com.alderel.umplus.dao.AccountDao;
import com.alderel.umplus.dao.CertDao;
import com.alderel.umplus.dao.LogDao;
import com.alderel.umplus.dao.MResource;
import com.alderel.umplus.dao.MainActivity;
import com.alderel.umplus.dao.Result;
import com.alderel.umplus.dao.UniTrust;
import com.alderel.umplus.model.Account;
import com.alderel.umplus.model.Cert;
import com.alderel.umplus.model.DownloadCertResponse;
import com.alderel.umplus.model.GetPersonalInfo;
import com.alderel.umplus.model.OperationLog;
import com.alderel.umplus.model.ShcaCciStd;
import com.alderel.umplus.util.CommonConst;
import com.alderel.umplus.util.WebClientUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.CertPath;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.security.auth.x500.X500Principal;

import net.sf.json.JSONObject;

import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.util.encoders.Base64;
import org.spongycastle.util.encoders.Hex;

public class ResultActivity extends BaseActivity {

	/**
	 * Only startDialog creates this dialog; mHandler dismisses it after a result, and does nothing
	 * if it was never created.
	 */
	private CustomProgressDialog mProgressDialog = null;
	private long lastConTime = -1;
	/**
	 * Only showProgDlg assigns this. closeProgDlg is called on many paths and does nothing while
	 * it is null.
	 */
	private ProgressDialog progDialog = null;
	/**
	 * Scratch objects for the NV21-to-JPEG conversion in _getBestPhotoFromBottom; mYuvImg is
	 * cleared in that method's finally block.
	 */
	private Bitmap mBMPTemp = null;
	private YuvImage mYuvImg = null;

	/**
	 * Database id of the signing certificate record. uploadCertStatus sets it after updateCert,
	 * and ApplyCertSuccess returns it as certID.
	 */
	private String strResultCertId = "";

	private PersonTask person = null;

	/**
	 * Public statics are shared by every instance of this activity. onCreate and any failed result
	 * reset both to "", and strSignature is sent as the signature field of the apply request.
	 */
	public static String strPhoto = "";
	public static String strSignature = "vendor";

	private String mAccount = "";
	private Bitmap mHeadPhoto = null;

	/**
	 * Defaults stay in place when the matching extra is missing. An empty strCertpwd makes
	 * saveCert ask the user for a password.
	 */
	private String strCertType = "";
	private String strValidity = "";
	private String strCertpwd = "";
	private String strBGColor = "#000000";
	private String strTextColor = "#ffffff";
	/**
	 * Chooses between two flows in OnNextBtnClick: face check only (true) or the certificate
	 * application (false).
	 */
	private boolean isFaceAuth = false;
	private String strPersonName = "";
	private String strPaperNO = "";
	/**
	 * Fixed values sent as paperType and sigAlg in the apply request.
	 */
	private String strPaperType = "1";
	private String strSignatureAlgorithm = "1";
	/**
	 * Request number returned by the apply call. While it is "", OnNextBtnClick applies first;
	 * once it is set, a retry goes straight to the download.
	 */
	private String strENVSN = "";
	private String strPersonCardPhoto = "";

	/**
	 * True only after a zero result code; it decides success versus failure in OnNextBtnClick.
	 */
	private boolean bFinish = false;

	private ByteArrayOutputStream mOutStream;

	private AccountDao mAccountDao = null;
	private CertDao mCertDao = null;
	private LogDao mLogDao = null;

	static {
		// Registers the Bouncy Castle provider at position 1, the most preferred slot, so lookups
		// such as the RSA KeyPairGenerator, the PKCS12 KeyStore and the X.509 CertificateFactory
		// resolve to it first.
		Security.insertProviderAt(new BouncyCastleProvider(), 1);
	}

	/**
	 * Set only by genPkcs10. DownloadCert reads it only for non-SM2 certificate types, to keep the
	 * private key in the database row.
	 */
	private KeyPair mKeyPair = null;

	/**
	 * SM2 key container id from genSM2Pkcs10. It is saved with the certificate row and later used
	 * to store the certificates and change the PIN.
	 */
	private String mContainerid = "";

	/**
	 * Modes for showLoadingView. FACE_AUTH_ERR is -1, but these are view modes and are never
	 * compared with the result codes in showAuthResult.
	 */
	private final int FACE_AUTH_LOADING = 1;
	private final int CERT_APPLY_LOADING = 2;
	private final int CERT_DOWNLOAD_LOADING = 3;
	private final int CERT_SAVE_LOADING = 4;
	private final int CERT_SAVE_OK = 5;
	private final int FACE_AUTH_ERR = -1;

	/**
	 * At most one upload thread at a time. ExitThread sets this back to null, and mHandler ignores
	 * messages while it is null.
	 */
	private UploadPhotoThread mUploadThread = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Android requires requestWindowFeature before setContentView; the custom title layout can
		// only be set with setFeatureInt after the content is in place.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(MResource.getIdByName(this, "layout", "activity_auth_result"));
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, MResource.getIdByName(this, "layout", "alderel_title"));
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		TextView tv_header_text = (TextView) findViewById(MResource.getIdByName(this, "id", "header_text"));
		tv_header_text.setText("审核结果");

		((TextView) findViewById(MResource.getIdByName(this, "id", "auth_result"))).setText("");
		((TextView) findViewById(MResource.getIdByName(this, "id", "auth_result_description_label")))
				.setVisibility(View.GONE);

		((TextView) findViewById(MResource.getIdByName(this, "id", "auth_result_description"))).setVisibility(View.GONE);

		((Button) findViewById(MResource.getIdByName(this, "id", "facedesc"))).setVisibility(View.GONE);

		((Button) findViewById(MResource.getIdByName(this, "id", "faillink"))).setVisibility(View.GONE);

		mAccountDao = new AccountDao(this);
		mCertDao = new CertDao(this);
		mLogDao = new LogDao(this);

		// With no extras, none of the flow starts; the screen stays with its result views and
		// button hidden.
		Bundle b = getIntent().getExtras();

		if (null != b) {
			person = (PersonTask) b.getSerializable("person");
			// Returning here skips the button setup below, so the next button is never given its
			// click listener.
			if (person == null) {
				showLoadingView(FACE_AUTH_ERR);
				return;
			}
			strPersonName = person.getStrPersonName();
			strPaperNO = person.getStrPersonId();

			// Kept as "" rather than null because OnNextBtnClick stores it on the login account.
			strPersonCardPhoto = person.getStrCopyIDPhoto();
			if (strPersonCardPhoto == null)
				strPersonCardPhoto = "";

			if (b.getString("certtype") != null) {
				strCertType = b.getString("certtype");
			}

			if (b.getString("validity") != null) {
				strValidity = b.getString("validity");
			}

			if (b.getString("certpwd") != null) {
				strCertpwd = b.getString("certpwd");
			}

			// Any value for this key turns on the face-only flow; only the presence of the key is
			// checked.
			if (b.getString("isFaceAuth") != null) {
				isFaceAuth = true;
			}

			if (b.getString("bgcolor") != null) {
				strBGColor = b.getString("bgcolor");
				View changeBackGroundColor = findViewById(MResource.getIdByName(this, "id", "topbg"));
				// Color.parseColor throws IllegalArgumentException for a string it cannot parse,
				// so a malformed colour extra ends onCreate with an exception.
				changeBackGroundColor.setBackgroundColor(Color.parseColor(b.getString("bgcolor")));
			}

			if (b.getString("textcolor") != null) {
				strTextColor = b.getString("textcolor");
				TextView title = (TextView) findViewById(MResource.getIdByName(this, "id", "header_text"));
				title.setTextColor(Color.parseColor(b.getString("textcolor")));
			}

			// Only a passed body check starts the photo upload. Otherwise the fixed code -4 goes
			// through showAuthResult, and btnResultControl then writes the failure result and
			// finishes.
			if (person.isbBodySuccess() == true) {
				showLoadingView(FACE_AUTH_LOADING);
				startThread(person);
			} else {
				showAuthResult(-4, null);
				showLoadingView(FACE_AUTH_ERR);
			}
		}

		// The next button starts hidden; the certificate error paths in OnNextBtnClick make it
		// visible again.
		Button btn_next = (Button) findViewById(MResource.getIdByName(this, "id", "login_btn_next"));
		btn_next.setText("");
		btn_next.setVisibility(View.GONE);
		btn_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OnNextBtnClick();
			}
		});

		// These resets run after startThread, but the upload reply is handled only once onCreate
		// returns, so strSignature is "" when the apply request is built unless other code sets
		// this public static first.
		strPhoto = "";
		strSignature = "";
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is caught on ACTION_DOWN and turned into the cancel result by showExitFrame,
		// instead of a plain finish. Other keys go to App.onKeyDown first.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			onBackPressed();
			return true;
		}else if(App.onKeyDown(this, keyCode, event)){
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if(App.dispatchKeyEvent(this, event)){
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		App.setLockScreenAndPattern(this, true);
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		App.setLockScreenAndPattern(this, false);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// ExitThread nulls mUploadThread before pending messages are cleared. Any reply that still
		// arrives is then dropped by the guard in mHandler.
		ExitThread();
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		showExitFrame();
	}

	@SuppressWarnings("unchecked")
	private void showExitFrame() {

		String strReturn = "";
		String strResult = "";

		strResult = "操作取消";
		strReturn = "1";

		String.format("resultStatus=%s&result=%s", strReturn, strResult);

		JSONObject jsRet = new JSONObject();
		jsRet.put("returnCode", 10030);
		jsRet.put("returnMsg", "操作取消");
		Result.setPayResult(jsRet.toString());

		// Object.notify must be called while holding the monitor, otherwise it throws
		// IllegalMonitorStateException; this is why it sits in a synchronized block.
		synchronized (UniTrust.sLock) {
			try {
				UniTrust.sLock.notify();
			} catch (Exception ex) {

			}
		}

		finish();
	}

	// 下一步按钮点击
	@SuppressWarnings("unchecked")
	private void OnNextBtnClick() {
		final Button btn = (Button) findViewById(MResource.getIdByName(this, "id", "login_btn_next"));
		btn.setVisibility(View.GONE);
		// Face-only flow: success returns code 0 with the person's name and ID, and failure
		// returns 10029. Both wake the waiter and finish.
		if (isFaceAuth == true) {
			if (bFinish == true) {
				JSONObject jsRet = new JSONObject();
				jsRet.put("returnCode", 0);
				jsRet.put("returnMsg", "人脸识别审核成功");

				Map<String, String> tempMap = new HashMap<String, String>();
				tempMap.put("personName", strPersonName);
				tempMap.put("personID", strPaperNO);
				jsRet.put("result", JSONObject.fromObject(tempMap));

				Result.setPayResult(jsRet.toString());

				synchronized (UniTrust.sLock) {
					try {
						UniTrust.sLock.notify();
					} catch (Exception ex) {

					}
				}

				finish();
			} else {
				JSONObject jsRet = new JSONObject();
				jsRet.put("returnCode", 10029);
				jsRet.put("returnMsg", "人脸识别审核失败");
				Result.setPayResult(jsRet.toString());

				synchronized (UniTrust.sLock) {
					try {
						UniTrust.sLock.notify();
					} catch (Exception ex) {

					}
				}

				finish();
			}
		} else {
			// 申请成功保存证书
			// 跳转
			if (btn != null) {
				// In the certificate flow, a successful check starts apply and download. Otherwise
				// the user is sent back to AuthActivity with the same parameters.
				if (bFinish == true) {

					showLoadingView(CERT_APPLY_LOADING);

					// The copy ID photo is saved on the login account before any network call, so
					// it is kept even if the application fails.
					Account account = mAccountDao.getLoginAccount();
					if (account != null) {
						account.setCopyIDPhoto(strPersonCardPhoto);
						mAccountDao.update(account);
					}

					// 向报文服务器发送请求
					final Handler handler = new Handler(getMainLooper());
					new Thread(new Runnable() {
						public void run() {
							try {
								String returnStr = "";
								// Empty request number means a full apply followed by a download.
								// A number kept from an earlier attempt means a download only,
								// with no new key or PKCS#10.
								if ("".equals(strENVSN)) {
									// 向UMSP申请证书
									returnStr = ApplyCertByFaceRecognitionRealTime(strPersonName, strPaperType,
											strPaperNO, strSignature, strSignatureAlgorithm, strCertType, strValidity);

									// The response must hold returnCode and returnMsg; a missing
									// key makes the parser throw, which lands in the catch below.
									JSONObject jobj = JSONObject.fromObject(returnStr);
									String ret = jobj.getString("returnCode");
									final String finalReturnStr = jobj.getString("returnMsg");

									if (ret.equals("0")) {
										handler.post(new Runnable() {
											public void run() {
												showLoadingView(CERT_DOWNLOAD_LOADING);
											}
										});

										// The result field is itself a JSON string, so it is
										// parsed a second time to read requestNumber.
										JSONObject jresult = JSONObject.fromObject(jobj.getString("result"));
										strENVSN = jresult.getString("requestNumber");

										// Waits twice the Thread_Sleep string resource, in
										// milliseconds, before downloading; a resource value of
										// 1000 gives a 2000 ms pause.
										Thread.sleep(Long.parseLong(getString(MResource.getIdByName(ResultActivity.this,
												"string", "Thread_Sleep"))) * 2);

										returnStr = DownloadCert(strENVSN, strCertType);

										JSONObject jobj1 = JSONObject.fromObject(returnStr);

										String ret1 = jobj1.getString("returnCode");
										final String finalReturnStr1 = jobj1.getString("returnMsg");

										// The progress dialog is closed before the download result
										// is checked, so it closes whether the download succeeded
										// or not.
										handler.post(new Runnable() {
											public void run() {
												closeProgDlg();
											}
										});

										if (ret1.equals("0")) {

											JSONObject jresult1 = JSONObject.fromObject(jobj1.getString("result"));
											final DownloadCertResponse dcResponse = new DownloadCertResponse();
											dcResponse.setReturn(ret1);
											dcResponse.setResult(finalReturnStr1);

											dcResponse.setUserCert(jresult1.getString("userCert"));
											dcResponse.setEncCert(jresult1.getString("encCert"));
											dcResponse.setEncKey(jresult1.getString("encKey"));
											dcResponse.setCertChain(jresult1.getString("certChain"));
											dcResponse.setEncAlgorithm(jresult1.getString("encAlgorithm"));

											// saveCert is posted to the main thread because it may
											// show a password dialog and update views.
											handler.post(new Runnable() {
												public void run() {
													saveCert(strENVSN, dcResponse, strCertType, strCertpwd);
												}
											});
										} else {
											// Thrown to reach the shared catch, which toasts the
											// message, shows the error view and makes the button
											// visible again.
											throw new Exception("调用UMSP服务之DownloadCert失败：" + ret1 + "，" + finalReturnStr1);
										}
									} else {
										// A nonzero apply code shows the server's returnMsg.
										// strENVSN stays "", so the next attempt applies again.
										handler.post(new Runnable() {
											public void run() {
												closeProgDlg();
												// 提示错误信息
												Toast.makeText(ResultActivity.this, finalReturnStr, Toast.LENGTH_SHORT)
														.show();
												showLoadingView(FACE_AUTH_ERR);
												btn.setVisibility(View.VISIBLE);
												btn.setText("");
											}
										});
									}

								} else {
									handler.post(new Runnable() {
										public void run() {
											showLoadingView(CERT_DOWNLOAD_LOADING);
										}
									});

									// Retry path: it reuses the stored request number and, for
									// RSA, the mKeyPair still held from the earlier genPkcs10
									// call.
									returnStr = DownloadCert(strENVSN, strCertType);

									JSONObject jobj1 = JSONObject.fromObject(returnStr);

									String ret1 = jobj1.getString("returnCode");
									final String finalReturnStr1 = jobj1.getString("returnMsg");

									handler.post(new Runnable() {
										public void run() {
											closeProgDlg();
										}
									});

									if (ret1.equals("0")) {

										JSONObject jresult1 = JSONObject.fromObject(jobj1.getString("result"));
										final DownloadCertResponse dcResponse = new DownloadCertResponse();
										dcResponse.setReturn(ret1);
										dcResponse.setResult(finalReturnStr1);

										dcResponse.setUserCert(jresult1.getString("userCert"));
										dcResponse.setEncCert(jresult1.getString("encCert"));
										dcResponse.setEncKey(jresult1.getString("encKey"));
										dcResponse.setCertChain(jresult1.getString("certChain"));
										dcResponse.setEncAlgorithm(jresult1.getString("encAlgorithm"));

										handler.post(new Runnable() {
											public void run() {
												saveCert(strENVSN, dcResponse, strCertType, strCertpwd);
											}
										});
									} else {
										throw new Exception("调用UMSP服务之DownloadCert失败：" + ret1 + "，" + finalReturnStr1);
									}
								}
							} catch (final Exception e) {
								// 报文服务器返回错误信息
								handler.post(new Runnable() {
									public void run() {
										closeProgDlg();
										// Any exception message that contains the substring "peer"
										// gets a fixed invalid-request toast; every other message
										// is shown after a generic network-error text.
										if (e.getMessage() != null && e.getMessage().indexOf("peer") != -1) {
											Toast.makeText(ResultActivity.this, "无效的服务器请求", Toast.LENGTH_SHORT).show();
										} else {
											Toast.makeText(ResultActivity.this,
													"网络连接或访问服务异常!\n" + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
										}
										showLoadingView(FACE_AUTH_ERR);
										btn.setVisibility(View.VISIBLE);
										btn.setText("");
									}
								});
							}
						}
					}).start();

				} else {

					// A failed check in the certificate flow restarts authentication in
					// AuthActivity, passing the same name, ID, type, validity and password extras.
					final Intent resultIntent = new Intent();
					resultIntent.setClass(this, AuthActivity.class);
					resultIntent.putExtra("loginAccount", strPersonName);
					resultIntent.putExtra("loginId", strPaperNO);
					resultIntent.putExtra("certtype", strCertType);
					resultIntent.putExtra("validity", strValidity);
					resultIntent.putExtra("certpwd", strCertpwd);
					if (isFaceAuth == true) {
						resultIntent.putExtra("isFaceAuth", "dao");
					}
					startActivity(resultIntent);
					finish();
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	private String ApplyCertByFaceRecognitionRealTime(String strPersonName, String strPaperType, String strPaperNO,
			String strSignature, String strSignatureAlgorithm, String strCertType, String strValidity) throws Exception {
		String strTimeOut = getString(MResource.getIdByName(this, "string", "WebService_Timeout"));
		final String strServiceUrl = getString(MResource.getIdByName(this, "string",
				"UMSP_Service_ApplyCertByFaceRecognitionRealTime"));

		Map<String, String> tempMap = new HashMap<String, String>();
		tempMap.put("personName", strPersonName);
		tempMap.put("paperType", strPaperType);
		tempMap.put("paperNO", strPaperNO);
		String strP10 = "";
		// Only this exact type string takes the SM2 path. Any other type, including "", gets an
		// RSA request from genPkcs10.
		if ("个人移动证书_ALDEREL_SM2".equals(strCertType)) {
			strP10 = genSM2Pkcs10(strPersonName);
			tempMap.put("p10", strP10);
		} else {
			// genPkcs10 returns "" instead of throwing, so an RSA failure still sends the request
			// with an empty p10. genSM2Pkcs10 throws instead.
			strP10 = genPkcs10(strPersonName);
			tempMap.put("p10", strP10);
		}
		tempMap.put("deviceID", android.os.Build.SERIAL);
		tempMap.put("signature", strSignature);
		tempMap.put("sigAlg", strSignatureAlgorithm);
		tempMap.put("certType", strCertType);
		tempMap.put("validity", strValidity);
		String jsonContext = "";

		// Each field is URL-encoded as UTF-8 because the Base64 p10 contains '+', '/' and '=',
		// which would otherwise break the form fields.
		jsonContext = String
				.format("personName=%s&paperType=%s&paperNO=%s&p10=%s&deviceID=%s&signature=%s&sigAlg=%s&certType=%s&validity=%s",
						URLEncoder.encode(strPersonName, "UTF-8"), URLEncoder.encode(strPaperType, "UTF-8"),
						URLEncoder.encode(strPaperNO, "UTF-8"), URLEncoder.encode(strP10, "UTF-8"),
						URLEncoder.encode(android.os.Build.SERIAL, "UTF-8"),
						URLEncoder.encode(strSignature, "UTF-8"), URLEncoder.encode(strSignatureAlgorithm, "UTF-8"),
						URLEncoder.encode(strCertType, "UTF-8"), URLEncoder.encode(strValidity, "UTF-8"));
		jsonContext = WebClientUtil.getHttpClientPost(strServiceUrl, jsonContext, Integer.parseInt(strTimeOut));
		return jsonContext;
	}

	/**
	 * Creates a new RSA-2048 key pair and keeps it in mKeyPair, because DownloadCert stores its
	 * private key later. On any exception this returns "", and the caller then
	 * sends an empty p10.
	 */
	private String genPkcs10(String strname) {

		String csr = "";
		try {

			KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance("RSA");
			keyPairGen.initialize(2048);
			KeyPair keyPair = keyPairGen.genKeyPair();

			mKeyPair = keyPair;

			// The name goes into the DN without escaping. A name that breaks the DN syntax makes
			// X500Principal throw, and the method then returns "".
			X500Principal name = new X500Principal("CN=" + strname);

			// The request is signed with SHA1withRSA and carries no attributes; its DER bytes are
			// Base64-encoded as the p10 field.
			PKCS10CertificationRequest rsacsr = new PKCS10CertificationRequest("SHA1withRSA", name,
					keyPair.getPublic(), null, keyPair.getPrivate());

			byte[] derbytes = rsacsr.getEncoded();

			csr = new String(Base64.encode(derbytes));

		} catch (Exception e) {
			e.printStackTrace();
		}
		return csr;
	}

	/**
	 * Builds an SM2 PKCS#10 through ShcaCciStd.gSdk and first initializes the service if it is
	 * missing or failed. On success the new key's container id goes into mContainerid. Every
	 * failure, whether no SDK, a nonzero retcode or an exception, leaves csr "" and ends in the
	 * thrown exception.
	 */
	private String genSM2Pkcs10(String strname) throws Exception {

		String csr = "";
		try {
			if (ShcaCciStd.gSdk == null || ShcaCciStd.errorCode != 0 || ShcaCciStd.errorCode < 0)
				initShcaCciStdService();

			if (ShcaCciStd.gSdk != null) {
				shcaCciStdGenKeyPairRes res = ShcaCciStd.gSdk.genSM2KeyPair("11111111");
				if (res != null && res.retcode == 0) {
					String sm2DN = "CN=" + strname;

					// The SDK returns the public key as Base64, which is decoded with NO_WRAP
					// before it is passed back for the request.
					byte[] pubbyte = android.util.Base64.decode(res.pubkey, android.util.Base64.NO_WRAP);
					csr = ShcaCciStd.gSdk.getSM2PKCS10(sm2DN, pubbyte, "11111111", res.containerID);
					mContainerid = res.containerID;
				} else {
					csr = "";
				}
			} else {
				csr = "";
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		if ("".equals(csr)) {
			throw new Exception("生成P10失败");
		} else {
			return csr;
		}
	}

	/**
	 * Posts the request number and returns the raw response. Before returning, it records a
	 * pending certificate row for the login account, whatever the response says. The row is added
	 * only when none exists for this envsn, so a retry does not duplicate it.
	 */
	private String DownloadCert(String envsn, String strCertType) throws Exception {

		String strTimeOut = getString(MResource.getIdByName(this, "string", "WebService_Timeout"));
		final String strServiceUrl = getString(MResource.getIdByName(this, "string",
				"UMSP_Service_DownloadCert"));

		Map<String, String> tempMap = new HashMap<String, String>();
		tempMap.put("requestNumber", envsn);
		String jsonContext = "";

		jsonContext = String.format("requestNumber=%s", URLEncoder.encode(envsn, "UTF-8"));
		jsonContext = WebClientUtil.getHttpClientPost(strServiceUrl, jsonContext, Integer.parseInt(strTimeOut));

		Cert cer = new Cert();
		cer.setEnvsn(envsn);
		cer.setCerttype(strCertType);
		cer.setStatus(Cert.STATUS_UPLOAD_PKCS10);
		cer.setUploadstatus(Cert.STATUS_UNUPLOAD_CERT);
		cer.setAlgtype(1);

		if ("个人移动证书_ALDEREL_SM2".equals(strCertType)) {
			// SM2 keys stay inside the SDK container, so the row keeps the container id and an
			// empty private key. The RSA branch stores the PKCS#8 private key as Base64 for genP12
			// to use later.
			cer.setPrivatekey("");
			cer.setContainerid(mContainerid);
			cer.setSignalg(2);
		} else {
			cer.setPrivatekey(new String(Base64.encode(mKeyPair.getPrivate().getEncoded())));
			cer.setSignalg(1);
		}

		// getLoginAccount is called again for each DAO call, so a login account must exist at this
		// point.
		if (mCertDao.getCertByEnvsn(envsn, mAccountDao.getLoginAccount().getName()) == null) {
			mCertDao.addCert(cer, mAccountDao.getLoginAccount().getName());
		}

		return jsonContext;
	}

	/**
	 * Runs on the main thread. If no password came with the intent, a non-cancelable dialog asks
	 * for one before uploadCertStatus runs; otherwise the given password is used directly.
	 */
	private void saveCert(final String envsn, final DownloadCertResponse dcResponse, final String strCertType,
			final String strCertpwd) {

		if ("".equals(strCertpwd)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(MResource.getIdByName(this, "drawable", "alert"));
			builder.setTitle("请设置证书密码");
			builder.setCancelable(false);

			LayoutInflater factory = LayoutInflater.from(this);
			final View textEntryView = factory.inflate(MResource.getIdByName(this, "layout", "set_prikey_pwd"), null);
			builder.setView(textEntryView);
			final EditText prikey1_tv = (EditText) textEntryView
					.findViewById(MResource.getIdByName(this, "id", "et_prikey_password"));
			final EditText prikey2_tv = (EditText) textEntryView
					.findViewById(MResource.getIdByName(this, "id", "et_prikey_password2"));
			prikey2_tv.setText("");
			prikey1_tv.setText("");
			prikey1_tv.requestFocus();
			prikey1_tv.setFocusable(true);
			prikey1_tv.setFocusableInTouchMode(true);

			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(final DialogInterface dialog, int which) {
					boolean close = true;
					try {
						try {
							// Clearing the dialog's private mShowing flag makes the automatic
							// dismiss after this click do nothing, so the dialog stays open when
							// validation fails. If the reflection throws, the dialog just closes
							// as usual.
							Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
							field.setAccessible(true);
							// 将mShowing变量设为false，表示对话框已关闭
							field.set(dialog, false);
						} catch (Exception e) {
							e.printStackTrace();
						}

						String pass1 = prikey1_tv.getText().toString().trim();
						String pass2 = prikey2_tv.getText().toString().trim();
						// Both entries must be 6 to 16 characters after trimming and must match.
						// Each failure keeps close false and the dialog open.
						if (TextUtils.isEmpty(pass1) || !isPasswordValid(pass1)) {
							Toast.makeText(ResultActivity.this, "无效的证书密码", Toast.LENGTH_SHORT).show();
							close = false;
							return;
						}
						if (TextUtils.isEmpty(pass2) || !isPasswordValid(pass2)) {
							Toast.makeText(ResultActivity.this, "无效的重复证书密码", Toast.LENGTH_SHORT).show();
							close = false;
							return;
						}
						if (!pass1.equals(pass2)) {
							Toast.makeText(ResultActivity.this, "两次输入的证书密码不一致", Toast.LENGTH_SHORT).show();
							close = false;
							return;
						}
						close = true;
						try {
							// The flag is restored before the real dismiss in finally; otherwise
							// that dismiss would also be skipped.
							Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
							field.setAccessible(true);
							// 将mShowing变量设为true，表示对话框打开了
							field.set(dialog, true);
						} catch (Exception e) {
							e.printStackTrace();
						}
						uploadCertStatus(envsn, dcResponse, pass1, strCertType);
					} catch (Exception e1) {
						// Once validation has passed, a failure while saving still closes the
						// dialog, because close is already true.
						Toast.makeText(ResultActivity.this, "保存证书失败", Toast.LENGTH_SHORT).show();
					} finally {
						if (close) {
							dialog.dismiss();
						}
					}
				}
			});

			builder.show();

			return;
		} else {
			try {
				uploadCertStatus(envsn, dcResponse, strCertpwd, strCertType);
			} catch (Exception e) {
				e.getMessage();
				Toast.makeText(this, "保存证书失败," , Toast.LENGTH_SHORT).show();				
			}
			return;
		}
	}
	
	/**
	 * Runs on the main thread and fills the row that DownloadCert created with the downloaded
	 * certificates. For RSA it builds a password-protected PKCS#12. For SM2 it stores the
	 * certificates in the SDK container and sets its PIN. It then reports success to the server on
	 * a worker thread.
	 */
	private void uploadCertStatus (final String envsn, final DownloadCertResponse dcResponse, final String pass1, final String strCertType) throws Exception {

		showLoadingView(CERT_SAVE_LOADING);

		final String na2 = dcResponse.getUserCert();
		final String na3 = dcResponse.getCertChain();
		String na4 = dcResponse.getEncCert();
		String na5 = dcResponse.getEncKey();

		if (na4 == null) {
			na4 = "";
		}
		if (na5 == null) {
			na5 = "";
		}

		// getCertByEnvsn must find the row written by DownloadCert; the setters below would fail
		// on null.
		final Cert cer = mCertDao.getCertByEnvsn(envsn, mAccountDao.getLoginAccount().getName());
		cer.setStatus(Cert.STATUS_DOWNLOAD_CERT);
		cer.setCertificate(na2);
		cer.setCertchain(na3);
		cer.setNotbeforetime(getCertNotbeforetime(na2));
		cer.setValidtime(getCertValidtime(na2));
		if ("个人移动证书_ALDEREL".equals(strCertType)) {
			byte[] bytenew = Base64.decode(na2);
			javasafeengine jse = new javasafeengine();
			X509Certificate certCer = (X509Certificate) jse.getCertFromBuffer(bytenew);
			// The serial is the hex of BigInteger.toByteArray, which keeps a leading zero byte for
			// a positive serial whose top bit is set: serial 0x80 gives "0080".
			cer.setCertsn(new String(Hex.encode(certCer.getSerialNumber().toByteArray())));

			// The private key is wrapped into the PKCS#12 with the user's password and then
			// cleared from the row, so the key stays stored only inside that keystore.
			cer.setKeystore(genP12(cer.getPrivatekey(), pass1, na2, na3));

			cer.setPrivatekey("");
		} else if ("个人移动证书_ALDEREL_SM2".equals(strCertType)) {

			if (na4 == null) {
				na4 = "";
			}

			if (na5 == null) {
				na5 = "";
			}

			cer.setKeystore("");
			cer.setEnccertificate(na4);
			cer.setEnckeystore(na5);
			cer.setCertsn(getCertSN(na2));
			int retcode = 0;
			if (ShcaCciStd.gSdk == null || ShcaCciStd.errorCode != 0 || ShcaCciStd.errorCode < 0)
				initShcaCciStdService();
			// An encryption certificate from the server means both certificates and the encryption
			// key are saved; without one, only the signing certificate goes into the container.
			if (!"".equals(na4)) {
				retcode = ShcaCciStd.gSdk.saveSM2DoubleCert(cer.getContainerid(), "11111111", na2, na4, na5);
			} else {
				retcode = ShcaCciStd.gSdk.saveSM2SignatureCert(cer.getContainerid(), "11111111", na2);
			}
			if (retcode != 0) {
				throw new Exception("保存证书失败：" + retcode);
			}
			if (retcode == 0) {
				// Changes the container PIN from the one used at key generation to the user's
				// certificate password. Its result is checked only by the step below.
				retcode = ShcaCciStd.gSdk.changePin(cer.getContainerid(), "11111111", pass1);
			}
			// The encryption certificate gets its own record, keyed by envsn plus "-e" (envsn
			// "123" gives "123-e"), with algtype 2. The record is created only if none exists yet.
			// A failed PIN change skips this record, but the signing record below
			// is still updated.
			if (retcode == 0 && !"".equals(na4)) {
				Cert encCer = mCertDao.getCertByEnvsn(envsn + "-e", mAccountDao.getLoginAccount().getName());
				if (encCer == null) {
					encCer = new Cert();
					encCer.setEnvsn(envsn + "-e");
					encCer.setPrivatekey("");
					encCer.setUploadstatus(Cert.STATUS_UNUPLOAD_CERT);
					encCer.setCerttype(strCertType);
					encCer.setSignalg(cer.getSignalg());
					encCer.setAlgtype(2);
					encCer.setContainerid(cer.getContainerid());
					encCer.setStatus(Cert.STATUS_DOWNLOAD_CERT);
					encCer.setCertificate(na4);
					encCer.setCertchain(na3);
					encCer.setNotbeforetime(getCertNotbeforetime(na4));
					encCer.setValidtime(getCertValidtime(na4));
					encCer.setKeystore("");
					encCer.setEnccertificate(na4);
					encCer.setEnckeystore(na5);
					encCer.setCertsn(getCertSN(na4));
					mCertDao.addCert(encCer, mAccountDao.getLoginAccount().getName());
				}
			}
		}

		// The signing row is saved in both RSA and SM2 cases before the network step. Its id
		// becomes the certID reported by ApplyCertSuccess.
		mCertDao.updateCert(cer, mAccountDao.getLoginAccount().getName());
		strResultCertId = String.valueOf(cer.getId());
		saveLog(OperationLog.LOG_TYPE_APPLYCERT, cer.getCertsn(), "", "", "");

		final Handler handler = new Handler(getMainLooper());
		// From here on, failures only toast the message. The certificate stays saved locally, and
		// no result is written to Result.
		new Thread(new Runnable() {
			public void run() {
				try {
					String returnStr = SetSuccessStatus(envsn);
					JSONObject jobj = JSONObject.fromObject(returnStr);
					String ret = jobj.getString("returnCode");
					final String finalReturnStr = jobj.getString("returnMsg");

					// Only a confirmed success status marks the signing row, and for SM2 the "-e"
					// encryption row, as uploaded.
					if (ret.equals("0")) {
						Cert cert = mCertDao.getCertByEnvsn(envsn, mAccountDao.getLoginAccount().getName());
						if (cert != null) {
							cert.setUploadstatus(Cert.STATUS_UPLOAD_CERT);
							mCertDao.updateCert(cert, mAccountDao.getLoginAccount().getName());
						}
						if ("个人移动证书_ALDEREL_SM2".equals(strCertType)) {
							Cert enccert = mCertDao.getCertByEnvsn(envsn + "-e",
									mAccountDao.getLoginAccount().getName());
							if (enccert != null) {
								enccert.setUploadstatus(Cert.STATUS_UPLOAD_CERT);
								mCertDao.updateCert(enccert, mAccountDao.getLoginAccount().getName());
							}
						}

						String returnStr2 = getPersonalInfo();
						JSONObject jobj2 = JSONObject.fromObject(returnStr2);
						String ret2 = jobj2.getString("returnCode");
						final String finalReturnStr2 = jobj2.getString("returnMsg");

						JSONObject jresult2 = JSONObject.fromObject(jobj2.getString("result"));
						final GetPersonalInfo gpi = new GetPersonalInfo();
						gpi.setResult(ret2);
						gpi.setReturn(finalReturnStr2);
						// The parsed status must be an integer string; anything else throws
						// NumberFormatException into the catch below.
						gpi.setStatus(Integer.parseInt(jresult2.getString("status")));
						gpi.setIdentityCode(jresult2.getString("identityCode"));
						gpi.setName(jresult2.getString("name"));

						// strResult holds the returnCode from GetPersonalInfo, as set by setResult
						// above, so "0" means success.
						String strResult = gpi.getResult();
						String strReturn = gpi.getReturn();

						if (strResult.equals("0")) {
							handler.post(new Runnable() {
								public void run() {
									closeProgDlg();
									showLoadingView(CERT_SAVE_OK);
								}
							});


							// Updates the login account from this worker thread before
							// ApplyCertSuccess writes the final result and finishes.
							updatePersonalInfo(gpi);

							ApplyCertSuccess();
						} else {

							handler.post(new Runnable() {
								public void run() {
									closeProgDlg();
								}
							});

							throw new Exception("调用UMSP服务之GetPersonalInfo失败：" + strResult + "，" + strReturn);
						}

					} else {
						throw new Exception("调用UMSP服务之SetSuccessStatus失败：" + ret + "，" + finalReturnStr);
					}

				} catch (final Exception e) {
					// 报文服务器返回错误信息
					handler.post(new Runnable() {
						public void run() {
							closeProgDlg();
							Toast.makeText(ResultActivity.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Reports the request as completed. The OS type and media are fixed to "1", and the OS
	 * description comes from getOSInfo.
	 */
	private String SetSuccessStatus(String envsn) throws Exception {
		String strTimeOut = getString(MResource.getIdByName(this, "string", "WebService_Timeout"));
		final String strServiceUrl = getString(MResource.getIdByName(this, "string",
				"UMSP_Service_SetSuccessStatus"));

		Map<String, String> tempMap = new HashMap<String, String>();
		tempMap.put("requestNumber", envsn);
		tempMap.put("clientOSType", "1");
		tempMap.put("clientOSDesc", getOSInfo());
		tempMap.put("media", "1");

		String jsonContext = "";

		jsonContext = String.format("requestNumber=%s&clientOSType=%s&clientOSDesc=%s&media=%s",
				URLEncoder.encode(envsn, "UTF-8"), URLEncoder.encode("1", "UTF-8"),
				URLEncoder.encode(getOSInfo(), "UTF-8"), URLEncoder.encode("1", "UTF-8"));
		jsonContext = WebClientUtil.getHttpClientPost(strServiceUrl, jsonContext, Integer.parseInt(strTimeOut));

		return jsonContext;
	}

	/**
	 * Posts an empty form body; the response is read in uploadCertStatus for status, identityCode
	 * and name.
	 */
	private String getPersonalInfo() throws Exception {
		String strTimeOut = getString(MResource.getIdByName(this, "string", "WebService_Timeout"));
		final String strServiceUrl = getString(MResource.getIdByName(this, "string",
				"UMSP_Service_GetPersonalInfo"));

		Map<String, String> tempMap = new HashMap<String, String>();
		String jsonContext = "";

		jsonContext = String.format("");
		jsonContext = WebClientUtil.getHttpClientPost(strServiceUrl, jsonContext, Integer.parseInt(strTimeOut));
		return jsonContext;
	}

	/**
	 * Copies the server's status, identity code and name onto the login account and saves it; it
	 * returns true on every path that does not throw.
	 */
	private boolean updatePersonalInfo(GetPersonalInfo gpi) throws Exception {
		Account account = mAccountDao.getLoginAccount();
		account.setStatus(gpi.getStatus());
		account.setIdentityCode(gpi.getIdentityCode());
		account.setIdentityName(gpi.getName());
		mAccountDao.update(account);

		return true;
	}

	/**
	 * Builds a Base64 PKCS#12 from the stored RSA key and the downloaded certificates. The chain
	 * is arranged so that the user certificate comes first, as KeyStore.setKeyEntry requires
	 * chain[0] to match the key.
	 */
	private String genP12(String key, String pass, String usercert, String certchain) throws Exception {
		PrivateKey PrivateKey = null;

		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		java.security.cert.Certificate cer = cf.generateCertificate(new ByteArrayInputStream(Base64.decode(usercert)));

		KeyStore store = KeyStore.getInstance("PKCS12");
		store.load(null, null);

		CertPath certPath = cf.generateCertPath(new ByteArrayInputStream(Base64.decode(certchain)), "PKCS7");
		// The array has one extra slot for the user certificate. If the path lists [A, B], the
		// array becomes [A, B, user], and after the reversal below it becomes [user, B, A].
		java.security.cert.Certificate chain[] = certPath.getCertificates().toArray(
				new java.security.cert.Certificate[certPath.getCertificates().size() + 1]);

		chain[certPath.getCertificates().size()] = cer;

		List<java.security.cert.Certificate> certlist = new ArrayList<java.security.cert.Certificate>();
		for (java.security.cert.Certificate c : chain) {
			certlist.add(c);
		}
		Collections.reverse(certlist);
		java.security.cert.Certificate chain1[] = certlist.toArray(new java.security.cert.Certificate[certlist.size()]);

		PrivateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(key)));

		// The entry uses an empty alias, and the same password protects both the key entry and the
		// whole store.
		store.setKeyEntry("", PrivateKey, pass.toCharArray(), chain1);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		store.store(baos, pass.toCharArray());

		String extensions = new String(Base64.encode(baos.toByteArray()));
		baos.close();
		return extensions;
	}

	/**
	 * Writes one operation-log row for the login account, stamped with local time as yyyy-MM-dd
	 * HH:mm:ss and with isupload 0.
	 */
	private void saveLog(int type, String certsn, String message, String sign, String invoker) {
		OperationLog log = new OperationLog();
		log.setType(type);
		log.setCertsn(certsn);
		log.setMessage(message);
		log.setSign(invoker);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		log.setCreatetime(format.format(new Date()));
		log.setInvoker(sign);
		log.setSignalg(1);
		log.setIsupload(0);
		log.setInvokerid("YOUR_INVOKER_ID");

		mLogDao.addLog(log, mAccountDao.getLoginAccount().getName());
	}

	private boolean isPasswordValid(String password) {
		// Accepts lengths 6 to 16: 5 fails, 6 passes, 16 passes and 17 fails.
		return password.length() > 5 && password.length() < 17;
	}

	/**
	 * Called from the upload worker thread. It drops the SM2 SDK instance so the next SM2 use
	 * starts a fresh initService. It posts the toast to the main thread, returns code 0 with
	 * certID, personName and personID, wakes the waiter and finishes.
	 */
	private void ApplyCertSuccess() {

		final Handler handler = new Handler(getMainLooper());
		if (ShcaCciStd.gSdk != null) {
			ShcaCciStd.gSdk = null;
		}

		handler.post(new Runnable() {
			public void run() {
				Toast.makeText(ResultActivity.this, "证书已下载成功", Toast.LENGTH_SHORT).show();
			}

		});

		Map<String, String> result = new HashMap<String, String>();
		result.put("certID", strResultCertId);
		result.put("personName", strPersonName);
		result.put("personID", strPaperNO);

		JSONObject jresult = JSONObject.fromObject(result);
		JSONObject jsRet = new JSONObject();
		jsRet.put("returnCode", 0);
		jsRet.put("returnMsg", "人脸识别下载证书成功");
		jsRet.put("result", jresult);

		Result.setPayResult(jsRet.toString());

		synchronized (UniTrust.sLock) {
			try {
				UniTrust.sLock.notify();
			} catch (Exception ex) {

			}
		}

		finish();
		return;
	}

	private String getOSInfo() {
		// Gives e.g. "硬件型号:<MODEL>|操作系统版本号:<RELEASE>" from the Build fields, sent as clientOSDesc.
		StringBuilder strInfo = new StringBuilder();
		strInfo.append("硬件型号:").append(android.os.Build.MODEL).append("|");
		strInfo.append("操作系统版本号:").append(android.os.Build.VERSION.RELEASE);
		return strInfo.toString();
	}

	/**
	 * This and the next two helpers read one detail of a Base64 certificate through
	 * javasafeengine.getCertDetail. Any exception, including bad Base64, yields "" instead of an
	 * error.
	 */
	private String getCertSN(String strCert) {
		String strSN = "";
		try {
			byte[] bytenew = Base64.decode(strCert);
			javasafeengine jse = new javasafeengine();
			strSN = jse.getCertDetail(2, bytenew);
		} catch (Exception e) {
			strSN = "";
		}
		return strSN;
	}

	private String getCertNotbeforetime(String strCert) {
		String strnotbeforetime = "";
		try {
			byte[] bytenew = Base64.decode(strCert);
			javasafeengine jse = new javasafeengine();
			strnotbeforetime = jse.getCertDetail(11, bytenew);
		} catch (Exception e) {
			strnotbeforetime = "";
		}
		return strnotbeforetime;
	}

	private String getCertValidtime(String strCert) {
		String strvalidtime = "";
		try {
			byte[] bytenew = Base64.decode(strCert);
			javasafeengine jse = new javasafeengine();
			strvalidtime = jse.getCertDetail(12, bytenew);
		} catch (Exception e) {
			strvalidtime = "";
		}
		return strvalidtime;
	}

	/**
	 * Converts each NV21 photo the native library holds and hands it back as a JPEG, then returns
	 * its data buffer as a Base64 string, or null when that fails.
	 */
	private String getBestFacePhoto() {
		int nphotonum = 0;
		if (InvokeSoLib.getInstance() != null) {
			nphotonum = InvokeSoLib.getInstance().getOFPhotoNum();
		}

		for (int ipos = 0; ipos < nphotonum; ipos++) {
			// nv21的图片
			NV21PhotoBufParam askparam = new NV21PhotoBufParam();
			_getBestPhotoFromBottom(askparam, ipos);
		}

		// 结构体参数，存储特征
		OFDataParam askparam = new OFDataParam();
		String imgstr = "";
		imgstr = _getBestPhotoFromBottom(askparam);

		return imgstr;
	}

	/**
	 * Encodes one NV21 frame as a JPEG at quality 100 and decodes it to a bitmap. It then turns
	 * the bitmap a quarter turn with -90 degrees and scales it by 240 divided by the source height
	 * when that height is over 240. For a 640×480 frame the scale is 0.5 and the result is
	 * 240×320. The result goes back to the library at slot ipos. It returns false only when an
	 * exception is caught.
	 */
	private boolean _getBestPhotoFromBottom(NV21PhotoBufParam askparam, int ipos) {

		try {
			if (InvokeSoLib.getInstance() != null) {
				InvokeSoLib.getInstance().getPhotoNV21Buffer(0, askparam);
			}

			if (askparam.FeatureBuf != null) {
				mOutStream = new ByteArrayOutputStream();

				mYuvImg = new YuvImage(askparam.FeatureBuf, ImageFormat.NV21, askparam.iWidth, askparam.iHeight, null);

				mOutStream.reset();

				mYuvImg.compressToJpeg(new Rect(0, 0, askparam.iWidth, askparam.iHeight), 100, mOutStream);

				mBMPTemp = BitmapFactory.decodeByteArray(mOutStream.toByteArray(), 0, mOutStream.size());

				Matrix matrix = new Matrix();
				matrix.postRotate(-90); /* 翻转90度 */

				float fyscale = 240.0f;

				if (mBMPTemp.getHeight() > fyscale) {
					float fScale = fyscale / mBMPTemp.getHeight();
					matrix.postScale(fScale, fScale);
				}

				mBMPTemp = Bitmap.createBitmap(mBMPTemp, 0, 0, mBMPTemp.getWidth(), mBMPTemp.getHeight(), matrix, true);

				byte[] temp1 = BmpUtil.Bitmap2Bytes(mBMPTemp);

				InvokeSoLib.getInstance().setPhotoJpgBuffer(ipos, temp1);
			}

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (mOutStream != null) {
					mOutStream.close();
				}
				mYuvImg = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return true;
	}

	/**
	 * Returns null on an exception, and also when the library leaves DataBuf null.
	 */
	private String _getBestPhotoFromBottom(OFDataParam askparam) {
		String imgstr = null;

		try {
			if (InvokeSoLib.getInstance() != null)
				InvokeSoLib.getInstance().getDataBuffer(askparam);

			if (askparam.DataBuf != null) {
				imgstr = Base64ImgUtil.GetImageStr(askparam.DataBuf);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return imgstr;
	}

	/**
	 * Wakes the waiter and finishes without calling Result.setPayResult first.
	 */
	private void DoResultActivity() {

		synchronized (UniTrust.sLock) {
			try {
				UniTrust.sLock.notify();
			} catch (Exception ex) {

			}
		}

		finish();
	}

	private void startDialog() {
		mProgressDialog = new CustomProgressDialog(this, false);
		mProgressDialog.setMessage(MResource.getIdByName(this, "string", "label_loading_txt1"));
		mProgressDialog.showDialog();
	}

	/**
	 * A second call while a thread is running only refreshes lastConTime; it does not start
	 * another upload.
	 */
	private void startThread(PersonTask person) {
		lastConTime = System.currentTimeMillis();
		if (mUploadThread == null) {
			mUploadThread = new UploadPhotoThread(person, mHandler);
			mUploadThread.ThreadBegin();
		}
	}

	private void ExitThread() {
		if (mUploadThread != null) {
			mUploadThread.ThreadEnd();
			mUploadThread = null;
		}
	}

	/**
	 * Created on the activity's thread, so the upload thread's messages are handled on the main
	 * looper. msg.what is the result code, and String.valueOf turns a null msg.obj into "null".
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A thread ended in onDestroy may still report the request it had under way.
			if (mUploadThread == null) {
				return;
			}
			showAuthResult(msg.what, String.valueOf(msg.obj));

			// ExitThread runs after showAuthResult, which by then may already have started the
			// certificate flow or finished the activity.
			ExitThread();
			if (mProgressDialog != null) {
				mProgressDialog.dismissDialog();
			}
		}
	};

	// -2 人脸不匹配
	// -5 超时
	// -6 比对异常
	// -9 比对超时
	// -11 Session失效
	// -15 最佳图片异常
	// -16 查找任务id异常
	// -20 获取公民身份证号码为空
	// -21 获取公民身份证号码格式错误
	// -22 获取公民姓名为空
	// -23 获取公民姓名格式错误
	// -24 获取图片为空
	// -25 获取图片格式错误
	// -26 服务获取最佳图片失败
	// -27 未检测到人脸
	// -28 检测到多个人脸
	// -29 人脸图片客户端类型不匹配（彩色和灰度交叉）
	@SuppressWarnings("unchecked")
	private void showAuthResult(int iResult, String resultDesc) {
		TextView result = (TextView) findViewById(MResource.getIdByName(this, "id", "auth_result"));
		TextView resultDes = (TextView) findViewById(MResource.getIdByName(this, "id", "auth_result_description"));
		if (result == null || resultDes == null) {
			return;
		}

		if (iResult == 0) {
			result.setText(MResource.getIdByName(this, "string", "label_result_success"));
			result.setTextColor(getResources().getColor(MResource.getIdByName(this, "color", "alert_success")));
		} else if (iResult == -1) {
			result.setText(MResource.getIdByName(this, "string", "label_result_notsure"));
			result.setTextColor(getResources().getColor(MResource.getIdByName(this, "color", "alert_warn")));
		} else {
			result.setText(MResource.getIdByName(this, "string", "label_result_fail"));
			result.setTextColor(getResources().getColor(MResource.getIdByName(this, "color", "alert_danger")));
		}
		if (iResult == 0) {
			resultDes.setText(MResource.getIdByName(this, "string", "label_auth_success"));
		} else if (iResult == -1) {
			resultDes.setText(MResource.getIdByName(this, "string", "label_auth_unknown"));
		} else if (iResult == -2) {
			resultDes.setText(MResource.getIdByName(this, "string", "label_auth_fail"));
		} else if (iResult == -3) {
			resultDes.setText(MResource.getIdByName(this, "string", "label_auth_unqualified"));
		} else if (iResult == -4) {
			resultDes.setText(MResource.getIdByName(this, "string", "label_auth_body_fail"));
		} else if (iResult == -5) {
			resultDes.setText(MResource.getIdByName(this, "string", "label_auth_timeout"));
		} else if (iResult == -6) {
			resultDes.setText(MResource.getIdByName(this, "string", "label_auth_compare_error"));
		} else if (iResult == -8) {
			resultDes.setText(MResource.getIdByName(this, "string", "label_auth_idphoto_fail"));
		} else if (iResult == -9) {
			resultDes.setText("远程比对服务器" + getResources().getString(MResource.getIdByName(this, "string", "label_auth_timeout")));
		} else if (iResult == -11) {
			resultDes.setText("SESSION" + getResources().getString(MResource.getIdByName(this, "string", "label_auth_timeout")));
		} else if (iResult == -12) {
			resultDes.setText(MResource.getIdByName(this, "string", "label_auth_name_notsame"));
		} else if (iResult == -13) {
			resultDes.setText(MResource.getIdByName(this, "string", "label_auth_id_service_result"));
		} else if (iResult == -14) {
			resultDes.setText(MResource.getIdByName(this, "string", "label_auth_noidphoto"));
		} else if (iResult == -15) {
			resultDes.setText(MResource.getIdByName(this, "string", "label_auth_nobestphoto"));
		} else if (iResult == -16) {
			resultDes.setText(MResource.getIdByName(this, "string", "label_auth_notaskguid"));
		} else if (iResult == -20) {
			resultDes.setText(MResource.getIdByName(this, "string", "label_auth_noidentycode"));
		} else if (iResult == -21) {
			resultDes.setText(MResource.getIdByName(this, "string", "label_auth_formatidentycode"));
		} else if (iResult == -22) {
			resultDes.setText(MResource.getIdByName(this, "string", "label_auth_noidentyname"));
		} else if (iResult == -23) {
			resultDes.setText(MResource.getIdByName(this, "string", "label_auth_formatidentyname"));
		} else if (iResult == -24) {
			resultDes.setText(MResource.getIdByName(this, "string", "label_auth_nophoto"));
		} else if (iResult == -25) {
			resultDes.setText(MResource.getIdByName(this, "string", "label_auth_formatphoto"));
		} else if (iResult == -26) {
			resultDes.setText(MResource.getIdByName(this, "string", "label_auth_checkfacefail"));
		} else if (iResult == -27) {
			resultDes.setText(MResource.getIdByName(this, "string", "label_auth_checkfacemore"));
		} else if (iResult == -28) {
			resultDes.setText(MResource.getIdByName(this, "string", "label_auth_checkfacemore"));
		} else if (iResult == -29) {
			resultDes.setText(MResource.getIdByName(this, "string", "label_auth_clienttypenotmatch"));
		} else {
			resultDes.setText(MResource.getIdByName(this, "string", "label_auth_fail"));
		}

		btnResultControl(iResult);
	}

	/**
	 * Zero sets bFinish and continues at once through OnNextBtnClick. Any other code writes
	 * returnCode 10029 with the description text appended, e.g. "人脸识别审核失败," followed by the
	 * timeout label for -5, then wakes the waiter and finishes.
	 */
	private void btnResultControl(int iResult) {
		final Button btn = (Button) findViewById(MResource.getIdByName(this, "id", "login_btn_next"));
		if (btn != null) {
			if (iResult == 0) {
				bFinish = true;
				btn.setText(MResource.getIdByName(this, "string", "action_finish"));
				((Button) findViewById(MResource.getIdByName(this, "id", "facedesc"))).setVisibility(View.GONE);
				((Button) findViewById(MResource.getIdByName(this, "id", "faillink"))).setVisibility(View.GONE);

				OnNextBtnClick();
			} else {
				bFinish = false;
				btn.setText("");
				((Button) findViewById(MResource.getIdByName(this, "id", "facedesc"))).setVisibility(View.VISIBLE);
				btn.setVisibility(View.VISIBLE);
				((TextView) findViewById(MResource.getIdByName(this, "id", "auth_result_description")))
						.setVisibility(View.VISIBLE);

				// The description label is shown only when the description text is not empty.
				if (((TextView) findViewById(MResource.getIdByName(this, "id", "auth_result_description"))).length() > 0) {
					((TextView) findViewById(MResource.getIdByName(this, "id", "auth_result_description_label")))
							.setVisibility(View.VISIBLE);
				} else {
					((TextView) findViewById(MResource.getIdByName(this, "id", "auth_result_description_label")))
							.setVisibility(View.GONE);
				}

				showLoadingView(FACE_AUTH_ERR);

				strPhoto = "";
				strSignature = "";

				TextView resultDes = (TextView) findViewById(MResource.getIdByName(this, "id",
						"auth_result_description"));
				JSONObject jsRet = new JSONObject();
				jsRet.put("returnCode", 10029);
				jsRet.put("returnMsg", "人脸识别审核失败," + resultDes.getText());
				Result.setPayResult(jsRet.toString());

				synchronized (UniTrust.sLock) {
					try {
						UniTrust.sLock.notify();
					} catch (Exception ex) {

					}
				}

				finish();
			}
		}
	}

	/**
	 * show loading view
	 * 
	 * @param iLoadMode
	 */
	private void showLoadingView(int iLoadMode) {
		try {
			if (iLoadMode == FACE_AUTH_LOADING) {
				((TextView) findViewById(MResource.getIdByName(this, "id", "auth_result"))).setText("人脸识别审核中 ...");
				findViewById(MResource.getIdByName(this, "id", "auth_result")).setVisibility(View.VISIBLE);
				findViewById(MResource.getIdByName(this, "id", "auth_result_description")).setVisibility(View.GONE);
			} else if (iLoadMode == CERT_APPLY_LOADING) {
				((TextView) findViewById(MResource.getIdByName(this, "id", "auth_result"))).setText("证书申请中 ...");
				findViewById(MResource.getIdByName(this, "id", "auth_result")).setVisibility(View.VISIBLE);
				findViewById(MResource.getIdByName(this, "id", "auth_result_description")).setVisibility(View.GONE);
			} else if (iLoadMode == CERT_DOWNLOAD_LOADING) {
				((TextView) findViewById(MResource.getIdByName(this, "id", "auth_result"))).setText("证书下载中 ...");
				findViewById(MResource.getIdByName(this, "id", "auth_result")).setVisibility(View.VISIBLE);
				findViewById(MResource.getIdByName(this, "id", "auth_result_description")).setVisibility(View.GONE);
			} else if (iLoadMode == CERT_SAVE_LOADING) {
				((TextView) findViewById(MResource.getIdByName(this, "id", "auth_result"))).setText("证书保存中 ...");
				findViewById(MResource.getIdByName(this, "id", "auth_result")).setVisibility(View.VISIBLE);
				findViewById(MResource.getIdByName(this, "id", "auth_result_description")).setVisibility(View.GONE);
			} else if (iLoadMode == CERT_SAVE_OK) {// 审核完成
				findViewById(MResource.getIdByName(this, "id", "auth_result")).setVisibility(View.GONE);
				findViewById(MResource.getIdByName(this, "id", "auth_result_description")).setVisibility(View.GONE);
			} else if (iLoadMode == FACE_AUTH_ERR) {
				findViewById(MResource.getIdByName(this, "id", "auth_result")).setVisibility(View.GONE);
				findViewById(MResource.getIdByName(this, "id", "auth_result_description")).setVisibility(View.VISIBLE);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates and initializes the SM2 service when there is no instance or the last init failed,
	 * and returns its error code. It returns -1 when nothing had to be done. After a failed init,
	 * gSdk is null, which callers use as the signal to skip SM2 work.
	 */
	private int initShcaCciStdService() {
		if (ShcaCciStd.gSdk == null || ShcaCciStd.errorCode != 0 || ShcaCciStd.errorCode < 0) {
			ShcaCciStd.gSdk = ShcaCciStd.getInstance(this);
			// Init strict mode
			if (!MainActivity.m_bIsInited && Build.VERSION.SDK_INT > 9) {
				StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites()
						.detectNetwork().penaltyLog().build());
				StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects()
						.detectLeakedClosableObjects().penaltyLog().build());
				MainActivity.m_bIsInited = true;
			}

			// Uses the fixed literal id when CommonConst.JSHECACCISTD_SM2_APPID is empty or equals
			// the literal compared here; otherwise it uses the configured id.
			if ("".equals(CommonConst.JSHECACCISTD_SM2_APPID) || "YOUR_SM2_DEVELOPER_UUID".equals(CommonConst.JSHECACCISTD_SM2_APPID)) {
				ShcaCciStd.errorCode = ShcaCciStd.gSdk.initService("YOUR_SM2_APP_ID", false,
						"https://ca-service.example:8443/mshield-ca-inf/client/securityInfo", 6000, true);
			} else {
				ShcaCciStd.errorCode = ShcaCciStd.gSdk.initService(CommonConst.JSHECACCISTD_SM2_APPID, false,
						"https://ca-service.example:8443/mshield-ca-inf/client/securityInfo", 6000, true);
			}
			if (ShcaCciStd.errorCode != 0) {
				ShcaCciStd.gSdk = null;
			}

			return ShcaCciStd.errorCode;
		}

		return -1;
	}

	private void showProgDlg(String message) {
		progDialog = new ProgressDialog(this);
		progDialog.setMessage(message);
		progDialog.setCancelable(false);
		progDialog.show();
	}

	private void changeProgDlg(String message) {
		if (progDialog.isShowing()) {
			progDialog.setMessage(message);
		}
	}

	/**
	 * Nulls the dialog after dismissing it, so repeated calls from the many error paths do
	 * nothing.
	 */
	private void closeProgDlg() {
		if (progDialog != null && progDialog.isShowing()) {
			progDialog.dismiss();
			progDialog = null;
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true without adding items gives an empty options menu.
		return true;
	}

}
