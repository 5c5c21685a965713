/*
 * Connects a host app to a remote account and certificate service and to local storage. Each
 * public call checks the locally cached app licence and, where a user token is passed, checks that
 * token against the stored account. It then posts form-encoded requests through WebClientUtil,
 * parses the JSON reply and updates the DAO tables. The login methods fill the m_Act* fields from
 * a personal-info request before saving an Account, so that request must come first. Certificate
 * application and batch download run on background threads, post dialog work to the main looper,
 * and end by handing JSON to Result.setPayResult, notifying UniTrust.sLock and finishing the
 * activity. RSA certificates keep a key generated in this class and later wrapped in PKCS#12,
 * while SM2 keys live in containers of the shared ShcaCciStd.gSdk, which initShcaCciStdService
 * creates on demand and other methods null out to force a fresh start.
 */
package com.alderel.umplus.func;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.pelrofen.idcardscancaller.CardScanActivity;
import com.drabetec.activity.AuthActivity;
import com.alderel.JShcaCciStd.shcaCciStdGenKeyPairRes;
import com.alderel.PKCS10CertificationRequest;
import com.alderel.javasafeengine;
import com.alderel.umplus.dao.AccountDao;
import com.alderel.umplus.dao.AppInfoDao;
import com.alderel.umplus.dao.AppLicenceDao;
import com.alderel.umplus.dao.CertDao;
import com.alderel.umplus.dao.LogDao;
import com.alderel.umplus.dao.MResource;
import com.alderel.umplus.dao.MainActivity;
import com.alderel.umplus.dao.Result;
import com.alderel.umplus.dao.UniTrust;
import com.alderel.umplus.model.Account;
import com.alderel.umplus.model.AppInfo;
import com.alderel.umplus.model.AppInfoEx;
import com.alderel.umplus.model.AppLicence;
import com.alderel.umplus.model.Cert;
import com.alderel.umplus.model.DownloadCertResponse;
import com.alderel.umplus.model.GeneralResponse;
import com.alderel.umplus.model.GetAppInfoListResponse;
import com.alderel.umplus.model.GetPersonalInfo;
import com.alderel.umplus.model.OperationLog;
import com.alderel.umplus.model.ShcaCciStd;
import com.alderel.umplus.util.CommonConst;
import com.alderel.umplus.util.JsonUtil;
import com.alderel.umplus.util.PKIUtil;
import com.alderel.umplus.util.WebClientUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.CertPath;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import javax.security.auth.x500.X500Principal;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.spongycastle.util.encoders.Base64;
import org.spongycastle.util.encoders.Hex;

/**
 * Each instance is bound to one activity and context. The DAOs it builds share that context, and
 * the per-login fields below are reused across calls on the same instance.
 */
public class UniTrustFunc {
	
	/**
	 * Activity that asynchronous flows finish once they have published a result, and the one that
	 * starts the face-auth and card-scan screens.
	 */
	Activity mActivity = null;
	/**
	 * Supplies every service URL and the timeout through MResource string lookups, the preferences
	 * file, the DAOs and the dialogs built in saveCert and showProgDlg.
	 */
	Context mContext = null;
	CertDao mCertDao = null;
	private LogDao mLogDao = null;
	AccountDao mAccountDao = null;
	private AppInfoDao mAppInfoDao = null;
	private AppLicenceDao mAppLicenceDao = null;
	/**
	 * Shared engine used by getCertItem and getCertExt; the other certificate helpers create their
	 * own javasafeengine per call.
	 */
	private javasafeengine jse = null;
	/**
	 * Single progress-dialog slot: showProgDlg overwrites it, changeProgDlg needs it non-null, and
	 * closeProgDlg nulls it after dismissing.
	 */
	private ProgressDialog progDialog = null;
	/**
	 * Filled from the personal-info reply (its status and type fields) and passed into the Account
	 * saved at login. Both start at 1, which is also what the personal-info methods fall back to
	 * when a request fails.
	 */
	private int m_ActState;
	private int m_ActType;
	/**
	 * Name, identity code and ID-photo copy from the personal-info reply; the login methods read
	 * them when building the Account, and the failure paths reset them to empty.
	 */
	private String m_ActIdentityCode;
	private String m_ActName;
	private String m_ActCopyIDPhoto;
	private String m_OrgName;
	/**
	 * Chooses which return codes and messages answerFailure and the success report in
	 * uploadCertStatus use; applyCert clears it before continuing an application.
	 */
	boolean m_bDownloadCert;
    /**
     * Private preferences file holding the licence copy, the licence-check counter, the app-ID
     * list and the appID/authKeyID/appPackageName/signature values that updateAppLicence reads.
     */
    private SharedPreferences sharedPrefs;

	/**
	 * Static copy of the last licence that checkLicenceIsValid accepted, shared by every instance
	 * in the process; the same value is also written to preferences under "licence".
	 */
	public static String m_Licence;
	
	/**
	 * Builds the DAOs over the given context and sets the defaults that the login and certificate
	 * flows rely on before any request runs.
	 */
	public UniTrustFunc(Activity activity, Context context)
	{
		mActivity = activity;
		mContext = context;
		mAccountDao = new AccountDao(mContext);
		mCertDao =  new CertDao(mContext);
		mLogDao =  new LogDao(mContext);			
		mAppInfoDao =  new AppInfoDao(mContext);
		mAppLicenceDao = new AppLicenceDao(mContext);
		m_ActState = 1;
		m_ActType = 1;
		m_bDownloadCert = false;						
		jse = new javasafeengine();
		// MODE_PRIVATE limits the preferences file to this app's user ID.
		sharedPrefs = mContext.getSharedPreferences(
				"alderel_settings", Context.MODE_PRIVATE);
		String strPackageName = "";
    	try
    	{
	    	ActivityManager am = (ActivityManager)mActivity.getSystemService(Activity.ACTIVITY_SERVICE);
	    	List<ActivityManager.RunningTaskInfo> runningTaskInfo_list = am.getRunningTasks(1); 
			ComponentName componentInfo = (runningTaskInfo_list.get(0)).topActivity;
			strPackageName = componentInfo.getPackageName();
    	}
    	catch (Exception e){}
		strPackageName.equals("com.eframe.essc");
	}
	
	//应用授权
	public int getAppLicence(String appID, String authKeyID, String appPackageName, String reserved1, String signature) throws Exception
	{
		try {
			// The timeout resource must be a decimal integer, because Integer.parseInt throws on
			// anything else and that exception ends in the outer catch.
			String strTimeOut = mContext.getString(MResource.getIdByName(mContext, "string", "WebService_Timeout"));
			String url = mContext.getString(MResource.getIdByName(mContext, "string", "UMSP_Service_GetAppLicence"));
			URL urlNew = new URL(url);
			// Publishes the service host in the static CommonConst.WEB_DOMAIN_CONFIG before the
			// post, so every later reader sees the host of this URL.
			CommonConst.WEB_DOMAIN_CONFIG = urlNew.getHost() ;
			Map<String, String> params = new HashMap<String, String>();
			String content;
			params.put("appID", appID);
			params.put("authKeyID", authKeyID);
			params.put("appPackageName", appPackageName);
			params.put("", reserved1);
			params.put("signature", signature);
			try {
				String payload = "appID=" + URLEncoder.encode(appID, "UTF-8") + "&authKeyID=" + URLEncoder.encode(authKeyID, "UTF-8") + "&appPackageName=" + URLEncoder.encode(appPackageName, "UTF-8") + "" + URLEncoder.encode(reserved1, "UTF-8") + "&signature=" + URLEncoder.encode(signature, "UTF-8");
				content = WebClientUtil.getHttpClientPost(url, payload, Integer.parseInt(strTimeOut));
			} catch (Exception e1) {
				String msg = e1.getMessage();
				// Swaps a null message for an empty one, so the outer catch, which keeps only
				// getMessage(), always passes on a string.
				if(msg == null) { msg = ""; }
				throw new Exception(msg);
			}
			JSONObject json = JSONObject.fromObject(content);
			String strCCode = json.getString("returnCode");
			String strCMsg = json.getString("returnMsg");
			// A returnCode of "0" means the result object carries the licence text and its
			// validity window as notBefore and notAfter strings.
			if ("0".equals(strCCode)) {
				JSONObject presult = JSONObject.fromObject(json.getString("result"));
				String strLicence = presult.getString("licence");
				String strNotBefore = presult.getString("notBefore");
				String strNotAfter = presult.getString("notAfter");
				// Besides checking, checkLicenceIsValid writes the licence to the AppLicence table
				// and to preferences when it accepts it, so the return value is 1 only after
				// storage has happened.
				int ret = checkLicenceIsValid(appID, authKeyID,  appPackageName, strLicence, strNotBefore,  strNotAfter);
				if(-1 == ret) {
					throw new Exception("应用授权许可码非法或已过期，请联系商务重新申请");
				} else if(0 == ret) {
					throw new Exception("应用授权许可码非法或已过期，请联系商务重新申请");
				} else if(-2 == ret) {
					throw new Exception("应用包名非法");
				}	
				return ret;
			} else {
				// When the service refuses, any licence already stored for this appID is deleted,
				// so later checkAppLicence calls can fail until a new grant arrives.
				if(mAppLicenceDao.getAppLicenceByAppID(appID) != null) {
					mAppLicenceDao.deleteAppLicenceByAppID(appID);
				}
				throw new Exception(strCMsg);
			}
		} catch (Exception e) {
			// Rewrapping keeps only the message, so callers lose the original exception type and
			// stack trace.
			throw new Exception(e.getMessage());
		}
	}
	
	/*
	返回值：-2，包名不正确
			-1，服务器授权验证失败，需要重新申请授权
			0，授权超过有效期
			1，授权成功
	*/
	private int checkLicenceIsValid(String appID, String authKeyID, String appPackageName, String strLicence, String strNotBefore, String strNotAfter)
	{
		int ret = 1;
		// getRunningTasks(1) yields the most recent task. The package of its top activity must
		// match appPackageName exactly, otherwise the method returns -2 without touching storage.
		ActivityManager am = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTaskInfo_list = am.getRunningTasks(1); 
		ComponentName componentInfo = (runningTaskInfo_list.get(0)).topActivity;
		String pagName = componentInfo.getPackageName();
		if(!pagName.equals(appPackageName))
		{
			ret = -2;
		}
		else
		{
			// On the first grant for an appID the new licence is stored as received, with no
			// digest check, and mirrored into preferences and m_Licence.
			if(mAppLicenceDao.getAppLicenceByAppID(appID) == null) //第一次申请
			{
				AppLicence appLicence = new AppLicence();
				appLicence.setAppid(appID);
				appLicence.setAuthkeyiD(authKeyID);
				appLicence.setApppackagename(appPackageName);
				appLicence.setLicence(strLicence);
				appLicence.setNotBefore(strNotBefore);
				appLicence.setNotAfter(strNotAfter);
				mAppLicenceDao.addAPPLicence( appLicence);
			    SharedPreferences.Editor editor = sharedPrefs.edit();
			    editor.putString("licence", strLicence);					
			    editor.commit();												
			    m_Licence = strLicence;															
			}
			else
			{
				AppLicence appLicence = mAppLicenceDao.getAppLicenceByAppID(appID);
				// For a known appID the stored record, not the new one, is checked against its own
				// digest. A mismatch deletes the record and returns -1.
				if(!checkLicenceValid(appLicence.getAppid(), appLicence.getApppackagename(), appLicence.getLicence(), appLicence.getNotBefore(), appLicence.getNotAfter()))
				{
					mAppLicenceDao.deleteAppLicenceByAppID(appLicence.getAppid());
					ret = -1;
				}
				else
				{
					// checkLicenceExpired is true only while the new notAfter lies in the future.
					// A notAfter one second in the past gives 0 and removes the stored record.
					if(!checkLicenceExpired(strNotAfter))
					{
						ret = 0;
						mAppLicenceDao.deleteAppLicenceByAppID(appLicence.getAppid());
					}
					else
					{
						// Accepted renewal: the same row is updated with the new licence and
						// window, then copied to preferences and the static m_Licence so both
						// match the table.
						appLicence.setLicence(strLicence);
						appLicence.setNotBefore(strNotBefore);
						appLicence.setNotAfter(strNotAfter);
						mAppLicenceDao.updateAppLicence(appLicence);
					    SharedPreferences.Editor editor = sharedPrefs.edit();
					    editor.putString("licence", strLicence);					
					    editor.commit();												
					    m_Licence = strLicence;
					}
				}
			}
		}
		return ret;
	}
	
	/*
	返回值：
	true，授权有效
	false，授权过期
	*/
	private boolean checkLicenceExpired(String strNotAfter) {					
	    DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    Date cur_date = new Date();
	    try {
	    		Date exp_date = sdf.parse(strNotAfter);
	    		if(exp_date.getTime() > cur_date.getTime()) {
	    			return true;
	    		} else if(exp_date.getTime() < cur_date.getTime()) { // 授权过期
	    			return false;
	    		} else {
	    			return false;
	    		}
	    		
	    }catch(Exception ex) {
		    		ex.printStackTrace();
		    		return false;
	    }
	}
	
	/**
	 * Recomputes the licence digest and compares it with the stored text. The input is appID,
	 * notBefore, notAfter and package name joined in that order with no separator, so for appID
	 * "a1", window "N"/"M" and package "p" the digest is taken over "a1NMp".
	 */
	private boolean checkLicenceValid(String appID, String appPackageName, String licence, String strNotBefore, String strNotAfter)
	{
		String str_domot_before_pack = appID + strNotBefore +  strNotAfter + appPackageName;
		String str_digest = "";
		try {
			byte[] bytes = str_domot_before_pack.getBytes("UTF-8");
			// The comparison in the next line is an exact, case-sensitive string match, so the
			// licence must use the same text encoding that PKIUtil.getDigest produces.
			str_digest = PKIUtil.getDigest(bytes);
		} catch (Exception e) {}
		if(licence.equals(str_digest))
		{
			return true;
		}
		return false;
	}
	
	/*
	返回值：
	true，授权有效
	false，授权无效
	*/
	public boolean checkAppLicence()
	{
		// With no licence row at all the method answers false right away, and the refresh counter
		// does not move.
		if(mAppLicenceDao.getCount() == 0)
		{
			return false;
		}
	    SharedPreferences.Editor editor = sharedPrefs.edit();
	    // The counter survives restarts in preferences and rises by one per call. The call that
	    // makes it 100 runs updateAppLicence; later calls carry it to 101, 102 and so on without
	    // resetting it.
	    long cnt = sharedPrefs.getInt("GET_APP_LICENCE_COUNT", 0) + 1;				
	    editor.putInt("GET_APP_LICENCE_COUNT", (int)cnt);					
	    editor.commit();	
		// If the online refresh fails at count 100, that call returns false even when the cached
		// licence would still pass the checks below.
		if(cnt == 100) {
			if(!updateAppLicence()) {
				return false;
			}
		}
		// The checks run on whatever row queryAppLicence returns, so with several stored app
		// licences the result depends on that DAO's choice.
		AppLicence appLicence = mAppLicenceDao.queryAppLicence();
		if(!checkLicenceValid(appLicence.getAppid(), appLicence.getApppackagename(), appLicence.getLicence(), appLicence.getNotBefore(), appLicence.getNotAfter())){
			return false;
		}
		if(! checkLicenceExpired( appLicence.getNotAfter())) {
			return false;
		}
		return true;
	}
	
	/**
	 * Repeats the getAppLicence request using the values stored in preferences. Any exception,
	 * including a refused or invalid licence, becomes false instead of being thrown.
	 */
	private boolean updateAppLicence() {
		try {
			String strTimeOut = mContext.getString(MResource.getIdByName(mContext, "string", "WebService_Timeout"));
			String url = mContext.getString(MResource.getIdByName(mContext, "string", "UMSP_Service_GetAppLicence"));
			// Each missing preference falls back to an empty string, and that value is still
			// URL-encoded and sent.
			String appID = sharedPrefs.getString("appID", "");	
			String authKeyID = sharedPrefs.getString("authKeyID", "");	
			String appPackageName = sharedPrefs.getString("appPackageName", "");
			String reserved1 = sharedPrefs.getString("", "");	
			String signature = sharedPrefs.getString("signature", "");	
			
			Map<String, String> params = new HashMap<String, String>();
			String content;
			String payload = "appID=" + URLEncoder.encode(appID, "UTF-8") + "&authKeyID=" + URLEncoder.encode(authKeyID, "UTF-8") + "&appPackageName=" + URLEncoder.encode(appPackageName, "UTF-8") + "" + URLEncoder.encode(reserved1, "UTF-8") + "&signature=" + URLEncoder.encode(signature, "UTF-8"); 
			params.put("appID", appID);
			params.put("authKeyID", authKeyID);
			params.put("appPackageName", appPackageName);
			params.put("", reserved1);
			params.put("signature", signature);
			
			try {
				content = WebClientUtil.getHttpClientPost(url, payload, Integer.parseInt(strTimeOut));
			} catch (Exception e1) {
				String msg = e1.getMessage();
				if(msg == null) { msg = ""; }
				throw new Exception(msg);
			}
			JSONObject json = JSONObject.fromObject(content);
			String strCCode = json.getString("returnCode");
			String strCMsg = json.getString("returnMsg");
			if ("0".equals(strCCode)) {
				JSONObject presult = JSONObject.fromObject(json.getString("result"));
				String strLicence = presult.getString("licence");
				String strNotBefore = presult.getString("notBefore");
				String strNotAfter = presult.getString("notAfter");
				int ret = checkLicenceIsValid(appID, authKeyID,  appPackageName, strLicence, strNotBefore,  strNotAfter);
				if(-1 == ret) {
					throw new Exception("应用授权许可码非法或已过期，请联系商务重新申请");
				} else if(0 == ret) {
					throw new Exception("应用授权许可码非法或已过期，请联系商务重新申请");
				} else if(-2 == ret) {
					throw new Exception("应用包名非法");
				}	
				return true;
			} else {
				if(mAppLicenceDao.getAppLicenceByAppID(appID) != null) {
					mAppLicenceDao.deleteAppLicenceByAppID(appID);
				}
				throw new Exception(strCMsg);
			}
		} catch (Exception e) {
			return false;
		}
	}
	
	//检查登录令牌有效性
	public boolean checkUserTokenIDValid(String strUserTokenID)
	{
		if(strUserTokenID.indexOf("&") == -1) {
			return false;
		}
		if (mAccountDao.queryByName(strUserTokenID.substring(0, strUserTokenID.indexOf("&"))) == null) {
			return false;
		}
		// Re-encodes the decoded token with the platform charset and requires it to equal the
		// account's getOrgName value, which the login methods set from the same Base64 token they
		// return.
		String strUserTokenID64 = new String(Base64.encode(strUserTokenID.getBytes()));
		if (!strUserTokenID64.equals(mAccountDao.queryByName(strUserTokenID.substring(0, strUserTokenID.indexOf("&"))).getOrgName())) {
			return false;
		}
		return true;
	}
	
	//获取第三方准入登录请求
	public String getTPALoginRequest(String strAccountUID) throws Exception
	{
		if(!checkAppLicence()) {
			throw new Exception("应用授权许可码非法或已过期，请联系商务重新申请");
		}
		try {
			String strTimeOut = mContext.getString(MResource.getIdByName(mContext, "string", "WebService_Timeout"));
			String url = mContext.getString(MResource.getIdByName(mContext, "string", "UMSP_Service_GetTPALoginRequest"));
			URL urlNew = new URL(url);
			CommonConst.WEB_DOMAIN_CONFIG = urlNew.getHost() ;
			// The requesting app ID comes from preferences, not from the caller, so it must have
			// been stored before this call.
			String appID = sharedPrefs.getString("appID", "");	
			Map<String, String> params = new HashMap<String, String>();
			String content;
			params.put("accountUID", strAccountUID);
			params.put("reqAppID", appID);
			try {
				String payload = "accountUID=" + URLEncoder.encode(strAccountUID, "UTF-8") + "&reqAppID=" + URLEncoder.encode(appID, "UTF-8");
				content = WebClientUtil.getHttpClientPost(url, payload, Integer.parseInt(strTimeOut));
			} catch (Exception e1) {
				String msg = e1.getMessage();
				if(msg == null) { msg = ""; }
				throw new Exception(msg);
			}
			JSONObject json = JSONObject.fromObject(content);
			String strCCode = json.getString("returnCode");
			String strCMsg = json.getString("returnMsg");
			if ("0".equals(strCCode)) {
				JSONObject presult = JSONObject.fromObject(json.getString("result"));
				// Only the loginRequest string is returned; the caller passes it on to
				// loginFromTPA.
				String strLoginRequest = presult.getString("loginRequest");
				return strLoginRequest;
			} else {
				throw new Exception(strCMsg);
			}
		} catch (Exception e) {
			throw new Exception(e.getMessage());
		}
	}
	
	/**
	 * Logs in with an account name and password hash, loads personal info, saves a local Account
	 * and syncs app infos. It returns the Base64 token that later calls must pass back.
	 */
	public String loginFromTPAEx(String strAccountName, String strPasswordHash, String reserved0) throws Exception
	{
		try {
			String strTimeOut = mContext.getString(MResource.getIdByName(mContext, "string", "WebService_Timeout"));
			String url = mContext.getString(MResource.getIdByName(mContext, "string", "UMSP_Service_LoginEx"));
			Map<String, String> params = new HashMap<String, String>();
			String content;
			params.put("AccountName", strAccountName);
			params.put("", getPWDHash(strPasswordHash));
			params.put("AppID", "");
			try {
				// Clearing the shared static WebClientUtil.cookieStore before posting means the
				// login never carries cookies from an earlier session.
				WebClientUtil.cookieStore = null;
				// The password argument is hashed again by getPWDHash (Base64 of a SHA-1 digest)
				// before sending, while the Account below stores the argument as given.
				String payload =  "AccountName=" + URLEncoder.encode(strAccountName, "UTF-8") + "" + URLEncoder.encode(getPWDHash(strPasswordHash), "UTF-8") + "&AppID=" + URLEncoder.encode("", "UTF-8");
				content = WebClientUtil.getHttpClientPost(url, payload, Integer.parseInt(strTimeOut));
			} catch (Exception e1) {
				String msg = e1.getMessage();
				if(msg == null) { msg = ""; }
				throw new Exception(msg);
			}
	        GeneralResponse oJsonLoginResponse = JsonUtil.parseJson(content, GeneralResponse.class);
	        String strResult = oJsonLoginResponse.getResult();
	        String strReturn = oJsonLoginResponse.getReturn();
	        // This endpoint reports success through the "result" field of GeneralResponse, not
	        // through a returnCode key.
	        if (!("0".equals(strResult))) {
	            throw new Exception(strReturn);
	        }
			// A fresh random UUID per login, lower-cased, goes into the token text.
			UUID uuid  = UUID.randomUUID();
			String strUUID = uuid.toString().toLowerCase();
			String strStr = String.format("", strAccountName, reserved0,strUUID); 
			String mUserToken64 = new String(Base64.encode(strStr.getBytes()));
			// getPersonalInfoEx must run before the Account is built, because the constructor
			// arguments read the m_Act* fields that it fills or resets.
			m_ActState = getPersonalInfoEx();
			mAccountDao.add(new Account(strAccountName, strPasswordHash,m_ActState,1,m_ActName,m_ActIdentityCode,m_ActCopyIDPhoto,m_ActType,"", mUserToken64));					
			// This runs after the account is saved. If the app-info sync throws, the login fails
			// to the caller but the new local account remains.
			getAllAppInfosEx();
			return mUserToken64;
	    } catch (Exception e) {
	        throw new Exception(e.getMessage());
	    }
	}
	
	//从第三方准入登录
	public String loginFromTPA(String strTPAAccountUID, String strTPALoginRequest, String reserved, String signature, String authKeyID) throws Exception
	{
		if(!checkAppLicence()) {
			throw new Exception("应用授权许可码非法或已过期，请联系商务重新申请");
		}
		try {
			String strTimeOut = mContext.getString(MResource.getIdByName(mContext, "string", "WebService_Timeout"));
			String url = mContext.getString(MResource.getIdByName(mContext, "string", "UMSP_Service_LoginFromTPA"));
			URL urlNew = new URL(url);
			CommonConst.WEB_DOMAIN_CONFIG = urlNew.getHost() ;
			Map<String, String> params = new HashMap<String, String>();
			String content;
			params.put("accountUID", strTPAAccountUID);
			params.put("loginRequest", strTPALoginRequest);
			params.put("", reserved);
			params.put("signature", signature);
			params.put("authKeyID", authKeyID);
			try {
				String payload =	"accountUID=" + URLEncoder.encode(strTPAAccountUID, "UTF-8") + 
						"&loginRequest=" + URLEncoder.encode(strTPALoginRequest, "UTF-8") + 
						"" + URLEncoder.encode(reserved, "UTF-8") + 
						"&signature=" + URLEncoder.encode(signature, "UTF-8") + 
						"&authKeyID=" + URLEncoder.encode(authKeyID, "UTF-8") ;
				content = WebClientUtil.getHttpClientPost(url, payload, Integer.parseInt(strTimeOut));
			} catch (Exception e1) {
				String msg = e1.getMessage();
				if(msg == null) { msg = ""; }
				throw new Exception(msg);
			}
			JSONObject json = JSONObject.fromObject(content);
			String strCCode = json.getString("returnCode");
			String strCMsg = json.getString("returnMsg");
			// Both returnCode "0" and "10010" count as success here and go through the same
			// account-creation path.
			if ("0".equals(strCCode) || "10010".equals(strCCode)) {
				JSONObject jsonObject = JSONObject.fromObject(json.getString("result"));
				// The accountType from this reply is kept only if getPersonalInfo's own post
				// fails; otherwise getPersonalInfo overwrites m_ActType with its type field or
				// with 1.
				int accountType = Integer.parseInt(jsonObject.getString("accountType"));
				m_ActType = accountType;	
				m_ActState = getPersonalInfo();
				UUID uuid  = UUID.randomUUID();
				String strUUID = uuid.toString().toLowerCase();
				String strStr = String.format("", strTPAAccountUID, strTPALoginRequest, strUUID); 
				String mUserToken64 = new String(Base64.encode(strStr.getBytes()));
				// The UUID takes the place of a password in the saved Account, so a later
				// password-based login cannot be checked against this record.
				mAccountDao.add(new Account(strTPAAccountUID, strUUID,m_ActState,1,m_ActName,m_ActIdentityCode,m_ActCopyIDPhoto,m_ActType,"", mUserToken64));					
				// getAllAppInfos throws unless its reply has returnCode "0"; the account is
				// already saved when that happens.
				getAllAppInfos();
				return mUserToken64;
			} else {
				throw new Exception(strCMsg);
			}
		} catch (Exception e) {
			throw new Exception(e.getMessage());
		}
	}
	
	//用户登出
	public String userLogout(String strUserTokenID) throws Exception
	{
		// The Base64 decode runs before any try block, so malformed token text throws straight to
		// the caller.
		String strUserTokenID64 = new String(Base64.decode(strUserTokenID));
		if(!checkUserTokenIDValid(strUserTokenID64)) {
			throw new Exception("登录令牌非法,无法操作");
		}
		// A failed licence check throws before anything is deleted, so the local account survives.
		if(!checkAppLicence()) {
			throw new Exception("应用授权许可码非法或已过期，请联系商务重新申请");
		}
		try {
			String strTimeOut = mContext.getString(MResource.getIdByName(mContext, "string", "WebService_Timeout"));
			String url = mContext.getString(MResource.getIdByName(mContext, "string", "UMSP_Service_Logout"));
			Map<String, String> params = new HashMap<String, String>();
			String content;
			String payload =	"";
			// Reduces the decoded token to the account name, the text before the first "&", which
			// is the key deleteByName uses.
			strUserTokenID64 = strUserTokenID64.substring(0, strUserTokenID64.indexOf("&"));
			try {
				content = WebClientUtil.getHttpClientPost(url, payload, Integer.parseInt(strTimeOut));
				// Dropping the cookie store and the SM2 SDK instance ends the session state; the
				// next SM2 operation rebuilds gSdk through initShcaCciStdService.
				WebClientUtil.cookieStore = null;
				ShcaCciStd.gSdk = null;
			} catch (Exception e1) {
				WebClientUtil.cookieStore = null;
				ShcaCciStd.gSdk = null;
				mAccountDao.deleteByName(strUserTokenID64);	
				return "0";
			}
		 	JSONObject json = JSONObject.fromObject(content);
			String strCCode = json.getString("returnCode");
			json.getString("returnMsg");
			// Both reply branches delete the account, and a reply that fails to parse reaches the
			// outer catch, which deletes it too.
			if ("0".equals(strCCode)) {
				mAccountDao.deleteByName(strUserTokenID64);
			} else {
				mAccountDao.deleteByName(strUserTokenID64);
			}
		} catch (Exception e) {
			WebClientUtil.cookieStore = null;
			ShcaCciStd.gSdk = null;
			mAccountDao.deleteByName(strUserTokenID64);	
	        return "0";
		}
        return "0";
	}
	
	//用户登出
	public String userLogoutEx(String strUserTokenID) throws Exception
	{
		String strUserTokenID64 = new String(Base64.decode(strUserTokenID));
		
		try
		{
			String strTimeOut = mContext.getString(MResource.getIdByName(mContext, "string", "WebService_Timeout"));
			String url = mContext.getString(MResource.getIdByName(mContext, "string", "UMSP_Service_LogoutEx"));
			Map<String, String> params = new HashMap<String, String>();    
			String content;
			String payload =	"";
			strUserTokenID64 = strUserTokenID64.substring(0, strUserTokenID64.indexOf("&"));
			try {
				content = WebClientUtil.getHttpClientPost(url, payload, Integer.parseInt(strTimeOut));
			} catch (Exception e1) {
				// If the post fails, the account is deleted right away and the reply handling
				// below is skipped.
				mAccountDao.deleteByName(strUserTokenID64);
		        return "0";
			}
			GeneralResponse oJsonGeneralResponse = JsonUtil.parseJson(content, GeneralResponse.class);
		    String strResult = oJsonGeneralResponse.getResult();
		    if (!("0".equals(strResult))) {
				mAccountDao.deleteByName(strUserTokenID64);
				mAccountDao.queryByName(strUserTokenID64).getName();
		    }else { 
				mAccountDao.deleteByName(strUserTokenID64);
				mAccountDao.queryByName(strUserTokenID64).getName();
		    }
		}
		catch (Exception e) 
		{
			mAccountDao.deleteByName(strUserTokenID64);
	        return "0";
		}
	    return "0";
	}
	
	//申请证书
	public String applyCert(String authKeyID, String subjectName, String paperType, String paperNo,
								String strCertProfileName, String sigAlg,String signature,
								String strValidity, String certPwd, String reserved1) throws Exception
	{	
		if(!checkAppLicence()) {
			throw new Exception("应用授权许可码非法或已过期，请联系商务重新申请");
		}
		// Dialogs may only be touched on the main thread, so the worker thread sends all dialog
		// work through this main-looper handler.
		Handler handler = new Handler(mContext.getMainLooper());
		new Thread() {
			public void run() {
				// Handler posts run in order, so this show always runs before the later
				// changeProgDlg posts, which need progDialog to exist.
				handler.post(new Runnable() {
					public void run() {
						showProgDlg("");
					}
				});
				try {	
					String strTimeOut = mContext.getString(MResource.getIdByName(mContext, "string", "WebService_Timeout"));
					String url = mContext.getString(MResource.getIdByName(mContext, "string", "UMSP_Service_ApplyCert"));
					Map<String, String> params = new HashMap<String, String>();
					String content;
					params.put("commonName", subjectName);
					params.put("paperType", paperType);
					params.put("paperNo", paperNo);
					params.put("certType", strCertProfileName);
					params.put("validity", strValidity);
					params.put("authKeyID", authKeyID);
					params.put("", sigAlg);
					params.put("signature", signature);
					try {
						String payload =	"commonName=" + URLEncoder.encode(subjectName, "UTF-8") + "&paperType=" + URLEncoder.encode(paperType, "UTF-8") + "&paperNo=" + URLEncoder.encode(paperNo, "UTF-8") + "&certType=" + URLEncoder.encode(strCertProfileName, "UTF-8") + "&validity=" + URLEncoder.encode(strValidity, "UTF-8") + "&authKeyID=" + URLEncoder.encode(authKeyID, "UTF-8") + "" + URLEncoder.encode(sigAlg, "UTF-8") + "&signature=" + URLEncoder.encode(signature, "UTF-8");
						content = WebClientUtil.getHttpClientPost(url, payload, Integer.parseInt(strTimeOut));
					} catch (Exception e1) {
						// The dialog is closed here and again by the outer catch that this rethrow
						// reaches. The second close does nothing because closeProgDlg nulls
						// progDialog.
						handler.post(new Runnable() {
							public void run() {
								closeProgDlg();
							}
						});
						String msg = e1.getMessage();
						if(msg == null) { msg = ""; }
						throw new Exception(msg);
					}
					final JSONObject json = JSONObject.fromObject(content);
					String strCCode = json.getString("returnCode");
					String strCMsg = json.getString("returnMsg");
					// The apply reply's requestNumber keys everything that follows: the key
					// upload, the download and the local Cert row.
					if ("0".equals(strCCode)) {
						// Cleared so that failures and success reported from this flow use the
						// application codes and messages rather than the download ones.
						m_bDownloadCert = false;
						JSONObject presult = JSONObject.fromObject(json.getString("result"));
						final String requestNumber = presult.getString("requestNumber");
						handler.post(new Runnable() {
							public void run() {
								changeProgDlg("");
							}
						});
						try {
							String reqpkcs10;
							// Only the exact SM2 profile name takes the SDK key path; any other
							// profile gets a locally generated RSA key and is stored under the RSA
							// profile name.
							if("个人移动证书_ALDEREL_SM2".equals(strCertProfileName)) {
								reqpkcs10 = UploadSM2Pkcs10(subjectName, requestNumber, "个人移动证书_ALDEREL_SM2", "2");
							} else {
								reqpkcs10 = UploadPkcs10(subjectName, requestNumber, "个人移动证书_ALDEREL", "1");
							}
							JSONObject upPkcs10Json = JSONObject.fromObject(reqpkcs10);
							String upPkcs10Rt = upPkcs10Json.getString("returnCode");
							String upPkcs10Msg = upPkcs10Json.getString("returnMsg");
							if ("0".equals(upPkcs10Rt)) {
								// Waits twice the configured timeout in milliseconds before
								// downloading, so a timeout of "15000" pauses the thread for 30
								// seconds.
								Thread.sleep(Long.parseLong(strTimeOut) * 2);
								handler.post(new Runnable() {
									public void run() {
										changeProgDlg("");
									}
								});
								String resultDown = DownloadCert(requestNumber);
								JSONObject ItemDown = JSONObject.fromObject(resultDown);
								String down_returnCode = ItemDown.getString("returnCode");	
								String down_returnMsg = ItemDown.getString("returnMsg");
								if("0".equals(down_returnCode)) {
									JSONObject jsonResult = JSONObject.fromObject(ItemDown.getString("result"));
									final DownloadCertResponse fDcResponse = new DownloadCertResponse();
									fDcResponse.setReturn(down_returnCode);
									fDcResponse.setResult(down_returnMsg);
									fDcResponse.setUserCert(jsonResult.getString("userCert"));
									fDcResponse.setEncCert(jsonResult.getString(""));
									fDcResponse.setEncKey(jsonResult.getString(""));
									fDcResponse.setCertChain(jsonResult.getString("certChain"));
									fDcResponse.setEncAlgorithm(jsonResult.getString("encAlgorithm"));
									// saveCert may open a password dialog, so it runs on the main
									// thread with the downloaded parts packed into a
									// DownloadCertResponse.
									handler.post(new Runnable() {
										public void run() {
											saveCert(requestNumber, fDcResponse, strCertProfileName, certPwd);
										}
									});
								} else {
									handler.post(new Runnable() {
										public void run() {
											closeProgDlg();
										}
									});
									throw new Exception(down_returnMsg);
								}
							} else {
								handler.post(new Runnable() {
									public void run() {
										closeProgDlg();
									}
								});
								throw new Exception(upPkcs10Msg);
							}													
						} catch (Exception e1) {
							handler.post(new Runnable() {
								public void run() {
									closeProgDlg();
								}
							});
							String msg = e1.getMessage();
							if(msg == null) { msg = ""; }
							throw new Exception(msg);
						}
					} else {
						handler.post(new Runnable() {
							public void run() {
								closeProgDlg();
							}
						});
						throw new Exception(strCMsg);
					}
				} catch (Exception e) {
					handler.post(new Runnable() {
						public void run() {
							closeProgDlg();
						}
					});	
	                JSONObject json1 = new JSONObject();
	                json1.put("returnCode", 10024);
	                json1.put("returnMsg", "" + e.getMessage());
	                Result.setPayResult(json1.toString());
	    			synchronized(UniTrust.sLock) {
	    				try {
	    					UniTrust.sLock.notify();
	    				} catch (Exception ignore) {}
	    			}
	    			mActivity.finish();						
				}
			}
		}.start(); 
		// The "" return only means the work has started; the outcome is delivered through Result.
		return "";
	}
	
	//上传证书申请信息
	final String UploadPkcs10(String commonName, String requestNumber, String strCertType, String strSignAlg) throws Exception
	{
		// A fresh 2048-bit RSA pair is created on every call, so a retried request uploads a
		// different public key.
		KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA");
	    keyGen.initialize(2048);
	    KeyPair pair = keyGen.genKeyPair();
	    String subjectStr = "" + commonName;
	    // X500Principal throws IllegalArgumentException unless the text parses as an X.500
	    // distinguished name, so commonName must already be in that form.
	    X500Principal subjectNameSt = new X500Principal(subjectStr);
		PKCS10CertificationRequest kpGen = new PKCS10CertificationRequest("", subjectNameSt, pair.getPublic(), null, pair.getPrivate()); 		    	
		byte[] bt = kpGen.getEncoded();
		String Pkcs10 = new String(Base64.encode(bt));
		// The device serial from Build.SERIAL is sent as deviceID.
		String strDeviceID = Build.SERIAL;
		String strTimeOut = mContext.getString(MResource.getIdByName(mContext, "string", "WebService_Timeout"));
		String url = mContext.getString(MResource.getIdByName(mContext, "string", "UMSP_Service_UploadPkcs10"));
		Map<String, String> params = new HashMap<String, String>();
		String payload = "requestNumber=" + URLEncoder.encode(requestNumber, "UTF-8") + "" + URLEncoder.encode(Pkcs10, "UTF-8") +"&deviceID=" + URLEncoder.encode(strDeviceID, "UTF-8");
		params.put("requestNumber", requestNumber);			
		params.put("", Pkcs10);
		params.put("deviceID", strDeviceID);
		String strResult = WebClientUtil.getHttpClientPost(url, payload, Integer.parseInt(strTimeOut));
		// The row is written whatever the upload reply says, keyed by requestNumber under the
		// logged-in account, so getLoginAccount() must return an account here.
		Cert mCert = new Cert();
		mCert.setEnvsn(requestNumber);
		// RSA private keys encode as PKCS#8, which genP12 later decodes with PKCS8EncodedKeySpec.
		String key = new String(Base64.encode(pair.getPrivate().getEncoded()));
		mCert.setPrivatekey(key);
		mCert.setStatus(Cert.STATUS_UPLOAD_PKCS10);
		mCert.setUploadstatus(Cert.STATUS_UNUPLOAD_CERT);
		mCert.setCerttype(strCertType);
		mCert.setSignalg(Integer.parseInt(strSignAlg));
		mCert.setContainerid("");
		mCert.setAlgtype(1);
		mCertDao.addCert(mCert, mAccountDao.getLoginAccount().getName());
		return strResult;						
	}
	
	//上传证书申请信息
	final String UploadSM2Pkcs10(String commonName, String requestNumber, String strCertType, String strSignAlg) throws Exception
	{
		String SM2Pkcs10 = "";
		String strUserPIN = "11111111";
		shcaCciStdGenKeyPairRes oGenKeyPair = null;
		// Starts the SDK if it is missing or the last start reported an error; the second check
		// repeats the attempt once if the first one failed.
		if(ShcaCciStd.gSdk == null || ShcaCciStd.errorCode != 0 || ShcaCciStd.errorCode < 0) {
			initShcaCciStdService();
		}
		if(ShcaCciStd.errorCode != 0 || ShcaCciStd.errorCode < 0) {
			initShcaCciStdService();
		}
		if(ShcaCciStd.gSdk != null) {
			// The container is created under a fixed initial PIN; uploadCertStatus later changes
			// that PIN to the password the user chooses.
			oGenKeyPair = ShcaCciStd.gSdk.genSM2KeyPair(strUserPIN);
			if (oGenKeyPair != null && oGenKeyPair.retcode==0) {
				String subjectStr = "" + commonName;
				// The SDK returns the public key as unwrapped Base64, decoded here with Android's
				// Base64 before the PKCS#10 is built.
				byte[] pubKey = android.util.Base64.decode(oGenKeyPair.pubkey, android.util.Base64.NO_WRAP);
				SM2Pkcs10 = ShcaCciStd.gSdk.getSM2PKCS10(subjectStr, pubKey, strUserPIN , oGenKeyPair.containerID); 
			} 
		}

		String strDeviceID = Build.SERIAL;
		String strTimeOut = mContext.getString(MResource.getIdByName(mContext, "string", "WebService_Timeout"));
		String url = mContext.getString(MResource.getIdByName(mContext, "string", "UMSP_Service_UploadPkcs10"));
		Map<String, String> params = new HashMap<String, String>();
		String payload = "requestNumber=" + URLEncoder.encode(requestNumber, "UTF-8") + "" + URLEncoder.encode(SM2Pkcs10, "UTF-8") +"&deviceID=" + URLEncoder.encode(strDeviceID, "UTF-8");
		params.put("requestNumber", requestNumber);			
		params.put("", SM2Pkcs10);
		params.put("deviceID", strDeviceID);
		String strResult = WebClientUtil.getHttpClientPost(url, payload, Integer.parseInt(strTimeOut));
		Cert mCert = new Cert();
		mCert.setEnvsn(requestNumber);
		// No private key is kept in the table; later signing, envelope and PIN operations reach
		// the key through the stored container ID.
		mCert.setPrivatekey("");
		mCert.setStatus(Cert.STATUS_UPLOAD_PKCS10);
		mCert.setUploadstatus(Cert.STATUS_UNUPLOAD_CERT);
		mCert.setCerttype(strCertType);
		mCert.setSignalg(Integer.parseInt(strSignAlg));
		mCert.setAlgtype(1);
		if(oGenKeyPair != null) {
			mCert.setContainerid(oGenKeyPair.containerID);
		}
		else {
			mCert.setContainerid("");
		}
		mCertDao.addCert(mCert, mAccountDao.getLoginAccount().getName());
		return strResult;						
	}
	
	//下载证书
	final String DownloadCert(String requestNumber) throws Exception
	{
		String strTimeOut = mContext.getString(MResource.getIdByName(mContext, "string", "WebService_Timeout"));
		String url = mContext.getString(MResource.getIdByName(mContext, "string", "UMSP_Service_DownloadCert"));
		Map<String, String> params = new HashMap<String, String>();
		String upPkcs10Result = "";
		params.put("requestNumber", requestNumber);			
		String payload = "requestNumber=" + URLEncoder.encode(requestNumber, "UTF-8");
		upPkcs10Result = WebClientUtil.getHttpClientPost(url, payload, Integer.parseInt(strTimeOut));
		return upPkcs10Result;						
	}
	
	//保存证书
	final void saveCert(final String requestNumber, final DownloadCertResponse fDcResponse, final String strCertType, String reserved1) {
		// Only an empty caller-supplied password opens the dialog; any other value is used
		// directly in the else branch.
		if ("".equals(reserved1)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setIcon(MResource.getIdByName(mContext, "drawable", "alert"));
			builder.setTitle("");
			builder.setCancelable(false);
			LayoutInflater inflater = LayoutInflater.from(mContext);
			View view = inflater.inflate(MResource.getIdByName(mContext, "layout", "set_prikey_pwd"), null);
			builder.setView(view);
			final EditText prikeyPasswordView = (EditText) view.findViewById(MResource.getIdByName(mContext, "", "et_prikey_password"));
			final EditText prikeyPassword2View = (EditText) view.findViewById(MResource.getIdByName(mContext, "", "et_prikey_password2"));
			//设置EditText文本为空
			prikeyPassword2View.setText("");
			prikeyPasswordView.setText("");
			//设置EditText获取焦点
			prikeyPasswordView.requestFocus();
			prikeyPasswordView.setFocusable(true);
			prikeyPasswordView.setFocusableInTouchMode(true);	
			builder.setPositiveButton("",
					new DialogInterface.OnClickListener() {                                                         
						public void onClick(DialogInterface dialog, int which) {											
					        try {
								Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing" );
								field.setAccessible(true);
								// 将mShowing变量设为false，使点击按钮后对话框不关闭
								field.set(dialog, false );										
					        } catch (Exception ex) {
					        		ex.printStackTrace();
					        }
					        try {
								String strPrikeyPassword = prikeyPasswordView.getText().toString().trim();
								String strPrikeyPassword2 = prikeyPassword2View.getText().toString().trim();
								// isPasswordValid accepts 6 to 16 characters after trimming, so
								// "abc12" is refused and "abc123" passes. Each early return leaves
								// the dialog open, because mShowing is still false.
								if (TextUtils.isEmpty(strPrikeyPassword) || !isPasswordValid(strPrikeyPassword)) {
									Toast.makeText(mContext,"无效的证书密码",Toast.LENGTH_SHORT).show();
									return;
								}
								if (TextUtils.isEmpty(strPrikeyPassword2) || !isPasswordValid(strPrikeyPassword2)) {
									Toast.makeText(mContext,"无效的重复证书密码",Toast.LENGTH_SHORT).show();
									return;
								}
								if(!(strPrikeyPassword.equals(strPrikeyPassword2))) {
									Toast.makeText(mContext,"两次输入的证书密码不一致",Toast.LENGTH_SHORT).show();
									return;
								}	
								try {
									Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing" );
									field.setAccessible(true);
									// 将mShowing变量恢复为true，使对话框可以关闭
									field.set(dialog, true );										
						        } catch (Exception ex) {
						        		ex.printStackTrace();
						        }
								// uploadCertStatus runs with the dialog still visible and is
								// dismissed by the line after this try.
								uploadCertStatus(requestNumber, fDcResponse, strPrikeyPassword, strCertType);
							} catch (Exception ex) {
								Toast.makeText(mContext,"",Toast.LENGTH_SHORT).show();
								closeProgDlg();
								answerFailure(ex);
							}			
							dialog.dismiss();									                
						}                                                           
					});
			// The dialog cannot be cancelled, so the only way out is the positive button with
			// valid matching passwords or an exception.
			builder.show();
		} else {
			try {
				// With a password given by the caller no dialog is shown and the same storage step
				// runs at once.
				uploadCertStatus(requestNumber, fDcResponse, reserved1, strCertType);
			} catch (Exception ex) {
				closeProgDlg();
				answerFailure(ex);
			}
		}
	}	
	
	// Answers the waiting caller with the download or application failure code and the message,
	// wakes it and finishes the screen.
	private void answerFailure(Exception e) {
		JSONObject json1 = new JSONObject();
		json1.put("returnCode", m_bDownloadCert ? 10032 : 10024);
		json1.put("returnMsg", "" + e.getMessage());
		Result.setPayResult(json1.toString());
		// notify wakes only one thread waiting on UniTrust.sLock, and it must be called while
		// holding that monitor, hence the synchronized block.
		synchronized(UniTrust.sLock) {
			try {
				UniTrust.sLock.notify();
			} catch (Exception ignore) {}
		}
		mActivity.finish();
	}

	/**
	 * Must be called on the main thread, since it shows a progress dialog and a Toast. It writes
	 * the downloaded certificate into the row created at PKCS#10 upload, then confirms receipt on
	 * a worker thread and publishes the final JSON.
	 */
	private void uploadCertStatus(final String requestNumber, final DownloadCertResponse fDcResponse, String strPassword, String strCertType) throws Exception {
		showProgDlg("");
		String userCert = fDcResponse.getUserCert();
		String certChain = fDcResponse.getCertChain();
		String encCert = fDcResponse.getEncCert();
		String encKey = fDcResponse.getEncKey();
		// The row must exist under the current login account; a null here throws, and saveCert's
		// catch reports it.
		Cert cert = mCertDao.getCertByEnvsn(requestNumber, mAccountDao.getLoginAccount().getName());						
		cert.setStatus(Cert.STATUS_DOWNLOAD_CERT);							
		cert.setCertificate(userCert);							
		cert.setCertchain(certChain);
		// Validity bounds come from getCertDetail items 11 and 12 of the user certificate, and an
		// empty string is stored if parsing fails.
		cert.setNotbeforetime(getCertNotbeforetime(userCert));
		cert.setValidtime(getCertValidtime(userCert));
		// RSA path: the serial number goes into certsn and the plain private key is swapped for a
		// PKCS#12 keystore protected by the chosen password.
		if("个人移动证书_ALDEREL".equals(strCertType)) {
			byte [] bCert = Base64.decode(userCert);   
			javasafeengine jse = new javasafeengine();    				
			X509Certificate ourCertificate = (X509Certificate)jse.getCertFromBuffer(bCert);
			// toByteArray keeps a leading sign byte for serials with the top bit set, so serial
			// 0x80 is stored as "0080" rather than "80".
			String strUserCertSN = new String(Hex.encode(ourCertificate.getSerialNumber().toByteArray()));
			cert.setCertsn(strUserCertSN);
			// genP12 must run before the private key is blanked, because it reads the plain PKCS#8
			// key from this same row.
			String strP12 = genP12(cert.getPrivatekey(), strPassword, userCert, certChain);
			cert.setKeystore(strP12);
			cert.setPrivatekey("");
		}
		else if ("个人移动证书_ALDEREL_SM2".equals(strCertType)) {
			// Missing encryption parts become empty strings, which decides below between storing a
			// double certificate and storing the signature certificate alone.
			if(encCert == null) {encCert="";}
			if(encKey == null) {encKey="";}
			cert.setKeystore("");
			cert.setEnccertificate(encCert);							
			cert.setEnckeystore(encKey);							
			cert.setCertsn(getCertSN(userCert));
			String strUserPIN = "11111111";
			if(ShcaCciStd.gSdk == null || ShcaCciStd.errorCode != 0 || ShcaCciStd.errorCode < 0) {
				initShcaCciStdService();
			}
			int nRet = -1;
			// With an encryption certificate present, the signature and encryption certificates
			// and the encryption key go into the container together; otherwise only the signature
			// certificate is saved.
			if(!"".equals(encCert)) {
				nRet = ShcaCciStd.gSdk.saveSM2DoubleCert(cert.getContainerid(), strUserPIN, userCert, encCert, encKey);
			}
			else {
				nRet = ShcaCciStd.gSdk.saveSM2SignatureCert(cert.getContainerid(), strUserPIN, userCert);
			}
			// The PIN is changed from the initial value to the user's password only if saving the
			// certificates succeeded.
			if(nRet == 0) {
				nRet = ShcaCciStd.gSdk.changePin(cert.getContainerid(), strUserPIN, strPassword);
			}
			
			if(nRet == 0)
			{
				// A second row with algtype 2 holding the encryption certificate is added only
				// when the lookup by this envsn finds no row.
				if(!"".equals(encCert)) {
					Cert cert_enc = mCertDao.getCertByEnvsn(requestNumber + "", mAccountDao.getLoginAccount().getName());	
					if(cert_enc == null)
					{
						cert_enc = new Cert();
						cert_enc.setEnvsn(requestNumber + "");
						cert_enc.setPrivatekey("");
						cert_enc.setUploadstatus(Cert.STATUS_UNUPLOAD_CERT);
						cert_enc.setCerttype(strCertType);
						cert_enc.setSignalg(cert.getSignalg());
						cert_enc.setAlgtype(2);
						cert_enc.setContainerid(cert.getContainerid());
						cert_enc.setStatus(Cert.STATUS_DOWNLOAD_CERT);							
						cert_enc.setCertificate(encCert);							
						cert_enc.setCertchain(certChain);		
						cert_enc.setNotbeforetime(getCertNotbeforetime(encCert));
						cert_enc.setValidtime(getCertValidtime(encCert));
						cert_enc.setKeystore("");
						cert_enc.setEnccertificate(encCert);							
						cert_enc.setEnckeystore(encKey);							
						cert_enc.setCertsn(getCertSN(encCert));
						mCertDao.addCert(cert_enc, mAccountDao.getLoginAccount().getName());
					}
				}
			}
		}
		// The row is updated, the user is told, and an APPLYCERT log entry is written before the
		// dialog closes; the server confirmation then runs on its own thread.
		mCertDao.updateCert(cert, mAccountDao.getLoginAccount().getName());
		Toast.makeText(mContext,"保存证书成功",Toast.LENGTH_LONG).show();
		saveLog(OperationLog.LOG_TYPE_APPLYCERT, cert.getCertsn(), "", "", "");
		closeProgDlg();

		// The confirmation post is network I/O, which Android forbids on the main thread, so it
		// runs on a new thread and only UI work goes back through this handler.
		final Handler handler = new Handler(mContext.getMainLooper());
		final Thread mThread = new Thread(new Runnable() {      										
			public void run() {
				try{						
					String strSuccessStatus = SetSuccessStatus(requestNumber);													
					JSONObject ItemSuccess = JSONObject.fromObject(strSuccessStatus);
					String rt = ItemSuccess.getString("returnCode");	
					String msg = ItemSuccess.getString("returnMsg");
					// Only returnCode "0" from the success-status call marks the rows uploaded and
					// builds the success result; anything else is thrown into the catch below.
					if (rt.equals("0")) {
						Cert cert = mCertDao.getCertByEnvsn(requestNumber, mAccountDao.getLoginAccount().getName());	
						if(cert != null)
						{
							cert.setUploadstatus(Cert.STATUS_UPLOAD_CERT);
							mCertDao.updateCert(cert, mAccountDao.getLoginAccount().getName());
						}
						if("个人移动证书_ALDEREL_SM2".equals(strCertType)) {
							Cert cert_enc = mCertDao.getCertByEnvsn(requestNumber + "", mAccountDao.getLoginAccount().getName());	
							if(cert_enc != null)
							{
								cert_enc.setUploadstatus(Cert.STATUS_UPLOAD_CERT);
								mCertDao.updateCert(cert_enc, mAccountDao.getLoginAccount().getName());
							}
							cert = mCertDao.getCertByEnvsn(requestNumber, mAccountDao.getLoginAccount().getName());
						}
						if (!"".equals(cert.getId())) {
							// Nulling the shared SDK instance forces the next SM2 operation to
							// start it afresh through initShcaCciStdService.
							if(ShcaCciStd.gSdk != null) {
								ShcaCciStd.gSdk = null;										
							}
							// The caller receives the local row ID as text, for example
							// {"returnCode":0,"returnMsg":...,"result":{"certID":"5"}}, and passes
							// it to the ID-based methods.
							Map<String,String> mCertInfo = new HashMap<String, String>();
							mCertInfo.put("certID", cert.getId()+"");
							JSONObject oJsonResult = JSONObject.fromObject(mCertInfo);
					        JSONObject oJsonRet = new JSONObject();
					        if (m_bDownloadCert) {
						        oJsonRet.put("returnCode", 0);
						        oJsonRet.put("returnMsg", "下载证书成功");
					        } else {
						        oJsonRet.put("returnCode", 0);
						        oJsonRet.put("returnMsg", "申请证书成功");
					        }
					        oJsonRet.put("result", oJsonResult);
					        Result.setPayResult(oJsonRet.toString());
			    			synchronized(UniTrust.sLock) {
								try {
									UniTrust.sLock.notify();
								} catch (Exception e) {
								}
			    			}
			    			mActivity.finish();
						}
						else {
					        JSONObject oJsonRet = new JSONObject();
					        if (m_bDownloadCert) {
						        oJsonRet.put("returnCode", 10032);
						        oJsonRet.put("returnMsg", "下载证书失败");
					        } else {
						        oJsonRet.put("returnCode", 10024);
						        oJsonRet.put("returnMsg", "");
					        }
				        	Result.setPayResult(oJsonRet.toString());
					        synchronized(UniTrust.sLock) {
								try {
									UniTrust.sLock.notify();
								} catch (Exception e) {
								}
			    			}
			    			mActivity.finish();
						}
					} else {
				    	throw new Exception(msg);
					}
				} catch (Exception e) {
					handler.post(new Runnable() {
						public void run() {
							closeProgDlg();
						}
					});
					answerFailure(e);
				}
			}
		});
		mThread.start();
	}
	
	/**
	 * Tells the service that the certificate for requestNumber has been received and describes the
	 * client OS. It returns the raw JSON for the caller to parse.
	 */
	private String SetSuccessStatus(String requestNumber) throws Exception
	{
		String strTimeOut = mContext.getString(MResource.getIdByName(mContext, "string", "WebService_Timeout"));
		String url = mContext.getString(MResource.getIdByName(mContext, "string", "UMSP_Service_SetSuccessStatus"));
		Map<String, String> params = new HashMap<String, String>();
		String strResult = "";
		// clientOSType and media are sent as the literal "1", and clientOSDesc comes from
		// getOSInfo.
		String payload = "requestNumber=" + URLEncoder.encode(requestNumber, "UTF-8") + "&clientOSType=" + URLEncoder.encode("1", "UTF-8") + "&clientOSDesc=" + URLEncoder.encode(getOSInfo(), "UTF-8") +  "&media=" + URLEncoder.encode("1", "UTF-8") ;
		params.put("requestNumber", requestNumber);
		params.put("clientOSType", "1");
		params.put("clientOSDesc", getOSInfo());
		params.put("media", "1");
		strResult = WebClientUtil.getHttpClientPost(url, payload, Integer.parseInt(strTimeOut));
		return strResult;
	}
	
	/**
	 * Builds a Base64 PKCS#12 keystore from the stored Base64 PKCS#8 RSA key, the Base64 user
	 * certificate and the Base64 PKCS#7 chain, with the password protecting both the key entry and
	 * the store.
	 */
	private String genP12(String strPrivateKey, String strPassword, String strUserCert, String strCertChain) throws Exception 
	{
		CertificateFactory cf = CertificateFactory.getInstance("");		    		
		Certificate rootca = cf.generateCertificate(new ByteArrayInputStream(Base64.decode(strUserCert)));
		KeyStore ks = KeyStore.getInstance("PKCS12");						    		
		// load(null, null) initialises an empty keystore, which must happen before any entry is
		// set.
		ks.load(null, null);
		// The chain is parsed as a PKCS7-encoded CertPath, so certChain must be Base64 of a PKCS#7
		// structure.
		CertPath cp = cf.generateCertPath(new ByteArrayInputStream(Base64.decode(strCertChain)), "PKCS7");
		List<? extends Certificate> l = cp.getCertificates();						    		
		List<Certificate> lc = new ArrayList<Certificate>();
		for (Certificate cert : l) {
			lc.add(cert);
		}
		// The array has one spare slot for the user certificate. A chain [A, B] becomes [A, B,
		// user] and, after the reverse below, [user, B, A], with the end-entity certificate first
		// as setKeyEntry expects.
		Certificate []temp = lc.toArray(new Certificate[lc.size() + 1]);
		temp[lc.size()] = rootca;
		lc = new ArrayList<Certificate>();
		for (Certificate cert : temp) {
			lc.add(cert);
		}
		Collections.reverse(lc);
		Certificate[] cc = lc.toArray(new Certificate[lc.size()]);
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		RSAPrivateKey prik = (RSAPrivateKey)keyFactory
				.generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(strPrivateKey)));
		// The entry is given the same password that protects the store, so the password chosen in
		// saveCert is the one changeCertPwd, deleteCert and decryptDate must later supply.
		ks.setKeyEntry("", prik, strPassword.toCharArray(), cc);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ks.store(bos, strPassword.toCharArray());
		String strResult = new String(Base64.encode(bos.toByteArray()));
		bos.close();
		return strResult;
	}
	
	/**
	 * Appends an operation log row for the logged-in account, timestamped in local time, with
	 * signalg 1 and isupload 0.
	 */
	private void saveLog(int type, String strCertSn, String message, String invoker, String sign) {	
		OperationLog oOperationLog = new OperationLog();
		oOperationLog.setType(type);
		oOperationLog.setCertsn(strCertSn);
		oOperationLog.setMessage(message);
		oOperationLog.setSign(sign);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		final Date today = new Date();
		oOperationLog.setCreatetime(sdf.format(today));
		oOperationLog.setInvoker(invoker);
		oOperationLog.setSignalg(1);
		oOperationLog.setIsupload(0);
		oOperationLog.setInvokerid("");
		mLogDao.addLog(oOperationLog, mAccountDao.getLoginAccount().getName());
	}
	
	//人脸识别申请证书
	public void applyCertByFace(String strUserTokenID,String reserved1,String strCertType,String recognizeLevel,String idNo,String validity,
								String certPassWd,String reserved2,String loginAccount,String loginId,String saveHead,
								String saveIdcard,String type,String api_key,String api_secret,Boolean isDebug) throws Exception {		
		String strUserTokenID64 = new String(Base64.decode(strUserTokenID));
		 if(!checkUserTokenIDValid(strUserTokenID64)) {
			 throw new Exception("登录令牌非法,无法操作");
		 }
		 // The decoded token has already passed the "&" check, so this substring always finds the
		 // account name.
		 String strAccname = strUserTokenID64.substring(0, strUserTokenID64.indexOf("&"));
		 if(!checkAppLicence()) {
			 throw new Exception("应用授权许可码非法或已过期，请联系商务重新申请");
		 }

		Intent intent;
		// Status values 2, 3 and 4 take the first branch, which looks at the stored ID-photo copy;
		// every other status uses recognizeLevel alone.
		if (mAccountDao.getLoginAccount().getStatus() == 2 || mAccountDao.getLoginAccount().getStatus() == 3 || mAccountDao.getLoginAccount().getStatus() == 4) {
            // Both an empty and a null ID photo fall to the else branch, because "".equals(null)
            // is false and the null check then fails.
            if (!"".equals(mAccountDao.getLoginAccount().getCopyIDPhoto()) && mAccountDao.getLoginAccount().getCopyIDPhoto() != null) {
            	intent = new Intent(mContext, AuthActivity.class);
    			Bundle bundle = new Bundle();
    			bundle.putString("account",strAccname);
			    bundle.putString("certtype",strCertType);
			    bundle.putString("validity",validity);
    			bundle.putString("certpwd",certPassWd);
    			bundle.putString("bgcolor",saveHead);
    			bundle.putString("textcolor",saveIdcard);
    			bundle.putString("personNameEditFlag",type);
    			bundle.putString("personIDEditFlag",api_key);
    			bundle.putString("personIDDisplayFlag",api_secret);
    			bundle.putBoolean("isDebug", isDebug);
    			// In debug mode the caller's loginAccount and loginId are passed on. Otherwise the
    			// stored identity name and code are used, and each is left out if empty.
    			if (isDebug) {
        			bundle.putString("loginAccount",loginAccount);
        			bundle.putString("loginId",loginId);
    			} else {
    				if (!"".equals(mAccountDao.getLoginAccount().getIdentityName())) {
            			bundle.putString("loginAccount",mAccountDao.getLoginAccount().getIdentityName());
    				}
    				if (!"".equals(mAccountDao.getLoginAccount().getIdentityCode())) {
        				bundle.putString("loginId",mAccountDao.getLoginAccount().getIdentityCode());
    				}
    			}
    			intent.putExtras(bundle);
            } else {
				// A recognizeLevel of exactly "true" chooses the card-scan screen; any other
				// value, including null, chooses AuthActivity.
				if("true".equals(recognizeLevel)) {
					intent = new Intent(mContext,CardScanActivity.class);	
	    			Bundle bundle = new Bundle();
	    			bundle.putString("",recognizeLevel);
				    bundle.putString("",idNo);
				    bundle.putString("certtype",strCertType);
				    bundle.putString("validity",validity);
	    			bundle.putString("certpwd",certPassWd);
	    			bundle.putString("personNameEditFlag",type);
	    			bundle.putString("personIDEditFlag",api_key);
	    			bundle.putString("personIDDisplayFlag",api_secret);
	    			bundle.putBoolean("isDebug",isDebug);
	    			intent.putExtras(bundle);	
				}else {
					intent = new Intent(mContext,AuthActivity.class);
					Bundle bundle = new Bundle();
	    			bundle.putString("account",strAccname);
				    bundle.putString("certtype",strCertType);
				    bundle.putString("validity",validity);
	    			bundle.putString("certpwd",certPassWd);
	    			bundle.putString("bgcolor",saveHead);
	    			bundle.putString("textcolor",saveIdcard);
	    			bundle.putString("personNameEditFlag",type);
	    			bundle.putString("personIDEditFlag",api_key);
	    			bundle.putString("personIDDisplayFlag",api_secret);
	    			bundle.putBoolean("isDebug", isDebug);
	    			if (isDebug) {
	        			bundle.putString("loginAccount",loginAccount);
	        			bundle.putString("loginId",loginId);
	    			} else {
	    				if (!"".equals(mAccountDao.getLoginAccount().getIdentityName())) {
	            			bundle.putString("loginAccount",mAccountDao.getLoginAccount().getIdentityName());
	    				}
	    				if (!"".equals(mAccountDao.getLoginAccount().getIdentityCode())) {
	        				bundle.putString("loginId",mAccountDao.getLoginAccount().getIdentityCode());
	    				}
	    			}
	    			intent.putExtras(bundle);
				}
			}
        } else if("true".equals(recognizeLevel)) {
			intent = new Intent(mContext,CardScanActivity.class);	
			Bundle bundle = new Bundle();
			bundle.putString("",recognizeLevel);
			bundle.putString("",idNo);
			bundle.putString("certtype",strCertType);
			bundle.putString("validity",validity);
			bundle.putString("certpwd",certPassWd);
			bundle.putString("personNameEditFlag",type);
			bundle.putString("personIDEditFlag",api_key);
			bundle.putString("personIDDisplayFlag",api_secret);
			bundle.putBoolean("isDebug",isDebug);
			intent.putExtras(bundle);	
        }else {
			intent = new Intent(mContext,AuthActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("account",strAccname);
			bundle.putString("certtype",strCertType);
			bundle.putString("validity",validity);
			bundle.putString("certpwd",certPassWd);
			bundle.putString("bgcolor",saveHead);
			bundle.putString("textcolor",saveIdcard);
			bundle.putString("personNameEditFlag",type);
			bundle.putString("personIDEditFlag",api_key);
			bundle.putString("personIDDisplayFlag",api_secret);
			bundle.putBoolean("isDebug", isDebug);
			// In this branch the caller's values are used whatever the debug flag says, and empty
			// ones are left out of the bundle.
			if (!"".equals(loginAccount)) {
				bundle.putString("loginAccount",loginAccount);
			}
			if (!"".equals(loginId)) {
				bundle.putString("loginId",loginId);
			}
			intent.putExtras(bundle);
		}
		// The new screen is started before this activity finishes, so the flow continues in that
		// activity.
		mActivity.startActivity(intent);
		mActivity.finish();		   		
	}
	
	/**
	 * Changes the password of a stored certificate. It returns "2" when no row has this ID, "1" on
	 * success and an empty string when verification or re-encryption fails.
	 */
	public String changeCertPwd(String strUserTokenID, String strCertID, String strOldPwd, String strNewPwd) throws Exception
	{
		String strAccount = new String(Base64.decode(strUserTokenID));
		if (!checkUserTokenIDValid(strAccount)) {
			throw new Exception("登录令牌非法,无法操作");
		}
		strAccount = strAccount.substring(0, strAccount.indexOf("&"));
		
		// A non-numeric ID makes Integer.parseInt throw to the caller instead of giving one of the
		// string codes.
		Cert cert = mCertDao.getCertByID(Integer.parseInt(strCertID));
		if (cert == null) {
			return "2";
		}	
		
		if(!("个人移动证书_ALDEREL_SM2".equals(cert.getCerttype()))) {
			byte[] _keystore = Base64.decode(cert.getKeystore()); // 证书密钥
			ByteArrayInputStream bais = null;
			bais = new ByteArrayInputStream(_keystore);
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			KeyStore ks;
			try{
				ks = KeyStore.getInstance("PKCS12");
				// Loading with the old password doubles as the password check; a wrong password
				// throws and yields the failure result.
				ks.load(bais, strOldPwd.toCharArray()); 
				ks.store(outStream, strNewPwd.toCharArray());
				// The keystore is written out with the new password and stored in place of the old
				// Base64 text for this account.
				cert.setKeystore(new String(Base64.encode(outStream.toByteArray())));
				mCertDao.updateCert(cert, strAccount);
			} catch (Exception e) {
				return "";
			}	
		}
		else {
			try {
				// SM2 certificates keep their key in the SDK container, so the container PIN is
				// changed and the table row is left as it is.
				if (ShcaCciStd.gSdk == null || ShcaCciStd.errorCode != 0 || ShcaCciStd.errorCode < 0) {
					initShcaCciStdService();
				}
				// changePin is attempted only after the old PIN verifies; any non-zero SDK code
				// gives the failure result.
				int ret = ShcaCciStd.gSdk.verifyUserPin(cert.getContainerid(), strOldPwd);
				if (ret == 0) {
					ret = ShcaCciStd.gSdk.changePin(cert.getContainerid(), strOldPwd, strNewPwd);
				} else {
					return "";
				}

				if(ret != 0) {
					return "";
				} 
			}
			catch(Exception ex) {
				return "";
			}	
		}
		return "1";
	}
	
	/**
	 * Deletes a stored certificate after proving the password. It returns "2" for an unknown ID,
	 * "1" when deleted and an empty string when the password or SDK step fails.
	 */
	public String deleteCert(String strUserTokenID, String strCertID, String strPwd) throws Exception
	{
		String strAccount = new String(Base64.decode(strUserTokenID));
		if (!checkUserTokenIDValid(strAccount)) {
			throw new Exception("登录令牌非法,无法操作");
		}
		strAccount = strAccount.substring(0, strAccount.indexOf("&"));
		
		Cert cert = mCertDao.getCertByID(Integer.parseInt(strCertID));
		if (cert == null) {
			return "2";
		}	
		
		if(!("个人移动证书_ALDEREL_SM2".equals(cert.getCerttype()))) {
			String strPassword = strPwd.toString();
		    // An empty password is refused before the keystore is opened.
		    if (strPassword == null || "".equals(strPassword)) {
				return "";
		    }				        
			byte[] _keystore = Base64.decode(cert.getKeystore()); // 证书密钥
			ByteArrayInputStream bais = null;
			bais = new ByteArrayInputStream(_keystore);
			try {				        	
				KeyStore ks;
				ks = KeyStore.getInstance("PKCS12");
				// The row is deleted only if the keystore opens with the supplied password.
				ks.load(bais, strPassword.toCharArray() );
			} catch (Exception ex) {
	            return "";
			}
			mCertDao.deleteCert(Integer.parseInt(strCertID));
		}
		else {
			try {
				if (ShcaCciStd.gSdk == null || ShcaCciStd.errorCode != 0 || ShcaCciStd.errorCode < 0) {
					initShcaCciStdService();
				}
				int ret = ShcaCciStd.gSdk.verifyUserPin(cert.getContainerid(), strPwd);
				if (ret != 0) {
					return "";
				}
				// The SM2 container is destroyed before any row is removed, so an SDK failure
				// leaves the rows in place.
				ret = ShcaCciStd.gSdk.detroySM2Container(cert.getContainerid());
				if(ret == 0) {
					mCertDao.deleteCert(Integer.parseInt(strCertID));	
					// Also removes a row found under the same envsn for this account, so both rows
					// of an SM2 pair go together.
					Cert cert_enc  = mCertDao.getCertByEnvsn(cert.getEnvsn() + "", strAccount);	
					if(cert_enc != null)
					{
						mCertDao.deleteCert(cert_enc.getId());
					}
					return "1";						     
				}
				else {
					return "";
				} 
			} catch(Exception ex) {
				return "";
			}	
		}
		return "1";
	}
	
	/**
	 * Returns the local IDs of the token account's certificates as one comma-separated string, or
	 * an empty string when none are listed.
	 */
	public String enumCertIDs(String strUserTokenID) throws Exception
	{
		String strAccount = new String(Base64.decode(strUserTokenID));
		if (!checkUserTokenIDValid(strAccount)) {
			throw new Exception("登录令牌非法,无法操作");
		}
		strAccount = strAccount.substring(0, strAccount.indexOf("&"));
		List<Cert> mCertlist = new ArrayList<Cert>();
    	mCertlist = mCertDao.getAllCerts(strAccount);	
		String CertIDs = "";
		for (Cert mCert : mCertlist) {
			if((mCert.getEnvsn().indexOf("") != -1)) {
				continue;
			}
			CertIDs 	+=  mCert.getId()  + ",";
	    }
		if (!"".equals(CertIDs)) {
			// Drops the trailing comma, so "3,7," becomes "3,7".
			CertIDs = CertIDs.substring(0, CertIDs.length()-1);
		}
		return CertIDs;
	}
	/**
	 * Looks up the Base64 certificate text by local row ID without any token or licence check; an
	 * unknown ID gives an empty string.
	 */
	public String getCertByID(String strCertID) throws Exception
	{
		Cert cert = mCertDao.getCertByID(Integer.parseInt(strCertID));
		if (cert == null) {
			return "";
		}	
		return  cert.getCertificate();
	}
	
	//获取证书摘要项
	public String getCertItem(String strCert64, String strCertItemType) throws Exception
	{
		String strRT = "";
		byte [] bCert = Base64.decode(strCert64);   
		if(bCert == null)  {	return "-1"; }
		if(Integer.parseInt(strCertItemType) < 0) { throw new Exception("");}
		strRT = jse.getCertDetail(Integer.parseInt(strCertItemType), bCert);
	    SimpleDateFormat SProvider = new SimpleDateFormat("");
	    SimpleDateFormat SDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    // The time zone is set only on the parser, so the output is formatted in the device's
	    // default zone.
	    SProvider.setTimeZone(TimeZone.getTimeZone("UTC+8"));
	    Date dt_result = new Date();
	    switch(Integer.parseInt(strCertItemType))
	    {
	    case 12:
	    case 11:
	    	dt_result = SProvider.parse(strRT);
	    	strRT = SDate.format(dt_result);
	    	break;
	    default:
	    	break;
	    }
	    
		return strRT;
	}
	
	//获取证书扩展属性
	public String getCertExt(String strCert64, String strOID) throws Exception
	{
		String strRT = "";
		byte [] bCert = Base64.decode(strCert64);   
		if(bCert == null)  {	return "-1"; }
		Certificate cert = jse.getCertFromBuffer(bCert);
		if(cert == null) {return "-1";}
		X509Certificate ourcert = (X509Certificate)cert;
		if (ourcert == null) { return "-1";}
		strRT = jse.getCertExtInfo(strOID, ourcert);
		return strRT;
	}
	
	//证书验证
	public String verifyCert(String strCertID) throws Exception
	{
		Cert cert = mCertDao.getCertByID(Integer.parseInt(strCertID));
		if (cert == null) {
			return "-1";
		}
		if("个人移动证书_ALDEREL".equals(cert.getCerttype())) {
			// For RSA rows PKIUtil.verifyCertificate reports 1 for valid and 0 for revoked, and
			// those are passed through as "1" and "0".
			int nResult = PKIUtil.verifyCertificate(cert.getCertificate(),cert.getCertchain());
	    		if(nResult == 1) { //证书有效
	    			return "1";
	    		}
	    		else if (nResult == 0) { //证书已作废
	    			return "0";
	    		} else { //证书已过期或错误
	    			return "2";
	    		}
		}else if ("个人移动证书_ALDEREL_SM2".equals(cert.getCerttype())){
			if((cert.getEnvsn().indexOf("") != -1)) {
				return "-1";
			}
			int nResult = 0;
    			try {
    				// The SM2 verifier uses the opposite numbering, so 0 is mapped to "1" and 1 to
    				// "0" to give callers one meaning for each code; an exception counts as "2".
    				nResult = PKIUtil.verifySM2Certificate(cert.getCertificate(),cert.getCertchain());
    			} catch (Exception e) {
    				e.printStackTrace();
    				return "2";
    			}

    			if ( nResult == 0) { //证书有效
    				return "1";
    			} else if ( nResult == 1) { //证书作废
    				return "0";
    			} else { //证书已过期或错误
    				return "2";
    			}
		}else {
			// Rows with any other certificate type report "2".
			return "2";
		}
	}
	
	//签名验证
	public String verifySign(String toBeSigned, String isBase64, String signAlg, String strSign, String strCertID) throws Exception
	{
		Cert cert = mCertDao.getCertByID(Integer.parseInt(strCertID));
		if (cert == null) {
			return "-1";
		}

		boolean result;
		try {
			if("个人移动证书_ALDEREL_SM2".equals(cert.getCerttype())) {
	    			result = verifySM2Sign(toBeSigned, strSign, cert.getCertificate(), isBase64);
    			} else {
    				result = verifyRSASign(toBeSigned, strSign, cert.getCertificate(), signAlg, isBase64);
    			}
    		} catch(Exception e) {
    			e.printStackTrace();
    			return "-1";
    		}
    		if(result) {
    			return "0";
    		} else {
    			return "1";
    		}
    	}
	
	/**
	 * Verifies with the named provider through javasafeengine. The certificate text is first tried
	 * as raw bytes, then as Base64 if that parse gives null.
	 */
	private boolean verifyRSASign(String toBeSigned, String strSign, String strCert,String signAlg, String isBase64) throws Exception {
		boolean result;
		javasafeengine jse = new javasafeengine();
		Certificate cert = jse.getCertFromBuffer(strCert.getBytes());
		if(cert == null) {cert = jse.getCertFromBuffer(Base64.decode(strCert));}
		// An isBase64 of "0" means toBeSigned is plain text signed as UTF-8 bytes; any other value
		// means toBeSigned is itself Base64 and is decoded first.
		if("0".equals(isBase64)) {
			result = jse.verifySign(toBeSigned.getBytes("UTF-8"), Base64.decode(strSign), signAlg, cert, "SunRsaSign");
		} else {
			result = jse.verifySign(Base64.decode(toBeSigned), Base64.decode(strSign), signAlg, cert, "SunRsaSign");
		}
		return result;
	}
	
	/**
	 * SM2 verification hands the certificate string to javasafeengine unchanged; a return of 0
	 * means the signature matched.
	 */
	private boolean verifySM2Sign(String toBeSigned,String strSign, String strCert, String isBase64) throws Exception {
		boolean result;
		javasafeengine jse = new javasafeengine();
		int isucc = -1;
		if("0".equals(isBase64)) {
			isucc = jse.verifySM2Signature(strCert, toBeSigned.getBytes("UTF-8"), Base64.decode(strSign));
		} else {
			isucc = jse.verifySM2Signature(strCert, Base64.decode(toBeSigned), Base64.decode(strSign));
		}
		if(isucc == 0) { result = true;} else {result = false;}
		return result;
	}
	
	//数字信封加密
	public String encryptDate(String strPlainData, String strCertID) {
		Cert cert = mCertDao.getCertByID(Integer.parseInt(strCertID));
		String strCipherData = "";
		if (cert == null) {
			return "";
		}
		
		if("个人移动证书_ALDEREL".equals(cert.getCerttype())) {
			try {
				strCipherData = PKIUtil.envelopeEncrypt(strPlainData, cert.getCertificate());									
		     } catch (Exception e) {
		    	 String EX = e.getMessage();
		     }
		}else if ("个人移动证书_ALDEREL_SM2".equals(cert.getCerttype())) {
			try 
	    		{
				if (ShcaCciStd.gSdk == null || ShcaCciStd.errorCode != 0 || ShcaCciStd.errorCode < 0) {
					initShcaCciStdService();
				}

	    			// SM2 envelopes use the stored encryption certificate, and getBytes() uses the
	    			// platform charset, which on Android is UTF-8 and matches the decoding in
	    			// decryptDate.
	    			byte[] bret = ShcaCciStd.gSdk.doEncSM2Enveloper(strPlainData.getBytes(),cert.getEnccertificate());
	    			strCipherData = new String(Base64.encode(bret));
			} catch (Exception e) {
				String EX = e.getMessage();
			}
		}
		 return strCipherData;
	}
	
	//数字信封解密
	public String decryptDate(String strDigitalEnvelopData, String strCertID, String strPwd) {
		Cert cert = mCertDao.getCertByID(Integer.parseInt(strCertID));
		String strPlainData = "";
		if (cert == null) {
			return "";
		}
		
		if("个人移动证书_ALDEREL".equals(cert.getCerttype())) {
			String strPassword = strPwd.toString();
			if (strPassword == null || "".equals(strPassword)) {
				return "";
			}
			byte[] _keystore = Base64.decode(cert.getKeystore()); // 证书密钥
			ByteArrayInputStream bais = null;
			bais = new ByteArrayInputStream(_keystore);
			try {
				KeyStore ks;
				ks = KeyStore.getInstance("PKCS12");
				// Opening the keystore with the password is only a check here; the decryption
				// below reads the keystore text again with the same password.
				ks.load(bais, strPassword.toCharArray() );
		    } catch (Exception ex) {
		        return "";
		    }
			try {
				strPlainData = PKIUtil.envelopeDecrypt(strDigitalEnvelopData,cert.getKeystore(), strPwd);//打开数字信封							
			} catch (Exception ex) {
			}				    					
		}else if ("个人移动证书_ALDEREL_SM2".equals(cert.getCerttype()))		{
			try {
				if (ShcaCciStd.gSdk == null || ShcaCciStd.errorCode != 0 || ShcaCciStd.errorCode < 0) {
					initShcaCciStdService();
				}
				String strPassword = strPwd.toString();
				// The SM2 container PIN must verify before decryption is attempted.
				int nRetCode = ShcaCciStd.gSdk.verifyUserPin(cert.getContainerid(), strPassword);
				if(nRetCode != 0) {
					return "";
				}
				byte []bplaindata = null;
				bplaindata = ShcaCciStd.gSdk.doDecSM2Enveloper(cert.getContainerid(), strPassword, Base64.decode(strDigitalEnvelopData));
				// The plaintext bytes are decoded as UTF-8, matching how encryptDate encodes them
				// on Android.
				strPlainData = new String(bplaindata,"UTF-8");
			} catch (Exception ex) {
			}		
		}
		 return strPlainData;
	}
	
	/*人脸识别校验
	 * strCopyIDPhoto：身份证照片
	 */
	public void faceAuth(String recognizeLevel,String idNo, String strCopyIDPhoto, String type,String api_key, String pass_face_threshold) throws Exception{						   		
		if(!checkAppLicence()) {
			 throw new Exception("应用授权许可码非法或已过期，请联系商务重新申请");
		}	
		// The photo goes into a static field of CardScanActivity rather than into the extras, and
		// is set before either screen starts.
		CardScanActivity.strCopyIDPhoto = strCopyIDPhoto;	
		Intent intent;
		if("true".equals(recognizeLevel)) {
			intent = new Intent(mContext,CardScanActivity.class);	
			Bundle bundle = new Bundle();
			bundle.putString("",recognizeLevel);
			bundle.putString("",idNo);
			bundle.putString("isFaceAuth", "");					
			bundle.putString("loginAccount",type);
			bundle.putString("loginId",api_key);
			bundle.putString("authFlag", pass_face_threshold);	
			intent.putExtras(bundle);			
		}else {
			intent = new Intent(mContext,AuthActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("isFaceAuth", "");					
			bundle.putString("loginAccount",type);
			bundle.putString("loginId",api_key);
			bundle.putString("authFlag",pass_face_threshold);	
			intent.putExtras(bundle);
		}
		mActivity.startActivity(intent);
		mActivity.finish();		   		
	}
	
	/**
	 * Fetches the logged-in user's personal info, fills the m_Act* fields and returns the status,
	 * with 1 as the fallback. Callers run it before building an Account because that constructor
	 * reads these fields.
	 */
	private int getPersonalInfo() {
		int status = 1;													
		String strTimeOut = "";
		String url = "";
		try {					        															
			strTimeOut = mContext.getString(MResource.getIdByName(mContext, "string", "WebService_Timeout"));
			url = mContext.getString(MResource.getIdByName(mContext, "string", "UMSP_Service_GetPersonalInfo"));
			Map<String, String> params = new HashMap<String, String>();
			String content;		    			
			String payload = "";		    			
			try {
				// If the post itself fails, the method returns 1 and leaves the m_Act* fields and
				// m_ActType as they were, including any type set by the caller.
				content = WebClientUtil.getHttpClientPost(url, payload,Integer.parseInt(strTimeOut));
			} catch (Exception e1)
			{	
				return status;								      					        		
			}
			JSONObject json = JSONObject.fromObject(content);
			String strCCode = json.getString("returnCode");
			String strCMsg = json.getString("returnMsg");
			if ("0".equals(strCCode)) {
				JSONObject presult = JSONObject.fromObject(json.getString("result"));
				// json-lib's getString throws on a missing key and parseInt throws on non-numeric
				// text; both land in the catch, which resets the fields and returns 1.
				status = Integer.parseInt(presult.getString("status"));
				if(presult.getString("name") != null) {
					m_ActName = presult.getString("name");
				} else {
					m_ActName = "";
				}
				if(presult.getString("identityCode") != null) {
					m_ActIdentityCode = presult.getString("identityCode");
				} else {
					m_ActIdentityCode = "";
				}
				if(presult.getString("copyIDPhoto") != null) {
					m_ActCopyIDPhoto = presult.getString("copyIDPhoto");
				} else {
					m_ActCopyIDPhoto = "";
				}
				if(presult.getString("orgName") != null) {
					m_OrgName = presult.getString("orgName");
				} else {
					m_OrgName = "";
				}
				m_ActType = Integer.parseInt(presult.getString("type"));
				return status;								    		        		        	
			} else {
				m_ActName = "";
				m_ActIdentityCode = "";
				m_ActCopyIDPhoto = "";
				m_ActType = 1;
				throw new Exception(strCMsg);
			}								        	        	
		} catch (Exception e) {
			m_ActName = "";
			m_ActIdentityCode = "";
			m_ActCopyIDPhoto = "";
			m_ActType = 1;
			return 1;
		}

	}
	
	/**
	 * Same job as getPersonalInfo for the Ex endpoint, mapping the reply through JsonUtil into
	 * GetPersonalInfo. A non-success result returns the fallback status without throwing.
	 */
	private int getPersonalInfoEx() {
		int status = 1;													
		String strTimeOut = "";
		String url = "";
		try {					        															
			strTimeOut = mContext.getString(MResource.getIdByName(mContext, "string", "WebService_Timeout"));
			url = mContext.getString(MResource.getIdByName(mContext, "string", "UMSP_Service_GetPersonalInfoEx"));
			Map<String, String> params = new HashMap<String, String>();
			String content;		    			
			String payload = "";		    			
			try {
				content = WebClientUtil.getHttpClientPost(url, payload,Integer.parseInt(strTimeOut));
			} catch (Exception e1)
			{	
				return status;								      					        		
			}
			GetPersonalInfo json = JsonUtil.parseJson(content, GetPersonalInfo.class);
			String strCCode = json.getResult();
			String strCMsg = json.getReturn();
			if (strCCode.equals("0")) {
				status = json.getStatus();
				if(json.getName() != null) {
					m_ActName = json.getName();
				} else {
					m_ActName = "";
				}
				if(json.getIdentityCode() != null) {
					m_ActIdentityCode = json.getIdentityCode();
				} else {
					m_ActIdentityCode = "";
				}
				if(json.getCopyIDPhoto() != null) {
					m_ActCopyIDPhoto = json.getCopyIDPhoto();
				} else {
					m_ActCopyIDPhoto = "";
				}
				if(json.getOrgName() != null) {
					m_OrgName = json.getOrgName();
				} else {
					m_OrgName = "";
				}
				m_ActType = json.getType();
				return status;								    		        		        	
			} else {
				m_ActName = "";
				m_ActIdentityCode = "";
				m_ActCopyIDPhoto = "";
				m_ActType = 1;
				return status;								    		
			}								        	        	
		} catch (Exception e) {
			m_ActName = "";
			m_ActIdentityCode = "";
			m_ActCopyIDPhoto = "";
			m_ActType = 1;
			return 1;
		}

	}
	
	/**
	 * Downloads the app list, adds apps not yet stored locally, and saves every app ID in
	 * preferences joined by hyphens. A non-"0" returnCode or any parse error throws.
	 */
	private void getAllAppInfos() throws Exception
	{
		List<AppInfo> appInfos = null;	
		String strAllAppID = "";
	    SharedPreferences.Editor editor = sharedPrefs.edit();		
		try {
			String strTimeOut = mContext.getString(MResource.getIdByName(mContext, "string", "WebService_Timeout"));
			String url = mContext.getString(MResource.getIdByName(mContext, "string", "UMSP_Service_GetAllAppInfos"));
			Map<String, String> params = new HashMap<String, String>();
			String content = WebClientUtil.getHttpClientPost(url, "", Integer.parseInt(strTimeOut));
			JSONObject json = JSONObject.fromObject(content);
			String strCCode = json.getString("returnCode");
			String strCMsg = json.getString("returnMsg");
			if (!"0".equals(strCCode)) {
		        throw new Exception(strCMsg);
		     }
		     JSONArray jsonArray = JSONArray.fromObject(json.getString("result"));
		     appInfos = new ArrayList<AppInfo>();
		     // Each array element must carry appID, name and a numeric visibility, and a missing
		     // key makes getString throw.
		     for(int i = 0; i < jsonArray.size(); i++) {
		    	 	AppInfo appInfo =  new AppInfo();
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					appInfo.setAppID(jsonObject.getString("appID"));
					appInfo.setName(jsonObject.getString("name"));
					int visibility = Integer.parseInt(jsonObject.getString("visibility"));
					appInfo.setVisibility(visibility);
					if( jsonObject.getString("description") != null) {
						appInfo.setDescription(jsonObject.getString("description"));
					} else {
						appInfo.setDescription("");
					}
					
					if( jsonObject.getString("contactPerson") != null) {
						appInfo.setContactPerson(jsonObject.getString("contactPerson"));
					} else {
						appInfo.setContactPerson("");
					}
					
					if( jsonObject.getString("contactPhone") != null) {
						appInfo.setContactPhone(jsonObject.getString("contactPhone"));
					} else {
						appInfo.setContactPhone("");
					}
					
					if( jsonObject.getString("contactEmail") != null) {
						appInfo.setContactEmail(jsonObject.getString("contactEmail"));
					} else {
						appInfo.setContactEmail("");
					}
					
					if( jsonObject.getString("assignTime") != null) {
						appInfo.setAssignTime(jsonObject.getString("assignTime"));
					} else {
						appInfo.setAssignTime("");
					}
					appInfos.add(appInfo);
		     }
		} catch (Exception e) {
			e.printStackTrace();	
			throw new Exception(e.getMessage());
		}
		for (AppInfo appInfo : appInfos) {
			// Hyphens are removed from app IDs before lookup and storage, which is also why "-"
			// can be the separator in the preference value: IDs "a-b" and "c" become "ab-c".
			AppInfoEx mAppInfoEx = mAppInfoDao.getAppInfoByAppID(appInfo.getAppID().replace("-", ""));
			if(mAppInfoEx == null) {
				mAppInfoEx =  new AppInfoEx();
				mAppInfoEx.setAppidinfo(appInfo.getAppID().replace("-", ""));	
				mAppInfoEx.setName(appInfo.getName());
				
				if( appInfo.getAssignTime() != null) {
					mAppInfoEx.setAssigntime(appInfo.getAssignTime());
				} else {
					mAppInfoEx.setAssigntime("");
				}
				
				if( appInfo.getContactEmail() != null) {
					mAppInfoEx.setContactemail(appInfo.getContactEmail());
				} else {
					mAppInfoEx.setContactemail("");
				}
				
				if( appInfo.getContactPerson() != null) {
					mAppInfoEx.setContactperson(appInfo.getContactPerson());
				} else {
					mAppInfoEx.setContactperson("");
				}
				
				if( appInfo.getContactPhone() != null) {
					mAppInfoEx.setContactphone(appInfo.getContactPhone());
				} else {
					mAppInfoEx.setContactphone("");
				}
				
				if( appInfo.getDescription() != null) {
					mAppInfoEx.setDescription(appInfo.getDescription());
				} else {
					mAppInfoEx.setDescription("");
				}
				
				mAppInfoDao.addAPPInfo(mAppInfoEx);
			}
			// Every app in the reply is added to the list, including those already stored, so the
			// preference reflects the latest reply.
			strAllAppID += appInfo.getAppID().replace("-", "")  + "-" ;
		}
		if(!"".equals(strAllAppID)) {
			// Strips the final separator; the preference is not written at all when the reply
			// lists no apps.
			strAllAppID = strAllAppID.substring(0, strAllAppID.length()-1);
			editor.putString("ALDEREL_SETTINGS_ALL_APP_INFO", strAllAppID);					
		    editor.commit();		
		}
	}
	
	/**
	 * Ex variant of getAllAppInfos. It does not check the result code, tolerates a null list, and
	 * adds only newly inserted IDs to the preference, so a reply with only known apps leaves the
	 * preference unchanged.
	 */
	private void getAllAppInfosEx() throws Exception
	{
		List<AppInfo> appInfos = null;
		String strAllAppID = "";
	    SharedPreferences.Editor editor = sharedPrefs.edit();		
		try {
			String strTimeOut = mContext.getString(MResource.getIdByName(mContext, "string", "WebService_Timeout"));
			String url = mContext.getString(MResource.getIdByName(mContext, "string", "UMSP_Service_GetAllAppInfosEx"));
			Map<String, String> params = new HashMap<String, String>();
			String content = WebClientUtil.getHttpClientPost(url, "", Integer.parseInt(strTimeOut));
			GetAppInfoListResponse json = JsonUtil.parseJson(content, GetAppInfoListResponse.class);
			String strCCode = json.getResult();
			String strCMsg = json.getReturn();
			appInfos = json.getAppInfoList();
		} catch (Exception e) {
			e.printStackTrace();	
			throw new Exception(e.getMessage());
		}

		if(appInfos != null) {
			for (AppInfo appInfo : appInfos) {
				AppInfoEx mAppInfoEx = mAppInfoDao.getAppInfoByAppID(appInfo.getAppID().replace("-", ""));
				if(mAppInfoEx == null) {
					mAppInfoEx =  new AppInfoEx();
					mAppInfoEx.setAppidinfo(appInfo.getAppID().replace("-", ""));	
					mAppInfoEx.setName(appInfo.getName());
					
					if( appInfo.getAssignTime() != null) {
						mAppInfoEx.setAssigntime(appInfo.getAssignTime());
					} else {
						mAppInfoEx.setAssigntime("");
					}
					
					if( appInfo.getContactEmail() != null) {
						mAppInfoEx.setContactemail(appInfo.getContactEmail());
					} else {
						mAppInfoEx.setContactemail("");
					}
					
					if( appInfo.getContactPerson() != null) {
						mAppInfoEx.setContactperson(appInfo.getContactPerson());
					} else {
						mAppInfoEx.setContactperson("");
					}
					
					if( appInfo.getContactPhone() != null) {
						mAppInfoEx.setContactphone(appInfo.getContactPhone());
					} else {
						mAppInfoEx.setContactphone("");
					}
					
					if( appInfo.getDescription() != null) {
						mAppInfoEx.setDescription(appInfo.getDescription());
					} else {
						mAppInfoEx.setDescription("");
					}
					
					mAppInfoDao.addAPPInfo(mAppInfoEx);
					
					strAllAppID += appInfo.getAppID().replace("-", "")  + "-" ;
				}
			
			}
		}
		if(!"".equals(strAllAppID)) {
			strAllAppID = strAllAppID.substring(0, strAllAppID.length()-1);
			editor.putString("ALDEREL_SETTINGS_ALL_APP_INFO", strAllAppID);					
		    editor.commit();		
		}
	}
	
	/**
	 * Checks the token and licence, then returns the service's list of certificate applications
	 * wrapped as {"certInfos":[...]}. A failed call, a missing result or an empty result throws.
	 */
	public String getCertInfoList(String strUserTokenID) throws Exception
	{
		if(!checkUserTokenIDValid(new String(Base64.decode(strUserTokenID)))) {
			throw new Exception("登录令牌非法,无法操作");
		}
		if(!checkAppLicence()) {
			throw new Exception("应用授权许可码非法或已过期，请联系商务重新申请");
		}
		try {
			String strTimeOut = mContext.getString(MResource.getIdByName(mContext, "string", "WebService_Timeout"));
			String url = mContext.getString(MResource.getIdByName(mContext, "string", "UMSP_Service_GetCertApplyList"));
			Map<String, String> params = new HashMap<String, String>();
			String content = WebClientUtil.getHttpClientPost(url, "", Integer.parseInt(strTimeOut));
			JSONObject json = JSONObject.fromObject(content);
			String strCCode = json.getString("returnCode");
			String strCMsg = json.getString("returnMsg");
			String strCInfoList = "";
			if(!strCCode.equals("0"))
			{		
				throw new Exception(strCMsg);
			}
			JSONArray jsonArray = null;
			JSONObject presult = new JSONObject();
			// A reply without a result key leaves the array null, which falls through to the "no
			// data" exception.
			if (json.containsKey("result")) {
				jsonArray = JSONArray.fromObject(json.getString("result"));
			}
			if (jsonArray != null && jsonArray.size() > 0) {
			    presult.put("certInfos", jsonArray);
			} else {
				throw new Exception("下载列表无数据");
			}
    		strCInfoList = presult.toString();
			return strCInfoList;	
		} catch (Exception e) {
			e.printStackTrace();	
			throw new Exception(e.getMessage());
		}
	}
	
	//批量下载
	public String downloadCertByList(String strUserTokenID, String certListID, String strCertType, String reserved0, String reserved1, String reserved2) throws Exception
	{						  		
		String strUserTokenID64 = new String(Base64.decode(strUserTokenID));
		 if(!checkUserTokenIDValid(strUserTokenID64)) {
			 throw new Exception("登录令牌非法,无法操作");
		 }
		 strUserTokenID64.substring(0, strUserTokenID64.indexOf("&"));
		 if(!checkAppLicence()) {
			 throw new Exception("应用授权许可码非法或已过期，请联系商务重新申请");
		 }
		 Handler handler = new Handler(mContext.getMainLooper());  
		 Thread mThread = new Thread() {
			 public void run() {								 
				try {
					String reqpkcs10;
					String strTimeOut = mContext.getString(MResource.getIdByName(mContext, "string", "WebService_Timeout"));
					// Only the exact RSA profile name gets a local RSA key; every other value,
					// including an unknown profile, takes the SM2 path.
					if("个人移动证书_ALDEREL".equals(strCertType)) {
						reqpkcs10 = UploadPkcs10("", certListID, "个人移动证书_ALDEREL", "1");
					} else {
						reqpkcs10 = UploadSM2Pkcs10("", certListID, "个人移动证书_ALDEREL_SM2", "2");
					}
					JSONObject upPkcs10Json = JSONObject.fromObject(reqpkcs10);
					String upPkcs10Rt = upPkcs10Json.getString("returnCode");
					String upPkcs10Msg = upPkcs10Json.getString("returnMsg");
					if ("0".equals(upPkcs10Rt)) {
						// The same wait as in applyCert: twice the configured timeout, in
						// milliseconds.
						Thread.sleep(Long.parseLong(strTimeOut) * 2);
					} else {
						throw new Exception(upPkcs10Msg);
					}
					
					// The application status must report returnCode "0" before the download is
					// attempted.
					JSONObject itemQS = JSONObject.fromObject(QueryCertApplyStatus(certListID));
					if(!"0".equals(itemQS.getString("returnCode"))) {
						throw new Exception(itemQS.getString("returnMsg"));
					}
									
					JSONObject itemDown = JSONObject.fromObject(DownloadCert(certListID));
					if(!"0".equals(itemDown.getString("returnCode"))) {
						throw new Exception(itemDown.getString("returnMsg"));
					}
					JSONObject jsonResult = JSONObject.fromObject(itemDown.getString("result"));
					String userCert = jsonResult.getString("userCert");
					// The row is the one UploadPkcs10 or UploadSM2Pkcs10 just created for
					// certListID; only the status, certificate, chain and validity are updated
					// here.
					Cert certDown = mCertDao.getCertByEnvsn(certListID, mAccountDao.getLoginAccount().getName());
					certDown.setStatus(Cert.STATUS_DOWNLOAD_CERT);
					certDown.setCertificate(userCert);
					certDown.setCertchain(jsonResult.getString("certChain"));
					certDown.setNotbeforetime(getCertNotbeforetime(userCert));
					certDown.setValidtime(getCertValidtime(userCert));
					mCertDao.updateCert(certDown, mAccountDao.getLoginAccount().getName());
					// The success-status post runs on this worker thread, and only parsing its
					// reply and marking rows uploaded is moved to the inner thread.
					final String strSuccessStatus = SetSuccessStatus(certListID);
					final Thread mThread = new Thread(new Runnable() {      										
		    			public void run() {
							try{						
								JSONObject itemSuccess = JSONObject.fromObject(strSuccessStatus);
								if ("0".equals(itemSuccess.getString("returnCode"))) {
									Cert cert = mCertDao.getCertByEnvsn(certListID, mAccountDao.getLoginAccount().getName());							
									cert.setUploadstatus(Cert.STATUS_UPLOAD_CERT);
									mCertDao.updateCert(cert, mAccountDao.getLoginAccount().getName());							
									Cert cert_enc  = mCertDao.getCertByEnvsn(certListID + "", mAccountDao.getLoginAccount().getName());	
									if(cert_enc != null)
									{
										cert_enc.setUploadstatus(Cert.STATUS_UPLOAD_CERT);
										mCertDao.updateCert(cert_enc, mAccountDao.getLoginAccount().getName());							
									}							
								}
								else {
									throw new Exception("下载成功后设置证书接收状态失败!");
								}	
							}
							catch (Exception e) {
							}
		    			}
			        });
			        mThread.start();
			        // Success is published as soon as the inner thread starts, without waiting for
			        // it, and any error there is swallowed.
			        JSONObject oJsonRet = new JSONObject();
			        oJsonRet.put("returnCode", 0);
			        oJsonRet.put("returnMsg", "批量下载证书成功");
		        	Result.setPayResult(oJsonRet.toString());
			        synchronized(UniTrust.sLock) {
						try {
							UniTrust.sLock.notify();
						} catch (Exception e) {
						}
			        }
			        mActivity.finish();
			    } catch (Exception e) {
					handler.post(new Runnable() {
						public void run() {
							closeProgDlg();
						}
					});	
			        JSONObject json1 = new JSONObject();
					json1.put("returnCode", 10033);
					json1.put("returnMsg", "" + e.getMessage());
			        Result.setPayResult(json1.toString());
					synchronized(UniTrust.sLock) {
						try {
							UniTrust.sLock.notify();
						} catch (Exception ignore) {}
					}
					mActivity.finish();									
			    }
			}
		};
		mThread.start();
		return "";	                  
	}
	
	//查看列表下载状态
	final String QueryCertApplyStatus(String requestNumber) throws Exception
	{
		String strTimeOut = mContext.getString(MResource.getIdByName(mContext, "string", "WebService_Timeout"));
		String url = mContext.getString(MResource.getIdByName(mContext, "string", "UMSP_Service_QueryCertApplyStatus"));
		Map<String, String> params = new HashMap<String, String>();
		String upPkcs10Result = "";
		params.put("requestNumber", requestNumber);			
		String payload = "requestNumber=" + URLEncoder.encode(requestNumber, "UTF-8");
		upPkcs10Result = WebClientUtil.getHttpClientPost(url, payload, Integer.parseInt(strTimeOut));
		return upPkcs10Result;						
	}
	
	//获取登录验证码
	public String getLoginValidationCode(String mobile, int codeType) throws Exception
	{
		if(!checkAppLicence()) {
			throw new Exception("应用授权许可码非法或已过期，请联系商务重新申请");
		}
		try {
			String strTimeOut = mContext.getString(MResource.getIdByName(mContext, "string", "WebService_Timeout"));
			String url = mContext.getString(MResource.getIdByName(mContext, "string", "UMSP_Service_GetValidationCode"));
			Map<String, String> params = new HashMap<String, String>();
			String content;
			params.put("mobile", mobile);
			params.put("codeType", codeType + "");
			params.put("authKeyID", "");
			try {
				String payload = "mobile=" + URLEncoder.encode(mobile, "UTF-8") + "&codeType=" + URLEncoder.encode(codeType + "", "UTF-8") + "&authKeyID=" + URLEncoder.encode("", "UTF-8");
				content = WebClientUtil.getHttpClientPost(url, payload, Integer.parseInt(strTimeOut));
			} catch (Exception e1) {
				String msg = e1.getMessage();
				if(msg == null) { msg = ""; }
				throw new Exception(msg);
			}
			JSONObject json = JSONObject.fromObject(content);
			String strCCode = json.getString("returnCode");
			String strCMsg = json.getString("returnMsg");
			if ("0".equals(strCCode)) {
				JSONObject presult = JSONObject.fromObject(json.getString("result"));
				String strValidationCode = presult.getString("validationCode");
				return strValidationCode;
			} else {
				throw new Exception(strCMsg);
			}
		} catch (Exception e) {
			throw new Exception(e.getMessage());
		}
	}
	
	//验证码登录
	public String userLoginByValidationCode(String mobile, String strUDID, String reserved1,  String reserved2) throws Exception
	{
		if(!checkAppLicence()) {
			throw new Exception("应用授权许可码非法或已过期，请联系商务重新申请");
		}
		try {
			String strTimeOut = mContext.getString(MResource.getIdByName(mContext, "string", "WebService_Timeout"));
			String url = mContext.getString(MResource.getIdByName(mContext, "string", "UMSP_Service_LoginByDynamicCode"));
			Map<String, String> params = new HashMap<String, String>();
			String content;
			params.put("accountName", mobile);
			params.put("appID", strUDID);
			params.put("code",reserved1 );
			params.put("mobile", reserved2);
			try {
				// The arguments map to the form fields accountName=mobile, appID=strUDID,
				// code=reserved1 and mobile=reserved2.
				String payload =	"accountName=" + URLEncoder.encode(mobile, "UTF-8") + "&appID=" + URLEncoder.encode(strUDID + "", "UTF-8") + "&code=" + URLEncoder.encode(reserved1, "UTF-8") + "&mobile=" + URLEncoder.encode(reserved2, "UTF-8") ;
				content = WebClientUtil.getHttpClientPost(url, payload, Integer.parseInt(strTimeOut));
			} catch (Exception e1) {
				String msg = e1.getMessage();
				if(msg == null) { msg = ""; }
				throw new Exception(msg);
			}
			JSONObject json = JSONObject.fromObject(content);
			String strCCode = json.getString("returnCode");
			String strCMsg = json.getString("returnMsg");
			// As in loginFromTPA, returnCode "10010" is treated like "0".
			if ("0".equals(strCCode) || "10010".equals(strCCode)) {
				JSONObject presult = JSONObject.fromObject(json.getString("result"));
				int accountType = Integer.parseInt(presult.getString("accountType"));
				m_ActType = accountType;	
				m_ActState = getPersonalInfo();
				String accountUID = presult.getString("accountUID");
				
				UUID uuid  = UUID.randomUUID();
				String strUUID = uuid.toString().toLowerCase();
				String strStr = String.format("", accountUID, strUUID,strUUID); 
				String mUserToken64 = new String(Base64.encode(strStr.getBytes()));
				// The account is saved under the server's accountUID rather than the mobile number
				// passed in, so later token checks use that UID.
				mAccountDao.add(new Account(accountUID, strUUID,m_ActState,1,m_ActName,m_ActIdentityCode,m_ActCopyIDPhoto,m_ActType,"", mUserToken64));					
				getAllAppInfos();
				return mUserToken64;
			} else {
				throw new Exception(strCMsg);
			}
		} catch (Exception e) {
			throw new Exception(e.getMessage());
		}
	}
	
	/**
	 * Creates and starts the shared SM2 SDK instance unless it is already running, and records the
	 * start code in ShcaCciStd.errorCode.
	 */
	private int initShcaCciStdService() {
		int result = -100;
		boolean isDebug = true;
		// When the SDK is already running without error, nothing is done and the initial -100 is
		// returned; callers ignore the return value.
		if(ShcaCciStd.gSdk != null && ShcaCciStd.errorCode == 0 && ShcaCciStd.errorCode >= 0) {
		}	
		else {	
			ShcaCciStd.gSdk = ShcaCciStd.getInstance(mContext);
			// The StrictMode policies are set once per process, guarded by
			// MainActivity.m_bIsInited, and only on API levels above 9; their penaltyLog only
			// writes violations to the log.
			if (!MainActivity.m_bIsInited) {
				if (Build.VERSION.SDK_INT > 9) {
					StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork()
							.penaltyLog().build());
					StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects()
							.detectLeakedClosableObjects().penaltyLog().build());
					MainActivity.m_bIsInited = true;
				}
			}	
			if(!"".equals(CommonConst.JSHECACCISTD_SM2_APPID) && !"".equals(CommonConst.JSHECACCISTD_SM2_APPID))
			{
				result = ShcaCciStd.gSdk.initService(CommonConst.JSHECACCISTD_SM2_APPID, false, "https://ca-service.example:8443/mshield-ca-inf/client/securityInfo", 6000, isDebug);
			}
			else
			{
				result = ShcaCciStd.gSdk.initService("", false, "https://ca-service.example:8443/mshield-ca-inf/client/securityInfo", 6000, isDebug);
			}
			// The start code is stored for later checks, and a failed start nulls gSdk so that the
			// next caller tries again.
			ShcaCciStd.errorCode = result;
			if(result != 0) {
				ShcaCciStd.gSdk = null;
			}
		}
		return result;
	}
	
	@SuppressWarnings("unused")
	private boolean isNetworkAvailable(Context context) {
	   try {
		   ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		   NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		   if (networkInfo == null || !networkInfo.isAvailable()) {
			   return false;
		   } else {
			   return true;
		   }
	   } catch (Exception e) {
		   e.printStackTrace();
		   return false;
	   }
	}
	
	/**
	 * Hashes the string's platform-charset bytes with SHA-1 through javasafeengine and
	 * Base64-encodes the 20-byte digest, always giving 28 characters.
	 */
	private String getPWDHash(String strPWD) {
		javasafeengine jse = new javasafeengine();
		byte[] userAccPwdByteSHA = jse.digest(strPWD.getBytes(),"SHA-1", "");
		String strPWDhash = new String(Base64.encode(userAccPwdByteSHA));
		return strPWDhash;
	}
	
	/**
	 * Accepts lengths 6 through 16: "abcde" (5) fails and a 16-character password passes.
	 */
	private boolean isPasswordValid(String strPassword) {
		return strPassword.length() > 5 && strPassword.length() < 17;
	}
	
	/**
	 * Returns getCertDetail item 11 of a Base64 certificate, or an empty string when decoding or
	 * parsing throws.
	 */
	private String getCertNotbeforetime(String cert) {
		String rt = "";
		try {
			byte[] bCert = Base64.decode(cert);   
			javasafeengine jse = new javasafeengine();   				 
			rt = jse.getCertDetail(11 ,bCert);
		} catch (Exception e){}
		return rt;
	}
	
	/**
	 * Returns getCertDetail item 12, with the same empty-string fallback on any exception.
	 */
	private String getCertValidtime(String cert) {
		String rt = "";
		try {
			byte[] bCert = Base64.decode(cert);   
			javasafeengine jse = new javasafeengine();   				 
			rt = jse.getCertDetail(12 ,bCert);
		} catch (Exception e){}
		return rt;
	}
	
	/**
	 * Device model and OS release for the clientOSDesc field of SetSuccessStatus.
	 */
	private String getOSInfo() {
		String phoneInfo = "";
		phoneInfo = "" + Build.MODEL + "|操作系统版本号:" + Build.VERSION.RELEASE;
		return phoneInfo;
	}
	
	/**
	 * Returns getCertDetail item 2 of a Base64 certificate, used as certsn for SM2 rows, or an
	 * empty string on failure.
	 */
	private String getCertSN(String cert64) {
		String rt = "";
		try {
			byte[] bCert = Base64.decode(cert64);   
			javasafeengine jse = new javasafeengine();   				 
			rt = jse.getCertDetail(2 ,bCert);
		} catch (Exception e){}
		return rt;
	}
	
	/**
	 * Must run on the main thread. Each call creates a new non-cancellable dialog and replaces the
	 * stored reference, so a dialog still showing from an earlier call can no longer be closed
	 * through closeProgDlg.
	 */
	final void showProgDlg(String msg) {
		progDialog = new ProgressDialog(mContext);
		progDialog.setMessage(msg);
		progDialog.setCancelable(false);
		progDialog.show();
	}
	
	/**
	 * Needs an earlier showProgDlg, since progDialog is dereferenced without a null check.
	 */
	final void changeProgDlg(String msg) {
		if (progDialog.isShowing()) {
			progDialog.setMessage(msg);
		}
	}
	
	/**
	 * Safe to call repeatedly: after the first dismissal progDialog is null, so later calls do
	 * nothing.
	 */
	final void closeProgDlg() {
		if ((progDialog != null) && progDialog.isShowing()) {
			progDialog.dismiss();
			progDialog = null;
		}
	}
}
