/*
 * Runs one face-verification task on a worker thread. When liveness succeeded, it pulls each
 * captured NV21 frame from the native library, turns it into a rotated and downscaled JPEG and
 * hands it back. It then reads the library's combined data buffer as Base64 to use as the best
 * photo. That photo is posted with the person's details and ID photo to a face-recognition
 * service, using the licence-carrying variant for reset tasks. The JSON reply is copied onto the
 * shared PersonTask, and the outcome goes to the Handler as a message whose what field is the
 * result code, or -5 or -15 on failure; run keeps calling the upload step until it reports
 * completion.
 */
package com.dalvavex.szt.instance;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.drabetec.so.InvokeSoLib;
import com.drabetec.so.struct.NV21PhotoBufParam;
import com.drabetec.so.struct.OFDataParam;
import com.dalvavex.szt.activity.ResultActivity;
import com.dalvavex.szt.struct.PersonTask;
import com.dalvavex.szt.util.Base64ImgUtil;
import com.dalvavex.szt.util.BaseThread;
import com.dalvavex.szt.util.BmpUtil;
import com.dalvavex.szt.util.Check;
import com.dalvavex.szt.util.GuidUtil;
import com.dalvavex.szt.util.HttpConnection;
import com.alderel.umplus.func.UniTrustFunc;
import com.alderel.umplus.model.FaceRecognitionResponse;
import com.alderel.umplus.util.WebClientUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Run this thread is the start of the greatest purpose is to generate the greatest photo after the end of face recognition , 
 * and then out of the recognition and upload to the server processing 
 *
 */
public class UploadPhotoThread extends BaseThread {
	/**
	 * The task that every step reads and writes; its compare-finished flag stops any further
	 * posting once an outcome is reported.
	 */
	private PersonTask mPerson = null;
	/**
	 * Counts empty replies; run resets it to zero, so the second empty reply ends the task.
	 */
	private int iTryCount;
	private Handler mHandler = null;
	/**
	 * Created lazily in run, before the loop first calls the upload step, which sets its URL.
	 */
	private HttpConnection mHttpUpConnection = null;
	
	/**
	 * Scratch objects for one frame conversion; the frame method's finally block closes or
	 * recycles and nulls them before the next index.
	 */
	private Bitmap mBMPTemp = null;
	private ByteArrayOutputStream mOutStream;
	private YuvImage mYuvImg = null;
	/**
	 * Sets the person to be compared just to verify the task
	 * @param Person person 
	 * @param hld Information response
	 */
    public UploadPhotoThread(PersonTask Person, Handler hld) {
    	// Only stores the task and handler; all work starts in run.
    	mPerson = Person;
    	mHandler = hld;
	}
    @Override
    public void run() {
    	 // Without a task nothing is uploaded and no message reaches the handler.
    	 if (mPerson == null) {
             return;
         }
    	 // A task without an identifier gets a fresh one, since it is sent as the bizSN of the
    	 // request.
    	 if (Check.IsStringNULL(mPerson.getStrTaskGuid())) {
        	 mPerson.setStrTaskGuid(GuidUtil.CreateGuid());
         }
    	if (mHttpUpConnection == null) {
    		mHttpUpConnection = new HttpConnection();
    	}
    	String strBestPhoto = null;
    	iTryCount = 0;
    	
    	// The infrastructure uploads the body of the original
    	if (mPerson.isbBodySuccess()) {
    		// The count stays 0 when the native library has no instance, so no frames are
    		// converted.
    		int iPhotoNum = 0;
    		if (InvokeSoLib.getInstance() != null) {
    			iPhotoNum = InvokeSoLib.getInstance().getOFPhotoNum();
    		}
    		for (int i = 0; i < iPhotoNum; i++) {
    			NV21PhotoBufParam nv21Param = new NV21PhotoBufParam();
    			_getBestPhotoFromBottom(nv21Param,i);
    		}
    		if (mPerson != null) {
    			if (InvokeSoLib.getInstance() != null) {
    				InvokeSoLib.getInstance().setSelfPhotoJpgBuffer(mPerson.getJpgBuffer());
    			}
    		}
    		OFDataParam param = new OFDataParam();
    		// When liveness failed this stays null, and the service then receives an empty
    		// facePhoto.
    		strBestPhoto = _getBestPhotoFromBottom(param);
    		mPerson.setStrBestPhoto(strBestPhoto);
    	}
    	// Each pass makes one upload attempt; false means retry after an empty reply, true ends
    	// the thread.
    	while(!IsExit()) {
    		if (_GetBestPhotoResult(mPerson.isbBodySuccess(),strBestPhoto)) {
    			ThreadEnd();
    		}
    	}
    }
    
    /**
     * The results were obtained
     * @param bBodySuccess Is recognition
     * @param strBestPhoto 生成的最佳照片
     * @return 加工结束 true ；还要继续加工处理 false
     */
    private boolean _GetBestPhotoResult(boolean bBodySuccess,String strBestPhoto) {
    	// A finished task returns at once, so no second request is posted after an outcome was
    	// reported.
    	if (mPerson.isbCompareFinish()) {
    		return true;
    	}
    	mHttpUpConnection.InitHttpUrl(SharedPrefCfgInstance.getInstance().getServHttpProjectUrl() + "servlet/ReceiveBestPhotoServlet");
    	Log.i("CA2", "开始上传");
    	String responseJsonResult = null;
    	FaceRecognitionResponse mResult = null;
    	FaceRecognitionResponse mRstReturn = null;

    	// Reset tasks go to the login-free endpoint together with the licence; all others go to
    	// the regular endpoint.
    	if (!mPerson.isbReset()) {
    		try {
	    		responseJsonResult = PostregData(mPerson.getStrTaskGuid(),mPerson.getStrPersonName(),
	        			mPerson.getStrPersonId(),bBodySuccess , 
	        			strBestPhoto, mPerson.getStrCopyIDPhoto());
	    		
	            if (!Check.IsStringNULL(responseJsonResult)) {
	            	mResult = parsePostregData(responseJsonResult, mPerson.getStrCopyIDPhoto());
	            }
    		}catch (Exception e) {
    			e.printStackTrace();
    			mPerson.setbCompareFinish(true);
    			mPerson.setiCompareSucess(-5);
    			mHandler.sendEmptyMessage(-5);
    			return true;
			}
    	}else {
    		try {
    			responseJsonResult = PostregDataReset(mPerson.getStrTaskGuid(),
    					mPerson.getStrPersonName(), mPerson.getStrPersonId(), 
    					mPerson.getStrAccountName(),	bBodySuccess, 
    					strBestPhoto,	mPerson.getStrCopyIDPhoto());
    			
    			if (!Check.IsStringNULL(responseJsonResult)) {
    				mRstReturn = parsePostregDataReset(responseJsonResult);
    			}
    		}catch (Exception e) {
    			e.printStackTrace();
    			mPerson.setbCompareFinish(true);
    			mPerson.setiCompareSucess(-5);
    			mHandler.sendEmptyMessage(-5);
    			return true;
    			
			}
    	}
    	// Example: the first empty reply moves iTryCount from 0 to 1 and returns false, so run
    	// calls again; a second empty reply finds 1 and ends the task with -5.
    	if (Check.IsStringNULL(responseJsonResult)) {
    		if (iTryCount == 1) {
				mPerson.setbCompareFinish(true);
				mPerson.setiCompareSucess(-5);
    			mHandler.sendEmptyMessage(-5);
               	Log.i("CA2", "ReceiveBestPhotoServlet超时");
    		}else {
    			iTryCount++;
               	return false;
    		}
    	}else {
    		if (!mPerson.isbReset()) {
	            // On success the parsed result code becomes msg.what. The photo and signature are
	            // stored in static ResultActivity fields before the message is sent, so they are
	            // already set when the handler acts on it.
	            if (_ParseCompareResult(mResult)) {
	            	Log.i("CA2", "上传成功");
	            	mPerson.setbCompareFinish(true);
	            	Message msg = new Message();
	            	msg.what = mPerson.getiCompareSucess();
	            	msg.obj = mPerson.getStrCompareResult();
	            	ResultActivity.strPhoto = mPerson.getStrBestPhoto();
	            	ResultActivity.strSignature=mPerson.getStrSignatureValue();
	            	mHandler.sendMessage(msg);
	            }else {
	            	Log.i("CA2", "上传失败");
	            	mPerson.setbCompareFinish(true);
	            	mPerson.setiCompareSucess(-15);
	            	mHandler.sendEmptyMessage(-15);
	            }
    		}else {
    			// Unlike the regular path, the reset path stores no signature on the task or the
    			// activity.
    			if (_ParseCompareGenResult(mRstReturn)) {
	            	Log.i("CA2", "上传成功");
	            	mPerson.setbCompareFinish(true);
	            	Message msg = new Message();
	            	msg.what = mPerson.getiCompareSucess();
	            	msg.obj = mPerson.getStrCompareResult();
	            	ResultActivity.strPhoto = mPerson.getStrBestPhoto();
	            	mHandler.sendMessage(msg);
	            }else {
	            	Log.i("CA2", "上传失败");
	            	mPerson.setbCompareFinish(true);
	            	mPerson.setiCompareSucess(-15);
	            	mHandler.sendEmptyMessage(-15);
	            }
    		}
    	}
    	return true;
    }
    
    /**
     * Body photographs were collected
     * @param param 设置照片的参数
     * @param index 设置第几张照片
     * @return 调用的状态 成功 true 失败 false
     */
    private boolean _getBestPhotoFromBottom(NV21PhotoBufParam param,int index) {
    	
    	try {
    		if (InvokeSoLib.getInstance() != null) {
        		InvokeSoLib.getInstance().getPhotoNV21Buffer(index,param);
        	}
        	Log.i("CA2", "照片size:" + param.FeatureBuf.length);
        	if (param.FeatureBuf != null) {
        		mOutStream = new ByteArrayOutputStream();
        		// YuvImage only offers JPEG output, so the frame is compressed at full quality and
        		// then decoded back into a Bitmap.
        		mYuvImg = new YuvImage(param.FeatureBuf, ImageFormat.NV21, 
        				param.iWidth  , param.iHeight, null);
        		mOutStream.reset();
        		mYuvImg.compressToJpeg(new Rect(0, 0,param.iWidth, param.iHeight),
        				100, mOutStream);
        		mBMPTemp = BitmapFactory.decodeByteArray(
        				mOutStream.toByteArray(), 0, mOutStream.size());
        		Matrix matrix = new Matrix();
        		// Rotation is applied first, then uniform scaling keyed to the pre-rotation
        		// height. For example, a 640x480 frame gives 240/480 = 0.5, so the stored image is
        		// 240 wide and 320 high.
        		matrix.postRotate(-90);
        		if (mBMPTemp.getHeight() > 240) {
        			float scaleFactor = 240.0f / mBMPTemp.getHeight();
        			matrix.postScale(scaleFactor, scaleFactor);  
        		}
        		
        		mBMPTemp = Bitmap.createBitmap(mBMPTemp, 0, 0, mBMPTemp.getWidth(), mBMPTemp.getHeight(),matrix, true);
        		
        		byte[] PhotoArray = BmpUtil.Bitmap2Bytes(mBMPTemp);
             	// The byte array is set to the core SO
        		InvokeSoLib.getInstance().setPhotoJpgBuffer(index,PhotoArray);
        	}
    	}catch(Exception e) {
    		e.printStackTrace();
    		return false;
    	}finally {
    		// Cleanup runs on both outcomes, so the stream is closed and the last bitmap is
    		// recycled before the next frame.
    		try {
    			if (mOutStream != null) {
    				mOutStream.close();
    			}
				mYuvImg = null;
				if (mBMPTemp != null) {
					if (!mBMPTemp.isRecycled()) {
						mBMPTemp.recycle();
					}
					mBMPTemp = null;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

    	}
    	return true;
    }
    /**
     * 得到最佳照片
     * @param param OFDataParam
     * @return String  BestPhoto
     */
    private String _getBestPhotoFromBottom(OFDataParam param) {
    	// Any exception, including a null data buffer reaching the size log, makes this return
    	// null.
    	String bestPhoto = null;
    	try {
    		if (InvokeSoLib.getInstance() != null) {
    			InvokeSoLib.getInstance().getDataBuffer(param);
    		}
    		Log.i("CA2", "总size:" + param.DataBuf.length);
    		if (param.DataBuf != null) {
    			bestPhoto = Base64ImgUtil.GetImageStr(param.DataBuf);
    		}
    	} catch(Exception e) {
    		e.printStackTrace();
    		return null;
    	}
    	return bestPhoto;
    }
    /**
     * 将最佳照片的参数设置到上传连接
     * @param strTaskGuid
     * @param strPersonName
     * @param strPersonId
     * @param bBodySuccess 识别结果
     * @param strBestPhoto
     * @return true 上传成功   false 上传失败
     */
    private boolean _SetOneBestPhoto(String strTaskGuid,String strPersonName,
    		String strPersonId,boolean bBodySuccess,String strBestPhoto) {
    	// Builds the form pairs on the shared connection, sending the liveness flag as the text
    	// true or false, and reports whether the entity could be set.
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
    	params.add(new BasicNameValuePair("strTaskGuid",strTaskGuid));
    	params.add(new BasicNameValuePair("strPersonName",strPersonName));
    	params.add(new BasicNameValuePair("strPersonId",strPersonId));
    	params.add(new BasicNameValuePair("bAliveCheck",String.valueOf(bBodySuccess)));
		params.add(new BasicNameValuePair("strPhotoBase64",strBestPhoto));
		mHttpUpConnection.setNameValuePairs(params);
    	return mHttpUpConnection.setHttpEntity();
    }
    
    /**
     * 处理收到的比对结果首次解析
     * @param response 
     * @return 布尔类型 成功 或失败
     */
    private boolean _ParseCompareResult(FaceRecognitionResponse response) {
    	try {
    		// The result code is parsed first, so a non-integer code throws before any task field
    		// is changed.
    		mPerson.setiCompareSucess(Integer.parseInt(response.getResult()));
			mPerson.setStrCompareResult(response.getReturn());
	
			mPerson.setStrSignatureValue(response.getSignatureValue());
	    	return true;
    	}catch(Exception e) {
    		e.printStackTrace();
    		return false;
    	}
    }
    /**
     * 解析后台返回的结果
     * @param response 
     * @return 布尔类型 成功 或失败
     */
    private boolean _ParseCompareGenResult(FaceRecognitionResponse response) {
    	try {
			// Same as the regular parse, but the signature on the task is left untouched.
			mPerson.setiCompareSucess(Integer.parseInt(response.getResult()));
			mPerson.setStrCompareResult(response.getReturn());
	    	return true;
    	}catch(Exception e) {
    		e.printStackTrace();
    		return false;
    	}
    }
    
    
    
    /**
	 *  人脸识别接口远程调用方法入口
	 * @return 服务返回字符串
	 * @throws Exception 异常
	 */
	private String PostregData(String	bizSN, String personName, 
			String	personID, boolean bAliveCheck, String facePhoto,String copyIDPhoto) throws Exception{
		// Only the two photos are guarded against null; a null bizSN, name or ID makes URLEncoder
		// throw a NullPointerException, which the caller maps to -5.
		String strUrl = SharedPrefCfgInstance.getInstance().getFaceRecognitionUrl();
        Map<String, String> map = new HashMap<String, String>();
        map.put("bizSN", bizSN);
		map.put("clientName", "UM");
		map.put("clientType", "android");
		map.put("personName", personName);
		map.put("personID", personID);		
		map.put("facePhoto", facePhoto);
		map.put("copyIDPhoto", copyIDPhoto);
 
		
		// Every value is URL-encoded as UTF-8, so the '+', '/' and '=' of Base64 photos survive
		// the form body. A missing photo is sent empty, so the service still answers the task.
		String strSendData = "bizSN=" + URLEncoder.encode(bizSN,"UTF-8") + 
				"&clientName=" + URLEncoder.encode("UM","UTF-8") + "&clientType=" + 
				URLEncoder.encode("android","UTF-8") + 
				
				"&personName=" + URLEncoder.encode(personName,"UTF-8") + "&personID=" + URLEncoder.encode(personID,"UTF-8") + 
				
				"&facePhoto=" + URLEncoder.encode(facePhoto == null ? "" : facePhoto,"UTF-8") +  
				"&copyIDPhoto=" + URLEncoder.encode(copyIDPhoto == null ? "" : copyIDPhoto,"UTF-8");
		
		// The reply body is returned as is; an empty reply makes the caller retry once.
		String msg = WebClientUtil.getHttpClientPost(strUrl, strSendData, Integer.parseInt("30000"));
       
        return msg;	
	}
	
	 /**
	   * 得到识别结果的json结构
	 * @param reponse
	 * 		服务返回字符串
	 * @return ParseJsonResult
	 * 		返回FaceRecognitionResponse对象
	 */
	private FaceRecognitionResponse parsePostregData(String reponse, String ID) {
        FaceRecognitionResponse frr=new FaceRecognitionResponse();
        // A reply lacking returnCode or returnMsg, or any of the keys read from result, makes
        // getString throw; the caller turns that into -5.
        JSONObject obj = JSONObject.fromObject(reponse);
        String strResultCode = obj.getString("returnCode");
        String strResultMsg = obj.getString("returnMsg");
        // Only a returnCode of "0" fills the response; for any other code the object comes back
        // without any of its setters called.
        if ("0".equals(strResultCode)) {
        	// The nested result is fetched as text and parsed again as its own JSON object.
        	JSONObject result = JSONObject.fromObject(obj.getString("result"));
        	 frr.setResult(strResultCode);// 返回结果
			 frr.setReturn(strResultMsg);// 结果描述
	         frr.setBizSN(result.getString("BizSN"));
	         frr.setPersonName(result.getString("PersonName"));
	         frr.setPersonID(result.getString("PersonID"));
	         // The ID photo passed in by the caller is kept; none is taken from the reply.
	         frr.setIDPhoto(ID); // 人证采集头像
	         frr.setSignatureAlgorithm(result.getString("SignatureAlgorithm"));
	         frr.setSignatureValue(result.getString("SignatureValue"));	         
        }        	
        
        return frr;
    }
	
    //免登录时的人脸识别请求
    private String PostregDataReset(String	bizSN, String personName, 
			String	personID, String accountName, boolean bAliveCheck, String facePhoto,String copyIDPhoto) throws Exception{
		
	   // The licence is read from a static field and sent last; a null value would throw in
	   // URLEncoder like the other unguarded fields.
	   String m_Licence = UniTrustFunc.m_Licence;
	    
		String strUrl = SharedPrefCfgInstance.getInstance().getFaceRecognitionWithoutLoginUrl();
		
        Map<String, String> map = new HashMap<String, String>();
        map.put("bizSN", bizSN);
        map.put("personName", personName);
        map.put("personID", personID);
		map.put("clientName", "UM");
		map.put("clientType", "android");
		map.put("facePhoto", facePhoto);
		map.put("copyIDPhoto", copyIDPhoto);
		map.put("licence", m_Licence);
		
		String strSendData = "bizSN=" + URLEncoder.encode(bizSN,"UTF-8") +
				"&personName=" + URLEncoder.encode(personName,"UTF-8") + 
				"&personID=" + URLEncoder.encode(personID,"UTF-8") +
				"&clientName=" + URLEncoder.encode("UM","UTF-8") + 
				"&clientType=" + URLEncoder.encode("android","UTF-8") + 				
				"&facePhoto=" + URLEncoder.encode(facePhoto == null ? "" : facePhoto,"UTF-8") + 
				"&copyIDPhoto=" + URLEncoder.encode(copyIDPhoto == null ? "" : copyIDPhoto,"UTF-8") + 
				"&licence=" + URLEncoder.encode(m_Licence,"UTF-8");				 
		
		String msg = WebClientUtil.getHttpClientPost(strUrl, strSendData, Integer.parseInt("30000"));
       
        return msg;	
	}
    
    /**
     * Parses the login-free reply exactly like the regular one, except that the ID photo is set to
     * an empty string.
     */
    private FaceRecognitionResponse parsePostregDataReset(String reponse) {
        FaceRecognitionResponse frr=new FaceRecognitionResponse();
        JSONObject obj = JSONObject.fromObject(reponse);
        String strResultCode = obj.getString("returnCode");
        String strResultMsg = obj.getString("returnMsg");
        
        if ("0".equals(strResultCode)) {
        	JSONObject result = JSONObject.fromObject(obj.getString("result"));
       	 	frr.setResult(strResultCode);// 返回结果
	 		frr.setReturn(strResultMsg);// 结果描述
	        frr.setBizSN(result.getString("BizSN"));
	        frr.setPersonName(result.getString("PersonName"));
	        frr.setPersonID(result.getString("PersonID"));
	        frr.setIDPhoto(""); // 人证采集头像
	        frr.setSignatureAlgorithm(result.getString("SignatureAlgorithm"));
	        frr.setSignatureValue(result.getString("SignatureValue"));	         
        }        	
        
        return frr;
    }
}
