/*
 * Turns URL-style request strings into launches of MainActivity and blocks the calling thread
 * until a result can be read. Most public request methods parse the string with
 * WebUtil.getURLRequest, require some parameters to be present and non-empty, and copy those plus
 * any present optional ones into a Bundle tagged with the method's own OperateState code. They
 * then start MainActivity inside a lock on the static monitor sLock, wait on it, and once woken
 * return the string held by Result.getPayResult(). A missing required parameter, or an exception
 * inside the request step, returns a JSON object with returnCode 10001 instead.
 */
package com.alderel.umplus.dao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.alderel.umplus.func.UniTrustFunc;
import com.alderel.umplus.util.CommonConst;
import com.alderel.umplus.util.WebUtil;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONObject;

/**
 * Holds an Activity rather than a plain Context because the requests launch MainActivity from it,
 * and certLogin and sign also call overridePendingTransition, which only Activity provides.
 * MainActivity, Result and MResource are not imported, so they resolve to classes in this same
 * package.
 */
public class UniTrust {
	/**
	 * Monitor shared by every instance and by whatever code completes a request. A request thread
	 * holds it while launching, and wait() releases it until another thread, itself holding sLock,
	 * calls notify or notifyAll. Because the field is static and public, a notifyAll wakes waiters
	 * from all UniTrust instances at once, and all of them then read the same Result.
	 */
	public static final Object sLock = new Object();
	/**
	 * Used for every launch and by isAppInstalled. It is never null-checked; a null context makes
	 * mContext.startActivity throw inside the request's try block, so the caller gets the 10001
	 * JSON rather than a crash.
	 */
	private Activity mContext = null;
	/**
	 * Copy of the latest string read from Result after a completed wait. Each successful request
	 * overwrites it just before returning it, and the early error returns leave it unchanged.
	 */
	private String mStrResValue = "";
	/**
	 * Sent as the boolean NeedTip extra by each request that builds a Bundle. It defaults to true
	 * and only the two-argument constructor changes it, so it is fixed for the life of the
	 * instance.
	 */
	private boolean mBNeedTip = true;
	/**
	 * Read only by applyCertByFace, which forwards it as the IsDebug extra; false unless
	 * setIsDebug is called first.
	 */
	private boolean mBDebug = false;
	/**
	 * Background colour forwarded as bgcolor by applyCertByFace only; faceAuth does not send it.
	 * The string is kept exactly as given, with no check that it is a valid colour.
	 */
	private String mBGColor = "#000000";
	/**
	 * Text colour forwarded as textcolor by applyCertByFace only, under the same rules as the
	 * background colour above, with "#ffffff" as default.
	 */
	private String mTextColor = "#ffffff";
	
	/**
	 * Leaves the tip flag at its default of true, so every request from this instance sends
	 * NeedTip=true.
	 */
	public UniTrust(Activity context) {
		mContext = context;
	}
	
	/**
	 * Lets the caller turn off NeedTip for every later request made through this instance; the
	 * value is read each time a request builds its Bundle.
	 */
	public UniTrust(Activity context, boolean isNeedTip) {
		mContext = context;
		mBNeedTip = isNeedTip;
	}
	
	/**
	 * Affects only later applyCertByFace calls, since that is the one request that reads the field
	 * when it builds its Bundle.
	 */
	public void setFaceAuthBGColor(String color){
		mBGColor = color;
	}
	
	/**
	 * Like the background setter, this reaches MainActivity only through the next applyCertByFace
	 * call.
	 */
	public void setFaceAuthTextColor(String color){
		mTextColor = color;
	}
	
	/**
	 * Only applyCertByFace reads the flag, passing it as the IsDebug extra; other requests ignore
	 * it.
	 */
	public void setIsDebug(boolean isDebug){
		mBDebug = isDebug;
	}
	
    /**
     * Forwards the name to a static method of MResource, so the call is not tied to this instance
     * and affects later users of MResource regardless of which UniTrust made it.
     */
    public void setPackageName(String packageName) {
    	MResource.setPackageNamet(packageName);
    }
    
    /**
     * Requires appID, authKeyID, appPackageName, sigAlg and signature, checked in that order. The
     * first one that is absent or empty ends the call with the 10001 JSON before any activity
     * starts. On success the Bundle carries all five with OperateState "20", and the thread blocks
     * until sLock is notified.
     */
    public String loadLicense(String urlRequest) {
    	try{
    		// Every parameter below is looked up under URLEncoder.encode(name). All names used
    		// here are plain ASCII letters, which the encoder leaves unchanged, so encode("appID")
    		// is just "appID". If this call throws or returns null, the first lookup fails inside
    		// the try and the catch below answers.
    		Map<String, String> map = WebUtil.getURLRequest(urlRequest);

	        // Explicit intent naming MainActivity; the Bundle assembled below is attached only
	        // once every required check has passed, so a rejected request never launches anything.
	        Intent intent = new Intent(mContext, MainActivity.class);                
	        Bundle bundle = new Bundle();
	        
	        // A value is accepted when it is non-null and not exactly the empty string; whitespace
	        // such as " " counts as present and is forwarded.
	        if (map.get(URLEncoder.encode("appID")) != null
	        		&& !"".equals(map.get(URLEncoder.encode("appID")))) {
	            bundle.putString("appID", map.get(URLEncoder.encode("appID")));
	            // The Bundle gets the value as stored in the map, while the static constant gets a
	            // URL-decoded copy: "a%2Bb" stays "a%2Bb" in the Bundle but becomes "a+b" here,
	            // and a bare "+" becomes a space. The write happens before the later checks, so a
	            // request that then fails on authKeyID still leaves the new value in the shared
	            // constant.
	            CommonConst.JSHECACCISTD_SM2_APPID = URLDecoder.decode(map.get(URLEncoder.encode("appID")));
			} else {
		    	// Built fresh and returned at once with returnCode 10001 and the fixed message; no
		    	// activity is started, the thread does not wait, and Result is not read.
		    	JSONObject jsonResult = new JSONObject();
		    	jsonResult.put("returnCode", 10001);
		    	jsonResult.put("returnMsg", "请求参数格式错误");
		    	return jsonResult.toString();
			}
	        
	        // authKeyID is checked only after appID has already been stored, which is why the
	        // order of these checks matters for the static constant.
	        if (map.get(URLEncoder.encode("authKeyID")) != null
	        		&& !"".equals(map.get(URLEncoder.encode("authKeyID")))) {
	            bundle.putString("authKeyID", map.get(URLEncoder.encode("authKeyID")));
			} else {
		    	JSONObject jsonResult = new JSONObject();
		    	jsonResult.put("returnCode", 10001);
		    	jsonResult.put("returnMsg", "请求参数格式错误");
		    	return jsonResult.toString();
			}
	        
	        if (map.get(URLEncoder.encode("appPackageName")) != null
	        		&& !"".equals(map.get(URLEncoder.encode("appPackageName")))) {
	            bundle.putString("appPackageName", map.get(URLEncoder.encode("appPackageName")));
			} else {
		    	JSONObject jsonResult = new JSONObject();
		    	jsonResult.put("returnCode", 10001);
		    	jsonResult.put("returnMsg", "请求参数格式错误");
		    	return jsonResult.toString();
			}
	        
	        if (map.get(URLEncoder.encode("sigAlg")) != null
	        		&& !"".equals(map.get(URLEncoder.encode("sigAlg")))) {
	            bundle.putString("sigAlg", map.get(URLEncoder.encode("sigAlg")));
			} else {
		    	JSONObject jsonResult = new JSONObject();
		    	jsonResult.put("returnCode", 10001);
		    	jsonResult.put("returnMsg", "请求参数格式错误");
		    	return jsonResult.toString();
			}
	        
	        if (map.get(URLEncoder.encode("signature")) != null
	        		&& !"".equals(map.get(URLEncoder.encode("signature")))) {
	            bundle.putString("signature", map.get(URLEncoder.encode("signature")));
			} else {
		    	JSONObject jsonResult = new JSONObject();
		    	jsonResult.put("returnCode", 10001);
		    	jsonResult.put("returnMsg", "请求参数格式错误");
		    	return jsonResult.toString();
			}
	        
	        // Code that identifies this request in the Bundle. The public request methods each use
	        // a different OperateState value, so a new or changed request must pick one not
	        // already used.
	        bundle.putString("OperateState", "20");
	        bundle.putBoolean("NeedTip", mBNeedTip);
	        intent.putExtras(bundle);
	        // startActivity runs while sLock is held. A notifying thread must hold sLock too, so
	        // it cannot signal until wait() below releases the monitor. This keeps a completion
	        // that arrives right after the launch from slipping into a gap before the wait begins.
	        synchronized (sLock) {
	        	// startActivity queues the launch and returns immediately; the result only becomes
	        	// available later, which is why the thread has to wait afterwards.
	        	mContext.startActivity(intent);
				try {
					// Blocks until another thread notifies sLock or this thread is interrupted.
					// Activity callbacks run on the main thread, so calling a request method from
					// the main thread would block the thread that has to run the launched
					// activity.
					sLock.wait();
				} catch (InterruptedException e) {
					// An interrupt ends the wait early. The interrupt flag is restored and the
					// request ends with an error JSON.
					e.printStackTrace();
					Thread.currentThread().interrupt();
					throw e;
				}
			}
    	}catch(Exception e){
    		// Any exception raised inside the try ends up here, including one rethrown from the
    		// interrupted wait.
    		JSONObject jsonResult = new JSONObject();
        	jsonResult.put("returnCode", 10001);
        	// Unlike the other request methods, this one appends the exception text to the
        	// message. An exception without a message adds the literal "null", because string
        	// concatenation renders a null reference that way.
        	jsonResult.put("returnMsg", "请求参数格式错误," + e.getMessage());
        	return jsonResult.toString();
    	}
    	// Reached only after the wait returns normally. Result is static and shared by all
    	// requests, so this reads whatever was stored there when the thread resumed.
    	mStrResValue = Result.getPayResult();
		// The string is returned as it is, without the returnCode/returnMsg wrapper built for
		// errors, so callers see two different shapes depending on the outcome.
		return mStrResValue;
	}
    
    /**
     * Requires only accountUID and forwards it with OperateState "1". It uses the same
     * launch-and-wait sequence as loadLicense, but neither reads appID nor touches the static
     * constant.
     */
    public String getLoginRequest(String urlRequest) {
    	try{
    		Map<String, String> map = WebUtil.getURLRequest(urlRequest);

	        Intent intent = new Intent(mContext, MainActivity.class);                
	        Bundle bundle = new Bundle();
	        
	        if (map.get(URLEncoder.encode("accountUID")) != null
	        		&& !"".equals(map.get(URLEncoder.encode("accountUID")))) {
	            bundle.putString("accountUID", map.get(URLEncoder.encode("accountUID")));
			} else {
		    	JSONObject jsonResult = new JSONObject();
		    	jsonResult.put("returnCode", 10001);
		    	jsonResult.put("returnMsg", "请求参数格式错误");
		    	return jsonResult.toString();
			}
	        
	        // "1" is this request's code; accountUID is the only other extra besides NeedTip.
	        bundle.putString("OperateState", "1");
	        bundle.putBoolean("NeedTip", mBNeedTip);
	        intent.putExtras(bundle);
	        synchronized (sLock) {
	        	mContext.startActivity(intent);
				try {
					sLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
					Thread.currentThread().interrupt();
					throw e;
				}
			}
    	}catch(Exception e){
    		// Unlike loadLicense, the exception text is not included, so every failure here
    		// produces the same message.
    		JSONObject jsonResult = new JSONObject();
        	jsonResult.put("returnCode", 10001);
        	jsonResult.put("returnMsg", "请求参数格式错误");
        	return jsonResult.toString();
    	}
    	mStrResValue = Result.getPayResult();
		return mStrResValue;
	}
    
    /**
     * Requires accountName, appID, source and notifyMode, checked in that order, and returns the
     * 10001 JSON at the first one that is absent or empty. Other fields are taken only when
     * present. Values are gathered into a plain HashMap rather than a Bundle.
     */
    public String userRegister(String urlRequest) {
    	try {
			Map<String, String> map = WebUtil.getURLRequest(urlRequest);
			new UniTrustFunc(mContext, mContext);

			Map<String, String> mapUser = new HashMap<String, String>();

	        if (map.get(URLEncoder.encode("accountName")) != null
	        		&& !"".equals(map.get(URLEncoder.encode("accountName")))) {
	        	// Values are copied as stored in the map, with no URL decoding; unlike
	        	// loadLicense, appID here does not update CommonConst.
	        	mapUser.put("accountName", map.get(URLEncoder.encode("accountName")));
			} else {
		    	JSONObject jsonResult = new JSONObject();
		    	jsonResult.put("returnCode", 10001);
		    	jsonResult.put("returnMsg", "请求参数格式错误");
		    	return jsonResult.toString();
			}
	        	        
			if (map.get(URLEncoder.encode("appID")) != null
					&& !"".equals(map.get(URLEncoder.encode("appID")))) {
				mapUser.put("appID", map.get(URLEncoder.encode("appID")));
			} else {
				JSONObject jsonResult = new JSONObject();
				jsonResult.put("returnCode", 10001);
				jsonResult.put("returnMsg", "请求参数格式错误");
				return jsonResult.toString();
			}

			if (map.get(URLEncoder.encode("source")) != null
					&& !"".equals(map.get(URLEncoder.encode("source")))) {
				mapUser.put("source", map.get(URLEncoder.encode("source")));
			} else {
				JSONObject jsonResult = new JSONObject();
				jsonResult.put("returnCode", 10001);
				jsonResult.put("returnMsg", "请求参数格式错误");
				return jsonResult.toString();
			}

			// pwdHash, mobile, email and orgName are optional: an absent or empty value is left
			// out and causes no error.
			if (map.get(URLEncoder.encode("pwdHash")) != null
					&& !"".equals(map.get(URLEncoder.encode("pwdHash")))) {
	        	mapUser.put("pwdHash", map.get(URLEncoder.encode("pwdHash")));
			}
			if (map.get(URLEncoder.encode("mobile")) != null
					&& !"".equals(map.get(URLEncoder.encode("mobile")))) {
				mapUser.put("mobile", map.get(URLEncoder.encode("mobile")));
			}
			if (map.get(URLEncoder.encode("email")) != null
					&& !"".equals(map.get(URLEncoder.encode("email")))) {
				mapUser.put("email", map.get(URLEncoder.encode("email")));
			}
			if (map.get(URLEncoder.encode("orgName")) != null
					&& !"".equals(map.get(URLEncoder.encode("orgName")))) {
				mapUser.put("orgName", map.get(URLEncoder.encode("orgName")));
			}
	        // notifyMode is required even though it follows the optional fields, so a request that
	        // lacks it passes the checks above and fails only here.
	        if (map.get(URLEncoder.encode("notifyMode")) != null
	        		&& !"".equals(map.get(URLEncoder.encode("notifyMode")))) {
	        	mapUser.put("notifyMode", map.get(URLEncoder.encode("notifyMode")));
			} else {
		    	JSONObject jsonResult = new JSONObject();
		    	jsonResult.put("returnCode", 10001);
		    	jsonResult.put("returnMsg", "请求参数格式错误");
		    	return jsonResult.toString();
			}
	        
	        //第三方动态传入licence，签名参数
			if (map.get(URLEncoder.encode("licence")) != null
					&& !"".equals(map.get(URLEncoder.encode("licence")))) {
	            // licence and the following fields are optional, and absent or empty values are
	            // skipped without error.
	            mapUser.put("licence", map.get(URLEncoder.encode("licence")));
			}
			if (map.get(URLEncoder.encode("authKeyID")) != null
					&& !"".equals(map.get(URLEncoder.encode("authKeyID")))) {
				mapUser.put("authKeyID", map.get(URLEncoder.encode("authKeyID")));
			}
			// The key read here is signAlg, a different spelling from the sigAlg key read by
			// loadLicense, userLogin, applyCert and verifySign, so callers must use this spelling
			// for registration.
			if (map.get(URLEncoder.encode("signAlg")) != null
					&& !"".equals(map.get(URLEncoder.encode("signAlg")))) {
				mapUser.put("signAlg", map.get(URLEncoder.encode("signAlg")));
			}
			if (map.get(URLEncoder.encode("signature")) != null
					&& !"".equals(map.get(URLEncoder.encode("signature")))) {
				mapUser.put("signature", map.get(URLEncoder.encode("signature")));
			}

	        mapUser.put("OperateState", "31");
	        mapUser.put("NeedTip", String.valueOf(mBNeedTip));
	        synchronized (sLock) {
				try {
					sLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
					Thread.currentThread().interrupt();
					throw e;
				}
			}
		} catch (Exception e) {
			JSONObject jsonResult = new JSONObject();
			jsonResult.put("returnCode", 10001);
			jsonResult.put("returnMsg", "请求参数格式错误");
			return jsonResult.toString();
		}
    	mStrResValue = Result.getPayResult();
		return mStrResValue;
	}
    
    /**
     * Requires accountUID, loginRequest, authKeyID, sigAlg and signature and forwards them with
     * OperateState "2". The first absent or empty one returns the 10001 JSON.
     */
    public String userLogin(String urlRequest) {
    	try{
    		Map<String, String> map = WebUtil.getURLRequest(urlRequest);

	        Intent intent = new Intent(mContext, MainActivity.class);                
	        Bundle bundle = new Bundle();
	        
	        // Here the emptiness test encodes the value fetched under the plain name. Since the
	        // name encodes to itself and encoding leaves an empty string empty, the test accepts
	        // and rejects exactly the same values as the direct check used elsewhere. Null was
	        // already excluded by the first condition.
	        if (map.get(URLEncoder.encode("accountUID")) != null
	        		&& !"".equals(URLEncoder.encode(map.get("accountUID")))) {
	            bundle.putString("accountUID", map.get(URLEncoder.encode("accountUID")));
			} else {
		    	JSONObject jsonResult = new JSONObject();
		    	jsonResult.put("returnCode", 10001);
		    	jsonResult.put("returnMsg", "请求参数格式错误");
		    	return jsonResult.toString();
			}
	        
	        // Same encoded emptiness test as for accountUID; loginRequest is forwarded as stored,
	        // not encoded.
	        if (map.get(URLEncoder.encode("loginRequest")) != null
	        		&& !"".equals(URLEncoder.encode(map.get("loginRequest")))) {
	            bundle.putString("loginRequest", map.get(URLEncoder.encode("loginRequest")));
			} else {
		    	JSONObject jsonResult = new JSONObject();
		    	jsonResult.put("returnCode", 10001);
		    	jsonResult.put("returnMsg", "请求参数格式错误");
		    	return jsonResult.toString();
			}
	        
	        if (map.get(URLEncoder.encode("authKeyID")) != null
	        		&& !"".equals(map.get(URLEncoder.encode("authKeyID")))) {
	            bundle.putString("authKeyID", map.get(URLEncoder.encode("authKeyID")));
			} else {
		    	JSONObject jsonResult = new JSONObject();
		    	jsonResult.put("returnCode", 10001);
		    	jsonResult.put("returnMsg", "请求参数格式错误");
		    	return jsonResult.toString();
			}
	                
	        if (map.get(URLEncoder.encode("sigAlg")) != null
	        		&& !"".equals(map.get(URLEncoder.encode("sigAlg")))) {
	            bundle.putString("sigAlg", map.get(URLEncoder.encode("sigAlg")));
			} else {
		    	JSONObject jsonResult = new JSONObject();
		    	jsonResult.put("returnCode", 10001);
		    	jsonResult.put("returnMsg", "请求参数格式错误");
		    	return jsonResult.toString();
			}
	        
	        if (map.get(URLEncoder.encode("signature")) != null
	        		&& !"".equals(map.get(URLEncoder.encode("signature")))) {
	            bundle.putString("signature", map.get(URLEncoder.encode("signature")));
			} else {
		    	JSONObject jsonResult = new JSONObject();
		    	jsonResult.put("returnCode", 10001);
		    	jsonResult.put("returnMsg", "请求参数格式错误");
		    	return jsonResult.toString();
			}
	        	        
	        // "2" is this request's code; the two accountUID-based requests differ only in this
	        // code and in what else they require.
	        bundle.putString("OperateState", "2");
	        bundle.putBoolean("NeedTip", mBNeedTip);
	        intent.putExtras(bundle);
	        synchronized (sLock) {
	        	mContext.startActivity(intent);
				try {
					sLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
					Thread.currentThread().interrupt();
					throw e;
				}
			}
    	}catch(Exception e){
    		JSONObject jsonResult = new JSONObject();
        	jsonResult.put("returnCode", 10001);
        	jsonResult.put("returnMsg", "请求参数格式错误");
        	return jsonResult.toString();
    	}
    	mStrResValue = Result.getPayResult();
		return mStrResValue;
	}
    
    /**
     * Needs only tokenID, sent with OperateState "3". No other parameter is read, so extra keys in
     * the request string are ignored.
     */
    public String userLogout(String urlRequest) {
    	try{
        	Map<String, String> map = WebUtil.getURLRequest(urlRequest);

	        Intent intent = new Intent(mContext, MainActivity.class);                
	        Bundle bundle = new Bundle();
	        
	        if (map.get(URLEncoder.encode("tokenID")) != null
	        		&& !"".equals(map.get(URLEncoder.encode("tokenID")))) {
	            bundle.putString("tokenID", map.get(URLEncoder.encode("tokenID")));
			} else {
		    	JSONObject jsonResult = new JSONObject();
		    	jsonResult.put("returnCode", 10001);
		    	jsonResult.put("returnMsg", "请求参数格式错误");
		    	return jsonResult.toString();
			}
	        	        
	        bundle.putString("OperateState", "3");
	        bundle.putBoolean("NeedTip", mBNeedTip);
	        intent.putExtras(bundle);
	        synchronized (sLock) {
	        	mContext.startActivity(intent);
				try {
					sLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
					Thread.currentThread().interrupt();
					throw e;
				}
			}
    	}catch(Exception e){
    		JSONObject jsonResult = new JSONObject();
        	jsonResult.put("returnCode", 10001);
        	jsonResult.put("returnMsg", "请求参数格式错误");
        	return jsonResult.toString();
    	}
    	mStrResValue = Result.getPayResult();
		return mStrResValue;
	}
    
    /**
     * Requires tokenID, commonName, authKeyID, paperType, paperNo, certType, sigAlg and signature.
     * validity, certPwd and devType are optional. The Bundle goes out with OperateState "4".
     */
    public String applyCert(String urlRequest) {
    	try{
        	Map<String, String> map = WebUtil.getURLRequest(urlRequest);

	        Intent intent = new Intent(mContext, MainActivity.class);                
	        Bundle bundle = new Bundle();
	        
	        // As in userLogin, encoding the value before the emptiness test does not change the
	        // outcome: only null or "" is rejected.
	        if (map.get(URLEncoder.encode("tokenID")) != null
	        		&& !"".equals(URLEncoder.encode(map.get("tokenID")))) {
	            bundle.putString("tokenID", map.get(URLEncoder.encode("tokenID")));
			} else {
		    	JSONObject jsonResult = new JSONObject();
		    	jsonResult.put("returnCode", 10001);
		    	jsonResult.put("returnMsg", "请求参数格式错误");
		    	return jsonResult.toString();
			}
	        
			if (map.get(URLEncoder.encode("commonName")) != null
					&& !"".equals(URLEncoder.encode(map.get("commonName")))) {
	        	 bundle.putString("commonName", map.get(URLEncoder.encode("commonName")));
			} else {
		    	JSONObject jsonResult = new JSONObject();
		    	jsonResult.put("returnCode", 10001);
		    	jsonResult.put("returnMsg", "请求参数格式错误");
		    	return jsonResult.toString();
			}
	        
			if (map.get(URLEncoder.encode("authKeyID")) != null
					&& !"".equals(map.get(URLEncoder.encode("authKeyID")))) {
				bundle.putString("authKeyID", map.get(URLEncoder.encode("authKeyID")));
			} else {
				JSONObject jsonResult = new JSONObject();
				jsonResult.put("returnCode", 10001);
				jsonResult.put("returnMsg", "请求参数格式错误");
		    	return jsonResult.toString();
			}
	        
	        if (map.get(URLEncoder.encode("paperType")) != null
	        		&& !"".equals(map.get(URLEncoder.encode("paperType")))) {
	            bundle.putString("paperType", map.get(URLEncoder.encode("paperType")));
			} else {
		    	JSONObject jsonResult = new JSONObject();
		    	jsonResult.put("returnCode", 10001);
		    	jsonResult.put("returnMsg", "请求参数格式错误");
		    	return jsonResult.toString();
			}	        
	        
	        if (map.get(URLEncoder.encode("paperNo")) != null
	        		&& !"".equals(map.get(URLEncoder.encode("paperNo")))) {
	            bundle.putString("paperNo", map.get(URLEncoder.encode("paperNo")));
			} else {
		    	JSONObject jsonResult = new JSONObject();
		    	jsonResult.put("returnCode", 10001);
		    	jsonResult.put("returnMsg", "请求参数格式错误");
		    	return jsonResult.toString();
			}
	        
	        if (map.get(URLEncoder.encode("certType")) != null
	        		&& !"".equals(map.get(URLEncoder.encode("certType")))) {
	            bundle.putString("certType", map.get(URLEncoder.encode("certType")));
			} else {
		    	JSONObject jsonResult = new JSONObject();
		    	jsonResult.put("returnCode", 10001);
		    	jsonResult.put("returnMsg", "请求参数格式错误");
		    	return jsonResult.toString();
			}
	        
	        if (map.get(URLEncoder.encode("sigAlg")) != null
	        		&& !"".equals(map.get(URLEncoder.encode("sigAlg")))) {
	            bundle.putString("sigAlg", map.get(URLEncoder.encode("sigAlg")));
			} else {
		    	JSONObject jsonResult = new JSONObject();
		    	jsonResult.put("returnCode", 10001);
		    	jsonResult.put("returnMsg", "请求参数格式错误");
		    	return jsonResult.toString();
			}
	        
	        if (map.get(URLEncoder.encode("signature")) != null
	        		&& !"".equals(map.get(URLEncoder.encode("signature")))) {
	            bundle.putString("signature", map.get(URLEncoder.encode("signature")));
			} else {
		    	JSONObject jsonResult = new JSONObject();
		    	jsonResult.put("returnCode", 10001);
		    	jsonResult.put("returnMsg", "请求参数格式错误");
		    	return jsonResult.toString();
			}

	        // validity, certPwd and devType are omitted when absent or empty, so the receiver
	        // finds no key at all rather than an empty string.
	        if (map.get(URLEncoder.encode("validity")) != null
	        		&& !"".equals(map.get(URLEncoder.encode("validity")))) {
	            bundle.putString("validity", map.get(URLEncoder.encode("validity")));
			} 
	        
	        if (map.get(URLEncoder.encode("certPwd")) != null
	        		&& !"".equals(map.get(URLEncoder.encode("certPwd")))) {
	            bundle.putString("certPwd", map.get(URLEncoder.encode("certPwd")));
			} 
	        
	        if (map.get(URLEncoder.encode("devType")) != null
	        		&& !"".equals(map.get(URLEncoder.encode("devType")))) {
	            bundle.putString("devType", map.get(URLEncoder.encode("devType")));
			} 

	        // "4" marks this request; the optional fields above add keys without changing the
	        // code.
	        bundle.putString("OperateState", "4");
	        bundle.putBoolean("NeedTip", mBNeedTip);
	        intent.putExtras(bundle);
	        synchronized (sLock) {
	        	mContext.startActivity(intent);
				try {
					sLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
					Thread.currentThread().interrupt();
					throw e;
				}
			}
    	}catch(Exception e){    		
    		JSONObject jsonResult = new JSONObject();
        	jsonResult.put("returnCode", 10001);
        	jsonResult.put("returnMsg", "请求参数格式错误");
        	return jsonResult.toString();
    	}
    	mStrResValue = Result.getPayResult();
		return mStrResValue;
	}
    
	/**
	 * Requires tokenID, certType and OCRFlag, and takes authKeyID as optional, unlike applyCert
	 * where it is required. Every other field is optional. This is the only request that also
	 * sends the colour settings and the debug flag, under OperateState "5".
	 */
	public String applyCertByFace(String urlRequest) {
		try {
			Map<String, String> map = WebUtil.getURLRequest(urlRequest);

			Intent intent = new Intent(mContext, MainActivity.class);
			Bundle bundle = new Bundle();

			if (map.get(URLEncoder.encode("tokenID")) != null
					&& !"".equals(URLEncoder.encode(map.get("tokenID")))) {
				bundle.putString("tokenID",
						map.get(URLEncoder.encode("tokenID")));
			} else {
				JSONObject jsonResult = new JSONObject();
				jsonResult.put("returnCode", 10001);
				jsonResult.put("returnMsg", "请求参数格式错误");
				return jsonResult.toString();
			}
			
			// authKeyID is skipped when absent or empty instead of failing the request.
			if (map.get(URLEncoder.encode("authKeyID")) != null
					&& !"".equals(map.get(URLEncoder.encode("authKeyID")))) {
				bundle.putString("authKeyID",
						map.get(URLEncoder.encode("authKeyID")));
			}
			
			if (map.get(URLEncoder.encode("certType")) != null
					&& !"".equals(map.get(URLEncoder.encode("certType")))) {
				bundle.putString("certType",
						map.get(URLEncoder.encode("certType")));
			} else {
				JSONObject jsonResult = new JSONObject();
				jsonResult.put("returnCode", 10001);
				jsonResult.put("returnMsg", "请求参数格式错误");
				return jsonResult.toString();
			}

			// OCRFlag is required and forwarded as the raw string; nothing here checks its value.
			if (map.get(URLEncoder.encode("OCRFlag")) != null
					&& !"".equals(map.get(URLEncoder.encode("OCRFlag")))) {
				bundle.putString("OCRFlag",
						map.get(URLEncoder.encode("OCRFlag")));
			} else {
				JSONObject jsonResult = new JSONObject();
				jsonResult.put("returnCode", 10001);
				jsonResult.put("returnMsg", "请求参数格式错误");
				return jsonResult.toString();
			}

			if (map.get(URLEncoder.encode("validity")) != null
					&& !"".equals(map.get(URLEncoder.encode("validity")))) {
				bundle.putString("validity",
						map.get(URLEncoder.encode("validity")));
			}

			if (map.get(URLEncoder.encode("certPwd")) != null
					&& !"".equals(map.get(URLEncoder.encode("certPwd")))) {
				bundle.putString("certPwd",
						map.get(URLEncoder.encode("certPwd")));
			}

			if (map.get(URLEncoder.encode("devType")) != null
					&& !"".equals(map.get(URLEncoder.encode("devType")))) {
				bundle.putString("devType",
						map.get(URLEncoder.encode("devType")));
			}

			// OCRKey and the person fields that follow are optional and omitted when absent or
			// empty.
			if (map.get(URLEncoder.encode("OCRKey")) != null
					&& !"".equals(map.get(URLEncoder.encode("OCRKey")))) {
				bundle.putString("OCRKey", map.get(URLEncoder.encode("OCRKey")));
			}

			if (map.get(URLEncoder.encode("personName")) != null
					&& !"".equals(map.get(URLEncoder.encode("personName")))) {
				bundle.putString("personName",
						map.get(URLEncoder.encode("personName")));
			}

			if (map.get(URLEncoder.encode("personID")) != null
					&& !"".equals(map.get(URLEncoder.encode("personID")))) {
				bundle.putString("personID",
						map.get(URLEncoder.encode("personID")));
			}
			
			// The edit and display flags are forwarded as strings without parsing, so any
			// non-empty value reaches the activity unchanged.
			if (map.get(URLEncoder.encode("personNameEditFlag")) != null
					&& !"".equals(map.get(URLEncoder.encode("personNameEditFlag")))) {
				bundle.putString("personNameEditFlag",
						map.get(URLEncoder.encode("personNameEditFlag")));
			}
			
			if (map.get(URLEncoder.encode("personIDEditFlag")) != null
					&& !"".equals(map.get(URLEncoder.encode("personIDEditFlag")))) {
				bundle.putString("personIDEditFlag",
						map.get(URLEncoder.encode("personIDEditFlag")));
			}	
			
			if (map.get(URLEncoder.encode("personIDDisplayFlag")) != null
					&& !"".equals(map.get(URLEncoder.encode("personIDDisplayFlag")))) {
				bundle.putString("personIDDisplayFlag",
						map.get(URLEncoder.encode("personIDDisplayFlag")));
			}
			
			bundle.putString("OperateState", "5");
			bundle.putBoolean("NeedTip", mBNeedTip);
			// Colours and the debug flag come from the setters, defaulting to "#000000", "#ffffff"
			// and false; they are read here, so a setter called after this point affects only the
			// next call.
			bundle.putString("bgcolor", mBGColor);
			bundle.putString("textcolor", mTextColor);
			bundle.putBoolean("IsDebug", mBDebug);
			intent.putExtras(bundle);
			synchronized (sLock) {
				mContext.startActivity(intent);
				try {
					sLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
					Thread.currentThread().interrupt();
					throw e;
				}
			}
		} catch (Exception e) {
			JSONObject jsonResult = new JSONObject();
			jsonResult.put("returnCode", 10001);
			jsonResult.put("returnMsg", "请求参数格式错误");
			return jsonResult.toString();
		}
		mStrResValue = Result.getPayResult();
		return mStrResValue;
	}
    
    /**
     * tokenID, certID, oldCertPwd and newCertPwd are all required, and the Bundle is sent with
     * OperateState "6".
     */
    public String changeCertPwd(String urlRequest) {
    	try{
        	Map<String, String> map = WebUtil.getURLRequest(urlRequest);

	        Intent intent = new Intent(mContext, MainActivity.class);                
	        Bundle bundle = new Bundle();
	        
	        if (map.get(URLEncoder.encode("tokenID")) != null
	        		&& !"".equals(map.get(URLEncoder.encode("tokenID")))) {
	            bundle.putString("tokenID", map.get(URLEncoder.encode("tokenID")));
			} else {
		    	JSONObject jsonResult = new JSONObject();
		    	jsonResult.put("returnCode", 10001);
		    	jsonResult.put("returnMsg", "请求参数格式错误");
		    	return jsonResult.toString();
			}
	        
	        if (map.get(URLEncoder.encode("certID")) != null
	        		&& !"".equals(map.get(URLEncoder.encode("certID")))) {
	            bundle.putString("certID", map.get(URLEncoder.encode("certID")));
			} else {
		    	JSONObject jsonResult = new JSONObject();
		    	jsonResult.put("returnCode", 10001);
		    	jsonResult.put("returnMsg", "请求参数格式错误");
		    	return jsonResult.toString();
			}	        
	        
	        // Both passwords must be non-empty, but nothing here compares them, so identical old
	        // and new values pass through.
	        if (map.get(URLEncoder.encode("oldCertPwd")) != null
	        		&& !"".equals(map.get(URLEncoder.encode("oldCertPwd")))) {
	            bundle.putString("oldCertPwd", map.get(URLEncoder.encode("oldCertPwd")));
			} else {
		    	JSONObject jsonResult = new JSONObject();
		    	jsonResult.put("returnCode", 10001);
		    	jsonResult.put("returnMsg", "请求参数格式错误");
		    	return jsonResult.toString();
			}
	        
	        if (map.get(URLEncoder.encode("newCertPwd")) != null
	        		&& !"".equals(map.get(URLEncoder.encode("newCertPwd")))) {
	            bundle.putString("newCertPwd", map.get(URLEncoder.encode("newCertPwd")));
			} else {
		    	JSONObject jsonResult = new JSONObject();
		    	jsonResult.put("returnCode", 10001);
		    	jsonResult.put("returnMsg", "请求参数格式错误");
		    	return jsonResult.toString();
			}
	        	        
	        bundle.putString("OperateState", "6");
	        bundle.putBoolean("NeedTip", mBNeedTip);
	        intent.putExtras(bundle);
	        synchronized (sLock) {
	        	mContext.startActivity(intent);
				try {
					sLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
					Thread.currentThread().interrupt();
					throw e;
				}
			}
    	}catch(Exception e){
    		JSONObject jsonResult = new JSONObject();
        	jsonResult.put("returnCode", 10001);
        	jsonResult.put("returnMsg", "请求参数格式错误");
        	return jsonResult.toString();
    	}
    	mStrResValue = Result.getPayResult();
		return mStrResValue;
	}
    
    /**
     * tokenID, certID and certPwd are all required and sent with OperateState "7"; unlike sign or
     * certLogin, certPwd cannot be left out.
     */
    public String deleteCert(String urlRequest) {
    	try{
    		Map<String, String> map = WebUtil.getURLRequest(urlRequest);

	        Intent intent = new Intent(mContext, MainActivity.class);                
	        Bundle bundle = new Bundle();
	        
	        if (map.get(URLEncoder.encode("tokenID")) != null
	        		&& !"".equals(map.get(URLEncoder.encode("tokenID")))) {
	            bundle.putString("tokenID", map.get(URLEncoder.encode("tokenID")));
			} else {
		    	JSONObject jsonResult = new JSONObject();
		    	jsonResult.put("returnCode", 10001);
		    	jsonResult.put("returnMsg", "请求参数格式错误");
		    	return jsonResult.toString();
			}
	        
	        if (map.get(URLEncoder.encode("certID")) != null
	        		&& !"".equals(map.get(URLEncoder.encode("certID")))) {
	            bundle.putString("certID", map.get(URLEncoder.encode("certID")));
			} else {
		    	JSONObject jsonResult = new JSONObject();
		    	jsonResult.put("returnCode", 10001);
		    	jsonResult.put("returnMsg", "请求参数格式错误");
		    	return jsonResult.toString();
			}	        
	        
	        if (map.get(URLEncoder.encode("certPwd")) != null
	        		&& !"".equals(map.get(URLEncoder.encode("certPwd")))) {
	            bundle.putString("certPwd", map.get(URLEncoder.encode("certPwd")));
			} else {
		    	JSONObject jsonResult = new JSONObject();
		    	jsonResult.put("returnCode", 10001);
		    	jsonResult.put("returnMsg", "请求参数格式错误");
		    	return jsonResult.toString();
			}
	        	        
	        bundle.putString("OperateState", "7");
	        bundle.putBoolean("NeedTip", mBNeedTip);
	        intent.putExtras(bundle);
	        synchronized (sLock) {
	        	mContext.startActivity(intent);
				try {
					sLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
					Thread.currentThread().interrupt();
					throw e;
				}
			}
    	}catch(Exception e){
    		JSONObject jsonResult = new JSONObject();
        	jsonResult.put("returnCode", 10001);
        	jsonResult.put("returnMsg", "请求参数格式错误");
        	return jsonResult.toString();
    	}
    	mStrResValue = Result.getPayResult();
		return mStrResValue;
	}
    
    /**
     * Requires tokenID, appID, bizSN and randomNumber; certID and certPwd are optional. The Bundle
     * goes out with OperateState "8" and the launch animation suppressed.
     */
    public String certLogin(String urlRequest) {
    	try{
        	Map<String, String> map = WebUtil.getURLRequest(urlRequest);
	        Intent intent = new Intent(mContext, MainActivity.class);                
	        Bundle bundle = new Bundle();
	        
	        if (map.get(URLEncoder.encode("tokenID")) != null
	        		&& !"".equals(map.get(URLEncoder.encode("tokenID")))) {
	            bundle.putString("tokenID", map.get(URLEncoder.encode("tokenID")));
			} else {
		    	JSONObject jsonResult = new JSONObject();
		    	jsonResult.put("returnCode", 10001);
		    	jsonResult.put("returnMsg", "请求参数格式错误");
		    	return jsonResult.toString();
			}
	        
	        if (map.get(URLEncoder.encode("appID")) != null
	        		&& !"".equals(map.get(URLEncoder.encode("appID")))) {
	            bundle.putString("appID", map.get(URLEncoder.encode("appID")));
	            // Same decoded write to the shared appID constant as in loadLicense, made before
	            // bizSN and randomNumber are checked.
	            CommonConst.JSHECACCISTD_SM2_APPID = URLDecoder.decode(map.get(URLEncoder.encode("appID")));
			} else {
		    	JSONObject jsonResult = new JSONObject();
		    	jsonResult.put("returnCode", 10001);
		    	jsonResult.put("returnMsg", "请求参数格式错误");
		    	return jsonResult.toString();
			}
	        
	        if (map.get(URLEncoder.encode("bizSN")) != null
	        		&& !"".equals(map.get(URLEncoder.encode("bizSN")))) {
	            bundle.putString("bizSN", map.get(URLEncoder.encode("bizSN")));
			} else {
		    	JSONObject jsonResult = new JSONObject();
		    	jsonResult.put("returnCode", 10001);
		    	jsonResult.put("returnMsg", "请求参数格式错误");
		    	return jsonResult.toString();
			}	        
	        
	        if (map.get(URLEncoder.encode("randomNumber")) != null
	        		&& !"".equals(map.get(URLEncoder.encode("randomNumber")))) {
	            bundle.putString("randomNumber", map.get(URLEncoder.encode("randomNumber")));
			} else {
		    	JSONObject jsonResult = new JSONObject();
		    	jsonResult.put("returnCode", 10001);
		    	jsonResult.put("returnMsg", "请求参数格式错误");
		    	return jsonResult.toString();
			}
	        
	        // certID and certPwd are only null-checked, so a present but empty value is forwarded
	        // as "", unlike the required fields above.
	        if (map.get(URLEncoder.encode("certID")) != null) {
	            bundle.putString("certID", map.get(URLEncoder.encode("certID")));
			} 
	        
	        if (map.get(URLEncoder.encode("certPwd")) != null) {
	            bundle.putString("certPwd", map.get(URLEncoder.encode("certPwd")));
			} 
	        	        
	        bundle.putString("OperateState", "8");
	        bundle.putBoolean("NeedTip", mBNeedTip);
	        intent.putExtras(bundle);
	        // setFlags replaces any flags already on the intent with FLAG_ACTIVITY_NO_ANIMATION
	        // alone.
	        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION); 
	        synchronized (sLock) {
	        	mContext.startActivity(intent);
	        	// Called right after startActivity, overridePendingTransition(0, 0) also drops the
	        	// transition animation for this launch; it is an Activity method, which is one
	        	// reason the constructors take an Activity.
	        	mContext.overridePendingTransition(0, 0);
				try {
					sLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
					Thread.currentThread().interrupt();
					throw e;
				}
			}
    	}catch(Exception e){
    		JSONObject jsonResult = new JSONObject();
        	jsonResult.put("returnCode", 10001);
        	jsonResult.put("returnMsg", "请求参数格式错误");
        	return jsonResult.toString();
    	}
    	mStrResValue = Result.getPayResult();
		return mStrResValue;
	}
    
    /**
     * Requires tokenID, appID, bizSN and message; msgWrapper, certID and certPwd are optional. The
     * Bundle goes out with OperateState "9", without animation, as in certLogin.
     */
    public String sign(String urlRequest) {
    	try{
        	Map<String, String> map = WebUtil.getURLRequest(urlRequest);

	        Intent intent = new Intent(mContext, MainActivity.class);                
	        Bundle bundle = new Bundle();
	        
	        if (map.get(URLEncoder.encode("tokenID")) != null
	        		&& !"".equals(map.get(URLEncoder.encode("tokenID")))) {
	            bundle.putString("tokenID", map.get(URLEncoder.encode("tokenID")));
			} else {
		    	JSONObject jsonResult = new JSONObject();
		    	jsonResult.put("returnCode", 10001);
		    	jsonResult.put("returnMsg", "请求参数格式错误");
		    	return jsonResult.toString();
			}
	        
	        if (map.get(URLEncoder.encode("appID")) != null
	        		&& !"".equals(map.get(URLEncoder.encode("appID")))) {
	            bundle.putString("appID", map.get(URLEncoder.encode("appID")));
	            // Decoded appID goes to the shared constant before bizSN and message are checked,
	            // so the constant is updated even if the request is then rejected.
	            CommonConst.JSHECACCISTD_SM2_APPID = URLDecoder.decode(map.get(URLEncoder.encode("appID")));
			} else {
		    	JSONObject jsonResult = new JSONObject();
		    	jsonResult.put("returnCode", 10001);
		    	jsonResult.put("returnMsg", "请求参数格式错误");
		    	return jsonResult.toString();
			}
	        
	        if (map.get(URLEncoder.encode("bizSN")) != null
	        		&& !"".equals(map.get(URLEncoder.encode("bizSN")))) {
	            bundle.putString("bizSN", map.get(URLEncoder.encode("bizSN")));
			} else {
		    	JSONObject jsonResult = new JSONObject();
		    	jsonResult.put("returnCode", 10001);
		    	jsonResult.put("returnMsg", "请求参数格式错误");
		    	return jsonResult.toString();
			}	        
	        
	        if (map.get(URLEncoder.encode("message")) != null	        		
	        		&& !"".equals(map.get(URLEncoder.encode("message")))) {
	            bundle.putString("message", map.get(URLEncoder.encode("message")));
			} else {
		    	JSONObject jsonResult = new JSONObject();
		    	jsonResult.put("returnCode", 10001);
		    	jsonResult.put("returnMsg", "请求参数格式错误");
		    	return jsonResult.toString();
			}
	        	        
	        // msgWrapper defaults to "0" only when the key is absent. A present but empty value is
	        // forwarded as "" rather than replaced.
	        if (map.get(URLEncoder.encode("msgWrapper")) != null) {
	            bundle.putString("msgWrapper", map.get(URLEncoder.encode("msgWrapper")));
			} else {
				bundle.putString("msgWrapper", "0");
			}
	        	        
	        // certID and certPwd follow the same presence-only rule as in certLogin: an empty
	        // string is forwarded, not rejected.
	        if (map.get(URLEncoder.encode("certID")) != null) {
	            bundle.putString("certID", map.get(URLEncoder.encode("certID")));
			} 
	        
	        if (map.get(URLEncoder.encode("certPwd")) != null) {
	            bundle.putString("certPwd", map.get(URLEncoder.encode("certPwd")));
			} 
	        
	        bundle.putString("OperateState", "9");
	        bundle.putBoolean("NeedTip", mBNeedTip);
	        intent.putExtras(bundle);
	        // Same no-animation launch as certLogin: the flag set here plus
	        // overridePendingTransition(0, 0) after the launch.
	        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION); 
	        synchronized (sLock) {
	        	mContext.startActivity(intent);
	        	mContext.overridePendingTransition(0, 0);
				try {
					sLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
					Thread.currentThread().interrupt();
					throw e;
				}
			}
    	}catch(Exception e){
    		JSONObject jsonResult = new JSONObject();
        	jsonResult.put("returnCode", 10001);
        	jsonResult.put("returnMsg", "请求参数格式错误");
        	return jsonResult.toString();
    	}
    	mStrResValue = Result.getPayResult();
		return mStrResValue;
	}
    
    /**
     * Requires tokenID, appID, bizSN and scanMode; everything else is optional, and several
     * optional keys get "" defaults so the receiver always finds them. The Bundle goes out with
     * OperateState "10".
     */
    public String scan(String urlRequest) {
    	try{
        	Map<String, String> map = WebUtil.getURLRequest(urlRequest);

	        Intent intent = new Intent(mContext, MainActivity.class);                
	        Bundle bundle = new Bundle();
	        
	        if (map.get(URLEncoder.encode("tokenID")) != null
	        		&& !"".equals(map.get(URLEncoder.encode("tokenID")))) {
	            bundle.putString("tokenID", map.get(URLEncoder.encode("tokenID")));
			} else {
		    	JSONObject jsonResult = new JSONObject();
		    	jsonResult.put("returnCode", 10001);
		    	jsonResult.put("returnMsg", "请求参数格式错误");
		    	return jsonResult.toString();
			}
	        
	        if (map.get(URLEncoder.encode("appID")) != null
	        		&& !"".equals(map.get(URLEncoder.encode("appID")))) {
	            bundle.putString("appID", map.get(URLEncoder.encode("appID")));
	            CommonConst.JSHECACCISTD_SM2_APPID = URLDecoder.decode(map.get(URLEncoder.encode("appID")));
			} else {
		    	JSONObject jsonResult = new JSONObject();
		    	jsonResult.put("returnCode", 10001);
		    	jsonResult.put("returnMsg", "请求参数格式错误");
		    	return jsonResult.toString();
			}
	        
	        // QRContent is optional here and only null-checked, whereas the QR* requests require
	        // it non-empty.
	        if (map.get(URLEncoder.encode("QRContent")) != null) {
	            bundle.putString("QRContent", map.get(URLEncoder.encode("QRContent")));
			} 
	        
	        if (map.get(URLEncoder.encode("bizSN")) != null
	        		&& !"".equals(map.get(URLEncoder.encode("bizSN")))) {
	            bundle.putString("bizSN", map.get(URLEncoder.encode("bizSN")));
			} else {
		    	JSONObject jsonResult = new JSONObject();
		    	jsonResult.put("returnCode", 10001);
		    	jsonResult.put("returnMsg", "请求参数格式错误");
		    	return jsonResult.toString();
			}	        
	        	        
	        // scanMode must be non-empty, but only two words are translated: "explicit" becomes
	        // "1" and "implicit" becomes "0".
	        if (map.get(URLEncoder.encode("scanMode")) != null
	        		&& !"".equals(map.get(URLEncoder.encode("scanMode")))) {
	        	
	        	// toLowerCase makes the match case-insensitive, so "Explicit" also becomes "1". A
	        	// non-empty value that is neither word passes the required check yet leaves
	        	// scanMode out of the Bundle.
	        	if("explicit".equals(map.get(URLEncoder.encode("scanMode")).toLowerCase())) {
	        		bundle.putString("scanMode", "1");
	        	}
	        	
	        	if("implicit".equals(map.get(URLEncoder.encode("scanMode")).toLowerCase())) {
	        		bundle.putString("scanMode", "0");
	        	}
	        	
			} else {
		    	JSONObject jsonResult = new JSONObject();
		    	jsonResult.put("returnCode", 10001);
		    	jsonResult.put("returnMsg", "请求参数格式错误");
		    	return jsonResult.toString();
			}
	        	        
	        // message, encryptData and callbackURL always end up in the Bundle: the given value
	        // when present, including "", otherwise "".
	        if (map.get(URLEncoder.encode("message")) != null) {
	            bundle.putString("message", map.get(URLEncoder.encode("message")));
			} else {
				bundle.putString("message", "");
			}
	        
	        if (map.get(URLEncoder.encode("encryptData")) != null) {
	            bundle.putString("encryptData", map.get(URLEncoder.encode("encryptData")));
			} else {
				bundle.putString("encryptData", "");
			}
	        
	        if (map.get(URLEncoder.encode("callbackURL")) != null) {
	            bundle.putString("callbackURL", map.get(URLEncoder.encode("callbackURL")));
			} else {
				bundle.putString("callbackURL", "");
			}
	        
	        // A present scanType is normalised to lower case only when it is login, sign or
	        // decrypt, so "SIGN" becomes "sign". Any other present value leaves the key unset,
	        // while an absent one sets it to "". The three checks are independent and at most one
	        // can match.
	        if (map.get(URLEncoder.encode("scanType")) != null) {
	        	
	        	if("login".equals(map.get(URLEncoder.encode("scanType")).toLowerCase())) {
	        		bundle.putString("scanType", "login");
	        	}
	        	
	        	if("sign".equals(map.get(URLEncoder.encode("scanType")).toLowerCase())) {
	        		bundle.putString("scanType", "sign");
	        	}
	        	
	        	if("decrypt".equals(map.get(URLEncoder.encode("scanType")).toLowerCase())) {
	        		bundle.putString("scanType", "decrypt");
	        	}
	        	
			} else {
				bundle.putString("scanType", "");
			}
	        	        
	        // Unlike sign and verifySign, msgWrapper gets no "0" default here; it is sent only
	        // when the key is present.
	        if (map.get(URLEncoder.encode("msgWrapper")) != null) {
	            bundle.putString("msgWrapper", map.get(URLEncoder.encode("msgWrapper")));
			}
	        
	        if (map.get(URLEncoder.encode("certID")) != null) {
	            bundle.putString("certID", map.get(URLEncoder.encode("certID")));
			} 
	        
	        if (map.get(URLEncoder.encode("certPwd")) != null) {
	            bundle.putString("certPwd", map.get(URLEncoder.encode("certPwd")));
			}
	        
	        // "10" marks this request; the normalised scanMode and scanType values travel
	        // alongside it.
	        bundle.putString("OperateState", "10");
	        bundle.putBoolean("NeedTip", mBNeedTip);
	        intent.putExtras(bundle);
	        synchronized (sLock) {
	        	mContext.startActivity(intent);
				try {
					sLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
					Thread.currentThread().interrupt();
					throw e;
				}
			}
    	}catch(Exception e){
    		JSONObject jsonResult = new JSONObject();
        	jsonResult.put("returnCode", 10001);
        	jsonResult.put("returnMsg", "请求参数格式错误");
        	return jsonResult.toString();
    	}
    	mStrResValue = Result.getPayResult();
		return mStrResValue;
	}
    
    /**
     * Requires tokenID, appID and a non-empty QRContent; certID and certPwd are optional and only
     * null-checked. The Bundle goes out with OperateState "26". QRSign and QREnvelopeDecrypt use
     * the same parameter rules with codes "27" and "28".
     */
    public String QRLogin(String urlRequest) {
    	try{
        	Map<String, String> map = WebUtil.getURLRequest(urlRequest);
	        Intent intent = new Intent(mContext, MainActivity.class);                
	        Bundle bundle = new Bundle();
	        
	        if (map.get(URLEncoder.encode("tokenID")) != null
	        		&& !"".equals(map.get(URLEncoder.encode("tokenID")))) {
	            bundle.putString("tokenID", map.get(URLEncoder.encode("tokenID")));
			} else {
		    	JSONObject jsonResult = new JSONObject();
		    	jsonResult.put("returnCode", 10001);
		    	jsonResult.put("returnMsg", "请求参数格式错误");
		    	return jsonResult.toString();
			}
	        
	        if (map.get(URLEncoder.encode("appID")) != null
	        		&& !"".equals(map.get(URLEncoder.encode("appID")))) {
	            bundle.putString("appID", map.get(URLEncoder.encode("appID")));
	            // Decoded appID is written to the shared constant before QRContent is checked.
	            CommonConst.JSHECACCISTD_SM2_APPID = URLDecoder.decode(map.get(URLEncoder.encode("appID")));
			} else {
		    	JSONObject jsonResult = new JSONObject();
		    	jsonResult.put("returnCode", 10001);
		    	jsonResult.put("returnMsg", "请求参数格式错误");
		    	return jsonResult.toString();
			}
	        	        
	        // QRContent must be non-empty here, unlike in scan, where it is optional.
	        if (map.get(URLEncoder.encode("QRContent")) != null
	        		&& !"".equals(map.get(URLEncoder.encode("QRContent")))) {
	            bundle.putString("QRContent", map.get(URLEncoder.encode("QRContent")));
			} else {
		    	JSONObject jsonResult = new JSONObject();
		    	jsonResult.put("returnCode", 10001);
		    	jsonResult.put("returnMsg", "请求参数格式错误");
		    	return jsonResult.toString();
			}
	        
	        if (map.get(URLEncoder.encode("certID")) != null) {
	            bundle.putString("certID", map.get(URLEncoder.encode("certID")));
			} 
	        
	        if (map.get(URLEncoder.encode("certPwd")) != null) {
	            bundle.putString("certPwd", map.get(URLEncoder.encode("certPwd")));
			} 
	        	        
	        bundle.putString("OperateState", "26");
	        bundle.putBoolean("NeedTip", mBNeedTip);
	        intent.putExtras(bundle);
	        synchronized (sLock) {
	        	mContext.startActivity(intent);
				try {
					sLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
					Thread.currentThread().interrupt();
					throw e;
				}
			}
    	}catch(Exception e){
    		JSONObject jsonResult = new JSONObject();
        	jsonResult.put("returnCode", 10001);
        	jsonResult.put("returnMsg", "请求参数格式错误");
        	return jsonResult.toString();
    	}
    	mStrResValue = Result.getPayResult();
		return mStrResValue;
	}
    
    /**
     * Same parameter rules as QRLogin—tokenID, appID and QRContent required, certID and certPwd
     * optional—but tagged with OperateState "27".
     */
    public String QRSign(String urlRequest) {
    	try{
        	Map<String, String> map = WebUtil.getURLRequest(urlRequest);

	        Intent intent = new Intent(mContext, MainActivity.class);                
	        Bundle bundle = new Bundle();
	        
	        if (map.get(URLEncoder.encode("tokenID")) != null
	        		&& !"".equals(map.get(URLEncoder.encode("tokenID")))) {
	            bundle.putString("tokenID", map.get(URLEncoder.encode("tokenID")));
			} else {
		    	JSONObject jsonResult = new JSONObject();
		    	jsonResult.put("returnCode", 10001);
		    	jsonResult.put("returnMsg", "请求参数格式错误");
		    	return jsonResult.toString();
			}
	        
	        if (map.get(URLEncoder.encode("appID")) != null
	        		&& !"".equals(map.get(URLEncoder.encode("appID")))) {
	            bundle.putString("appID", map.get(URLEncoder.encode("appID")));
	            CommonConst.JSHECACCISTD_SM2_APPID = URLDecoder.decode(map.get(URLEncoder.encode("appID")));
			} else {
		    	JSONObject jsonResult = new JSONObject();
		    	jsonResult.put("returnCode", 10001);
		    	jsonResult.put("returnMsg", "请求参数格式错误");
		    	return jsonResult.toString();
			}
	        	        
	        if (map.get(URLEncoder.encode("QRContent")) != null
	        		&& !"".equals(map.get(URLEncoder.encode("QRContent")))) {
	            bundle.putString("QRContent", map.get(URLEncoder.encode("QRContent")));
			} else {
		    	JSONObject jsonResult = new JSONObject();
		    	jsonResult.put("returnCode", 10001);
		    	jsonResult.put("returnMsg", "请求参数格式错误");
		    	return jsonResult.toString();
			}
	        
	        if (map.get(URLEncoder.encode("certID")) != null) {
	            bundle.putString("certID", map.get(URLEncoder.encode("certID")));
			} 
	        
	        if (map.get(URLEncoder.encode("certPwd")) != null) {
	            bundle.putString("certPwd", map.get(URLEncoder.encode("certPwd")));
			} 
	        	        
	        // "27" is the only difference between this Bundle and the one QRLogin builds for the
	        // same input.
	        bundle.putString("OperateState", "27");
	        bundle.putBoolean("NeedTip", mBNeedTip);
	        intent.putExtras(bundle);
	        synchronized (sLock) {
	        	mContext.startActivity(intent);
				try {
					sLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
					Thread.currentThread().interrupt();
					throw e;
				}
			}
    	}catch(Exception e){
    		JSONObject jsonResult = new JSONObject();
        	jsonResult.put("returnCode", 10001);
        	jsonResult.put("returnMsg", "请求参数格式错误");
        	return jsonResult.toString();
    	}
    	mStrResValue = Result.getPayResult();
		return mStrResValue;
	}
    
    /**
     * Same parameters as QRLogin and QRSign, sent with OperateState "28"; the three QR requests
     * differ only by this code.
     */
    public String QREnvelopeDecrypt(String urlRequest) {
    	try{
        	Map<String, String> map = WebUtil.getURLRequest(urlRequest);

	        Intent intent = new Intent(mContext, MainActivity.class);                
	        Bundle bundle = new Bundle();
	        
	        if (map.get(URLEncoder.encode("tokenID")) != null
	        		&& !"".equals(map.get(URLEncoder.encode("tokenID")))) {
	            bundle.putString("tokenID", map.get(URLEncoder.encode("tokenID")));
			} else {
		    	JSONObject jsonResult = new JSONObject();
		    	jsonResult.put("returnCode", 10001);
		    	jsonResult.put("returnMsg", "请求参数格式错误");
		    	return jsonResult.toString();
			}
	        
	        if (map.get(URLEncoder.encode("appID")) != null
	        		&& !"".equals(map.get(URLEncoder.encode("appID")))) {
	            bundle.putString("appID", map.get(URLEncoder.encode("appID")));
	            CommonConst.JSHECACCISTD_SM2_APPID = URLDecoder.decode(map.get(URLEncoder.encode("appID")));
			} else {
		    	JSONObject jsonResult = new JSONObject();
		    	jsonResult.put("returnCode", 10001);
		    	jsonResult.put("returnMsg", "请求参数格式错误");
		    	return jsonResult.toString();
			}
	        
	        if (map.get(URLEncoder.encode("QRContent")) != null
	        		&& !"".equals(map.get(URLEncoder.encode("QRContent")))) {
	            bundle.putString("QRContent", map.get(URLEncoder.encode("QRContent")));
			} else {
		    	JSONObject jsonResult = new JSONObject();
		    	jsonResult.put("returnCode", 10001);
		    	jsonResult.put("returnMsg", "请求参数格式错误");
		    	return jsonResult.toString();
			}
	        
	        if (map.get(URLEncoder.encode("certID")) != null) {
	            bundle.putString("certID", map.get(URLEncoder.encode("certID")));
			} 
	        
	        if (map.get(URLEncoder.encode("certPwd")) != null) {
	            bundle.putString("certPwd", map.get(URLEncoder.encode("certPwd")));
			} 
	        	        
	        bundle.putString("OperateState", "28");
	        bundle.putBoolean("NeedTip", mBNeedTip);
	        intent.putExtras(bundle);
	        synchronized (sLock) {
	        	mContext.startActivity(intent);
				try {
					sLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
					Thread.currentThread().interrupt();
					throw e;
				}
			}
    	}catch(Exception e){
    		JSONObject jsonResult = new JSONObject();
        	jsonResult.put("returnCode", 10001);
        	jsonResult.put("returnMsg", "请求参数格式错误");
        	return jsonResult.toString();
    	}
    	mStrResValue = Result.getPayResult();
		return mStrResValue;
	}
    
    /**
     * Needs only tokenID and sends OperateState "14"; getCertInfoList takes the same input and
     * differs only by its code, "24".
     */
    public String enumCertIDs(String urlRequest) {
    	try{
        	Map<String, String> map = WebUtil.getURLRequest(urlRequest);

	        Intent intent = new Intent(mContext, MainActivity.class);                
	        Bundle bundle = new Bundle();
	        
	        if (map.get(URLEncoder.encode("tokenID")) != null
	        		&& !"".equals(map.get(URLEncoder.encode("tokenID")))) {
	            bundle.putString("tokenID", map.get(URLEncoder.encode("tokenID")));
			} else {
		    	JSONObject jsonResult = new JSONObject();
		    	jsonResult.put("returnCode", 10001);
		    	jsonResult.put("returnMsg", "请求参数格式错误");
		    	return jsonResult.toString();
			}
	        	        
	        bundle.putString("OperateState", "14");
	        bundle.putBoolean("NeedTip", mBNeedTip);
	        intent.putExtras(bundle);
	        synchronized (sLock) {
	        	mContext.startActivity(intent);
				try {
					sLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
					Thread.currentThread().interrupt();
					throw e;
				}
			}
    	}catch(Exception e){
    		JSONObject jsonResult = new JSONObject();
        	jsonResult.put("returnCode", 10001);
        	jsonResult.put("returnMsg", "请求参数格式错误");
        	return jsonResult.toString();
    	}
    	mStrResValue = Result.getPayResult();
		return mStrResValue;
	}
    
    /**
     * Needs only certID and sends OperateState "15"; verifyCert accepts the same single parameter
     * under code "18".
     */
    public String getCertByID(String urlRequest) {
    	try{
        	Map<String, String> map = WebUtil.getURLRequest(urlRequest);

	        Intent intent = new Intent(mContext, MainActivity.class);                
	        Bundle bundle = new Bundle();
	        
	        if (map.get(URLEncoder.encode("certID")) != null
	        		&& !"".equals(map.get(URLEncoder.encode("certID")))) {
	            bundle.putString("certID", map.get(URLEncoder.encode("certID")));
			} else {
		    	JSONObject jsonResult = new JSONObject();
		    	jsonResult.put("returnCode", 10001);
		    	jsonResult.put("returnMsg", "请求参数格式错误");
		    	return jsonResult.toString();
			}
	        	        
	        bundle.putString("OperateState", "15");
	        bundle.putBoolean("NeedTip", mBNeedTip);
	        intent.putExtras(bundle);
	        synchronized (sLock) {
	        	mContext.startActivity(intent);
				try {
					sLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
					Thread.currentThread().interrupt();
					throw e;
				}
			}
    	}catch(Exception e){
    		JSONObject jsonResult = new JSONObject();
        	jsonResult.put("returnCode", 10001);
        	jsonResult.put("returnMsg", "请求参数格式错误");
        	return jsonResult.toString();
    	}
    	mStrResValue = Result.getPayResult();
		return mStrResValue;
	}
    
    /**
     * Requires cert and itemNo and sends them with OperateState "16". itemNo is passed as the raw
     * string, and nothing here checks that it is numeric.
     */
    public String getCertItem(String urlRequest) {
    	try{
        	Map<String, String> map = WebUtil.getURLRequest(urlRequest);
	        Intent intent = new Intent(mContext, MainActivity.class);                
	        Bundle bundle = new Bundle();
	        
	        if (map.get(URLEncoder.encode("cert")) != null
	        		&& !"".equals(map.get(URLEncoder.encode("cert")))) {
	            bundle.putString("cert", map.get(URLEncoder.encode("cert")));
			} else {
		    	JSONObject jsonResult = new JSONObject();
		    	jsonResult.put("returnCode", 10001);
		    	jsonResult.put("returnMsg", "请求参数格式错误");
		    	return jsonResult.toString();
			}
	        
	        if (map.get(URLEncoder.encode("itemNo")) != null
	        		&& !"".equals(map.get(URLEncoder.encode("itemNo")))) {
	            bundle.putString("itemNo", map.get(URLEncoder.encode("itemNo")));
			} else {
		    	JSONObject jsonResult = new JSONObject();
		    	jsonResult.put("returnCode", 10001);
		    	jsonResult.put("returnMsg", "请求参数格式错误");
		    	return jsonResult.toString();
			}	        
	        	        
	        bundle.putString("OperateState", "16");
	        bundle.putBoolean("NeedTip", mBNeedTip);
	        intent.putExtras(bundle);
	        synchronized (sLock) {
	        	mContext.startActivity(intent);
				try {
					sLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
					Thread.currentThread().interrupt();
					throw e;
				}
			}
    	}catch(Exception e){
    		JSONObject jsonResult = new JSONObject();
        	jsonResult.put("returnCode", 10001);
        	jsonResult.put("returnMsg", "请求参数格式错误");
        	return jsonResult.toString();
    	}
    	mStrResValue = Result.getPayResult();
		return mStrResValue;
	}
    
    /**
     * Requires cert and oid, sent with OperateState "17"; the oid text is forwarded as given, with
     * no format check.
     */
    public String getCertExt(String urlRequest) {
    	try{
        	Map<String, String> map = WebUtil.getURLRequest(urlRequest);

	        Intent intent = new Intent(mContext, MainActivity.class);                
	        Bundle bundle = new Bundle();
	        
	        if (map.get(URLEncoder.encode("cert")) != null
	        		&& !"".equals(map.get(URLEncoder.encode("cert")))) {
	            bundle.putString("cert", map.get(URLEncoder.encode("cert")));
			} else {
		    	JSONObject jsonResult = new JSONObject();
		    	jsonResult.put("returnCode", 10001);
		    	jsonResult.put("returnMsg", "请求参数格式错误");
		    	return jsonResult.toString();
			}
	        
	        if (map.get(URLEncoder.encode("oid")) != null
	        		&& !"".equals(map.get(URLEncoder.encode("oid")))) {
	            bundle.putString("oid", map.get(URLEncoder.encode("oid")));
			} else {
		    	JSONObject jsonResult = new JSONObject();
		    	jsonResult.put("returnCode", 10001);
		    	jsonResult.put("returnMsg", "请求参数格式错误");
		    	return jsonResult.toString();
			}	        
	        	        
	        bundle.putString("OperateState", "17");
	        bundle.putBoolean("NeedTip", mBNeedTip);
	        intent.putExtras(bundle);
	        synchronized (sLock) {
	        	mContext.startActivity(intent);
				try {
					sLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
					Thread.currentThread().interrupt();
					throw e;
				}
			}
    	}catch(Exception e){
    		JSONObject jsonResult = new JSONObject();
        	jsonResult.put("returnCode", 10001);
        	jsonResult.put("returnMsg", "请求参数格式错误");
        	return jsonResult.toString();
    	}
    	mStrResValue = Result.getPayResult();
		return mStrResValue;
	}
    
    /**
     * certID alone, sent with OperateState "18"; the input rules match getCertByID.
     */
    public String verifyCert(String urlRequest) {
    	try{
	        Map<String, String> map = WebUtil.getURLRequest(urlRequest);
	        Intent intent = new Intent(mContext, MainActivity.class);                
	        Bundle bundle = new Bundle();
	        
	        if (map.get(URLEncoder.encode("certID")) != null
	        		&& !"".equals(map.get(URLEncoder.encode("certID")))) {
	            bundle.putString("certID", map.get(URLEncoder.encode("certID")));
			} else {
		    	JSONObject jsonResult = new JSONObject();
		    	jsonResult.put("returnCode", 10001);
		    	jsonResult.put("returnMsg", "请求参数格式错误");
		    	return jsonResult.toString();
			}
	        	        
	        bundle.putString("OperateState", "18");
	        bundle.putBoolean("NeedTip", mBNeedTip);
	        intent.putExtras(bundle);
	        synchronized (sLock) {
	        	mContext.startActivity(intent);
				try {
					sLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
					Thread.currentThread().interrupt();
					throw e;
				}
			}
    	}catch(Exception e){
    		JSONObject jsonResult = new JSONObject();
        	jsonResult.put("returnCode", 10001);
        	jsonResult.put("returnMsg", "请求参数格式错误");
        	return jsonResult.toString();
    	}
    	mStrResValue = Result.getPayResult();
		return mStrResValue;
	}
    
    /**
     * Requires message, sigAlg, signature and certID; msgWrapper defaults to "0" when absent. The
     * Bundle goes out with OperateState "19".
     */
    public String verifySign(String urlRequest) {
    	try{
        	Map<String, String> map = WebUtil.getURLRequest(urlRequest);
	        Intent intent = new Intent(mContext, MainActivity.class);                
	        Bundle bundle = new Bundle();
	        
	        if (map.get(URLEncoder.encode("message")) != null
	        		&& !"".equals(map.get(URLEncoder.encode("message")))) {
	            bundle.putString("message", map.get(URLEncoder.encode("message")));
			} else {
		    	JSONObject jsonResult = new JSONObject();
		    	jsonResult.put("returnCode", 10001);
		    	jsonResult.put("returnMsg", "请求参数格式错误");
		    	return jsonResult.toString();
			}
	        
	        if (map.get(URLEncoder.encode("sigAlg")) != null
	        		&& !"".equals(map.get(URLEncoder.encode("sigAlg")))) {
	            bundle.putString("sigAlg", map.get(URLEncoder.encode("sigAlg")));
			} else {
		    	JSONObject jsonResult = new JSONObject();
		    	jsonResult.put("returnCode", 10001);
		    	jsonResult.put("returnMsg", "请求参数格式错误");
		    	return jsonResult.toString();
			}
	        
	        if (map.get(URLEncoder.encode("signature")) != null
	        		&& !"".equals(map.get(URLEncoder.encode("signature")))) {
	            bundle.putString("signature", map.get(URLEncoder.encode("signature")));
			} else {
		    	JSONObject jsonResult = new JSONObject();
		    	jsonResult.put("returnCode", 10001);
		    	jsonResult.put("returnMsg", "请求参数格式错误");
		    	return jsonResult.toString();
			}
	        
	        if (map.get(URLEncoder.encode("certID")) != null
	        		&& !"".equals(map.get(URLEncoder.encode("certID")))) {
	            bundle.putString("certID", map.get(URLEncoder.encode("certID")));
			} else {
		    	JSONObject jsonResult = new JSONObject();
		    	jsonResult.put("returnCode", 10001);
		    	jsonResult.put("returnMsg", "请求参数格式错误");
		    	return jsonResult.toString();
			}	        
	        
	        // Same msgWrapper rule as sign: "0" only when the key is missing, and an empty string
	        // passes through unchanged.
	        if (map.get(URLEncoder.encode("msgWrapper")) != null) {
	            bundle.putString("msgWrapper", map.get(URLEncoder.encode("msgWrapper")));
			} else {
				bundle.putString("msgWrapper", "0");
			}
	        	        
	        bundle.putString("OperateState", "19");
	        bundle.putBoolean("NeedTip", mBNeedTip);
	        intent.putExtras(bundle);
	        synchronized (sLock) {
	        	mContext.startActivity(intent);
				try {
					sLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
					Thread.currentThread().interrupt();
					throw e;
				}
			}
    	}catch(Exception e){
    		JSONObject jsonResult = new JSONObject();
        	jsonResult.put("returnCode", 10001);
        	jsonResult.put("returnMsg", "请求参数格式错误");
        	return jsonResult.toString();
    	}
    	mStrResValue = Result.getPayResult();
		return mStrResValue;
	}
    
    /**
     * Requires message and certID and sends OperateState "21"; no certPwd is read, unlike decrypt.
     */
    public String encrypt(String urlRequest) {
		try {
			Map<String, String> map = WebUtil.getURLRequest(urlRequest);

			Intent intent = new Intent(mContext, MainActivity.class);
			Bundle bundle = new Bundle();

			if (map.get(URLEncoder.encode("message")) != null
					&& !"".equals(map.get(URLEncoder.encode("message")))) {
				bundle.putString("message", map.get(URLEncoder.encode("message")));
			} else {
				JSONObject jsonResult = new JSONObject();
				jsonResult.put("returnCode", 10001);
				jsonResult.put("returnMsg", "请求参数格式错误");
				return jsonResult.toString();
			}

			if (map.get(URLEncoder.encode("certID")) != null
					&& !"".equals(map.get(URLEncoder.encode("certID")))) {
				bundle.putString("certID", map.get(URLEncoder.encode("certID")));
			} else {
				JSONObject jsonResult = new JSONObject();
				jsonResult.put("returnCode", 10001);
				jsonResult.put("returnMsg", "请求参数格式错误");
				return jsonResult.toString();
			}

			bundle.putString("OperateState", "21");
			bundle.putBoolean("NeedTip", mBNeedTip);
			intent.putExtras(bundle);
			synchronized (sLock) {
				mContext.startActivity(intent);
				try {
					sLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
					Thread.currentThread().interrupt();
					throw e;
				}
			}
		} catch (Exception e) {
			JSONObject jsonResult = new JSONObject();
			jsonResult.put("returnCode", 10001);
			jsonResult.put("returnMsg", "请求参数格式错误");
			return jsonResult.toString();
		}
		mStrResValue = Result.getPayResult();
		return mStrResValue;
	}
    
    /**
     * Requires encryptData, certID and certPwd, all non-empty, and sends OperateState "22".
     */
    public String decrypt(String urlRequest) {
    	try{
        	Map<String, String> map = WebUtil.getURLRequest(urlRequest);

	        Intent intent = new Intent(mContext, MainActivity.class);                
	        Bundle bundle = new Bundle();
	        
	        if (map.get(URLEncoder.encode("encryptData")) != null
	        		&& !"".equals(map.get(URLEncoder.encode("encryptData")))) {
	            bundle.putString("encryptData", map.get(URLEncoder.encode("encryptData")));
			} else {
		    	JSONObject jsonResult = new JSONObject();
		    	jsonResult.put("returnCode", 10001);
		    	jsonResult.put("returnMsg", "请求参数格式错误");
		    	return jsonResult.toString();
			}	        
	        
	        if (map.get(URLEncoder.encode("certID")) != null
	        		&& !"".equals(map.get(URLEncoder.encode("certID")))) {
	            bundle.putString("certID", map.get(URLEncoder.encode("certID")));
			} else {
		    	JSONObject jsonResult = new JSONObject();
		    	jsonResult.put("returnCode", 10001);
		    	jsonResult.put("returnMsg", "请求参数格式错误");
		    	return jsonResult.toString();
			}	        
	        
	        if (map.get(URLEncoder.encode("certPwd")) != null
	        		&& !"".equals(map.get(URLEncoder.encode("certPwd")))) {
	            bundle.putString("certPwd", map.get(URLEncoder.encode("certPwd")));
			} else {
		    	JSONObject jsonResult = new JSONObject();
		    	jsonResult.put("returnCode", 10001);
		    	jsonResult.put("returnMsg", "请求参数格式错误");
		    	return jsonResult.toString();
			}
	        	        
	        bundle.putString("OperateState", "22");
	        bundle.putBoolean("NeedTip", mBNeedTip);
	        intent.putExtras(bundle);
	        synchronized (sLock) {
	        	mContext.startActivity(intent);
				try {
					sLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
					Thread.currentThread().interrupt();
					throw e;
				}
			}
    	}catch(Exception e){
    		JSONObject jsonResult = new JSONObject();
        	jsonResult.put("returnCode", 10001);
        	jsonResult.put("returnMsg", "请求参数格式错误");
        	return jsonResult.toString();
    	}
    	mStrResValue = Result.getPayResult();
		return mStrResValue;
	}
    
	/**
	 * Only OCRFlag is required; OCRKey, copyIDPhoto, personName, personID and authFlag are added
	 * when present and non-empty. The Bundle goes out with OperateState "23". Unlike
	 * applyCertByFace it sends no colour or debug extras, so the face-auth setters have no effect
	 * here.
	 */
	public String faceAuth(String urlRequest) {
		try {
			Map<String, String> map = WebUtil.getURLRequest(urlRequest);

			Intent intent = new Intent(mContext, MainActivity.class);
			Bundle bundle = new Bundle();

			if (map.get(URLEncoder.encode("OCRFlag")) != null
					&& !"".equals(map.get(URLEncoder.encode("OCRFlag")))) {
				bundle.putString("OCRFlag", map.get(URLEncoder.encode("OCRFlag")));
			} else {
				JSONObject jsonResult = new JSONObject();
				jsonResult.put("returnCode", 10001);
				jsonResult.put("returnMsg", "请求参数格式错误");
				return jsonResult.toString();
			}

			if (map.get(URLEncoder.encode("OCRKey")) != null
					&& !"".equals(map.get(URLEncoder.encode("OCRKey")))) {
				bundle.putString("OCRKey",
						map.get(URLEncoder.encode("OCRKey")));
			}

			if (map.get(URLEncoder.encode("copyIDPhoto")) != null
					&& !"".equals(map.get(URLEncoder.encode("copyIDPhoto")))) {
				bundle.putString("copyIDPhoto", map.get(URLEncoder.encode("copyIDPhoto")));
			}
			
			if (map.get(URLEncoder.encode("personName")) != null
					&& !"".equals(map.get(URLEncoder.encode("personName")))) {
				bundle.putString("personName",
						map.get(URLEncoder.encode("personName")));
			}

			if (map.get(URLEncoder.encode("personID")) != null
					&& !"".equals(map.get(URLEncoder.encode("personID")))) {
				bundle.putString("personID",
						map.get(URLEncoder.encode("personID")));
			}

			// authFlag is forwarded as the raw string when present; nothing here interprets it.
			if (map.get(URLEncoder.encode("authFlag")) != null
					&& !"".equals(map.get(URLEncoder.encode("authFlag")))) {
				bundle.putString("authFlag", map.get(URLEncoder.encode("authFlag")));
			}

			bundle.putString("OperateState", "23");
			bundle.putBoolean("NeedTip", mBNeedTip);
			intent.putExtras(bundle);
			synchronized (sLock) {
				mContext.startActivity(intent);
				try {
					sLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
					Thread.currentThread().interrupt();
					throw e;
				}
			}
		} catch (Exception e) {
			JSONObject jsonResult = new JSONObject();
			jsonResult.put("returnCode", 10001);
			jsonResult.put("returnMsg", "请求参数格式错误");
			return jsonResult.toString();
		}
		mStrResValue = Result.getPayResult();
		return mStrResValue;
	}
     
    /**
     * tokenID only, sent with OperateState "24"; same input rules as enumCertIDs.
     */
    public String getCertInfoList(String urlRequest) {
    	try{
    		Map<String, String> map = WebUtil.getURLRequest(urlRequest);

	        Intent intent = new Intent(mContext, MainActivity.class);                
	        Bundle bundle = new Bundle();
	        
	        if (map.get(URLEncoder.encode("tokenID")) != null
	        		&& !"".equals(map.get(URLEncoder.encode("tokenID")))) {
	            bundle.putString("tokenID", map.get(URLEncoder.encode("tokenID")));
			} else {
		    	JSONObject jsonResult = new JSONObject();
		    	jsonResult.put("returnCode", 10001);
		    	jsonResult.put("returnMsg", "请求参数格式错误");
		    	return jsonResult.toString();
			}
	        	        
	        bundle.putString("OperateState", "24");
	        bundle.putBoolean("NeedTip", mBNeedTip);
	        intent.putExtras(bundle);
	        synchronized (sLock) {
	        	mContext.startActivity(intent);
				try {
					sLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
					Thread.currentThread().interrupt();
					throw e;
				}
			}
    	}catch(Exception e){
    		JSONObject jsonResult = new JSONObject();
        	jsonResult.put("returnCode", 10001);
        	jsonResult.put("returnMsg", "请求参数格式错误");
        	return jsonResult.toString();
    	}
    	mStrResValue = Result.getPayResult();
		return mStrResValue;
	}
    
    /**
     * Requires tokenID, requestNumber, commonName and certType; certPwd and devType are optional.
     * The Bundle goes out with OperateState "25". Compared with applyCert it needs requestNumber
     * but no signature fields.
     */
    public String downloadCert(String urlRequest) {
    	try{
    		Map<String, String> map = WebUtil.getURLRequest(urlRequest);

	        Intent intent = new Intent(mContext, MainActivity.class);                
	        Bundle bundle = new Bundle();
	        
	        if (map.get(URLEncoder.encode("tokenID")) != null
	        		&& !"".equals(URLEncoder.encode(map.get("tokenID")))) {
	            bundle.putString("tokenID", map.get(URLEncoder.encode("tokenID")));
			} else {
		    	JSONObject jsonResult = new JSONObject();
		    	jsonResult.put("returnCode", 10001);
		    	jsonResult.put("returnMsg", "请求参数格式错误");
		    	return jsonResult.toString();
			}
	        
	        // Encoding the value does not change the emptiness test, as in userLogin; the value
	        // itself is forwarded as stored.
	        if (map.get(URLEncoder.encode("requestNumber")) != null
	        		&& !"".equals(URLEncoder.encode(map.get("requestNumber")))) {
	            bundle.putString("requestNumber", map.get(URLEncoder.encode("requestNumber")));
			} else {
		    	JSONObject jsonResult = new JSONObject();
		    	jsonResult.put("returnCode", 10001);
		    	jsonResult.put("returnMsg", "请求参数格式错误");
		    	return jsonResult.toString();
			}
	        
			if (map.get(URLEncoder.encode("commonName")) != null
					&& !"".equals(URLEncoder.encode(map.get("commonName")))) {
	        	 bundle.putString("commonName", map.get(URLEncoder.encode("commonName")));
			} else {
		    	JSONObject jsonResult = new JSONObject();
		    	jsonResult.put("returnCode", 10001);
		    	jsonResult.put("returnMsg", "请求参数格式错误");
		    	return jsonResult.toString();
			}
	        	        
	        if (map.get(URLEncoder.encode("certType")) != null
	        		&& !"".equals(map.get(URLEncoder.encode("certType")))) {
	            bundle.putString("certType", map.get(URLEncoder.encode("certType")));
			} else {
		    	JSONObject jsonResult = new JSONObject();
		    	jsonResult.put("returnCode", 10001);
		    	jsonResult.put("returnMsg", "请求参数格式错误");
		    	return jsonResult.toString();
			}
	        
	        // certPwd and devType are left out when absent or empty, without failing the request.
	        if (map.get(URLEncoder.encode("certPwd")) != null
	        		&& !"".equals(map.get(URLEncoder.encode("certPwd")))) {
	            bundle.putString("certPwd", map.get(URLEncoder.encode("certPwd")));
			}
	        
	        if (map.get(URLEncoder.encode("devType")) != null
	        		&& !"".equals(map.get(URLEncoder.encode("devType")))) {
	            bundle.putString("devType", map.get(URLEncoder.encode("devType")));
			}
	        	        
	        bundle.putString("OperateState", "25");
	        bundle.putBoolean("NeedTip", mBNeedTip);
	        intent.putExtras(bundle);
	        synchronized (sLock) {
	        	mContext.startActivity(intent);
				try {
					sLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
					Thread.currentThread().interrupt();
					throw e;
				}
			}
    	}catch(Exception e){
    		JSONObject jsonResult = new JSONObject();
        	jsonResult.put("returnCode", 10001);
        	jsonResult.put("returnMsg", "请求参数格式错误");
        	return jsonResult.toString();
    	}
    	mStrResValue = Result.getPayResult();
		return mStrResValue;
	}
    
    /**
     * Needs a non-empty mobile and sends OperateState "29"; the number's format is not checked
     * here.
     */
    public String getLoginValidationCode(String urlRequest) {
    	try{
    		Map<String, String> map = WebUtil.getURLRequest(urlRequest);

	        Intent intent = new Intent(mContext, MainActivity.class);                
	        Bundle bundle = new Bundle();
	        
	        if (map.get(URLEncoder.encode("mobile")) != null
	        		&& !"".equals(URLEncoder.encode(map.get("mobile")))) {
	            bundle.putString("mobile", map.get(URLEncoder.encode("mobile")));
			} else {
		    	JSONObject jsonResult = new JSONObject();
		    	jsonResult.put("returnCode", 10001);
		    	jsonResult.put("returnMsg", "请求参数格式错误");
		    	return jsonResult.toString();
			}
	        	        
	        bundle.putString("OperateState", "29");
	        bundle.putBoolean("NeedTip", mBNeedTip);
	        intent.putExtras(bundle);
	        synchronized (sLock) {
	        	mContext.startActivity(intent);
				try {
					sLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
					Thread.currentThread().interrupt();
					throw e;
				}
			}
    	}catch(Exception e){
    		JSONObject jsonResult = new JSONObject();
        	jsonResult.put("returnCode", 10001);
        	jsonResult.put("returnMsg", "请求参数格式错误");
        	return jsonResult.toString();
    	}
    	mStrResValue = Result.getPayResult();
		return mStrResValue;
	}
    
    /**
     * Both fields must be non-empty, and they are sent with OperateState "30". The key must be
     * spelled valiationCode exactly, since that is the name looked up.
     */
    public String userLoginByValidationCode(String urlRequest) {
    	try{
    		Map<String, String> map = WebUtil.getURLRequest(urlRequest);

	        Intent intent = new Intent(mContext, MainActivity.class);                
	        Bundle bundle = new Bundle();
	        //accountName valiationCode
	        if (map.get(URLEncoder.encode("accountName")) != null
	        		&& !"".equals(URLEncoder.encode(map.get("accountName")))) {
	            bundle.putString("accountName", map.get(URLEncoder.encode("accountName")));
			} else {
		    	JSONObject jsonResult = new JSONObject();
		    	jsonResult.put("returnCode", 10001);
		    	jsonResult.put("returnMsg", "请求参数格式错误");
		    	return jsonResult.toString();
			}
	        
            if (map.get(URLEncoder.encode("valiationCode")) != null
	        		&& !"".equals(URLEncoder.encode(map.get("valiationCode")))) {
	            bundle.putString("valiationCode", map.get(URLEncoder.encode("valiationCode")));
			} else {
		    	JSONObject jsonResult = new JSONObject();
		    	jsonResult.put("returnCode", 10001);
		    	jsonResult.put("returnMsg", "请求参数格式错误");
		    	return jsonResult.toString();
			}
            
	        // "30" marks this request; no appID or token is involved, only the two fields above.
	        bundle.putString("OperateState", "30");
	        bundle.putBoolean("NeedTip", mBNeedTip);
	        intent.putExtras(bundle);
	        synchronized (sLock) {
	        	mContext.startActivity(intent);
				try {
					sLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
					Thread.currentThread().interrupt();
					throw e;
				}
			}
    	}catch(Exception e){
    		JSONObject jsonResult = new JSONObject();
        	jsonResult.put("returnCode", 10001);
        	jsonResult.put("returnMsg", "请求参数格式错误");
        	return jsonResult.toString();
    	}
    	mStrResValue = Result.getPayResult();
		return mStrResValue;
	}
    
    /**
     * Treats the argument as a package name: getPackageInfo returns when the package is installed
     * and throws NameNotFoundException when it is not, which maps to false. Other exceptions are
     * not caught here.
     */
    private boolean isAppInstalled(String uri) {
        PackageManager pm = mContext.getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }
    
    /**
     * Returns true only when an active network exists and reports isAvailable(). No active
     * network, where getActiveNetworkInfo returns null, gives false; so does any exception, such
     * as a null ConnectivityManager failing on the method call.
     */
    private boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo != null) {
                return networkInfo.isAvailable();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }
    
}
