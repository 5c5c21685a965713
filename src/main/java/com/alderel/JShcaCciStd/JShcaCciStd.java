/*
 * Wraps a credential SDK (SDKImpl) behind one shared JShcaCciStd instance for key generation,
 * certificate storage, signing, encryption, PIN handling and certificate-chain checks. getIntence
 * must run first to create the instance and the SDK handle. initService must then succeed, because
 * it stores the app ID and device ID that the key, certificate and container methods pass to the
 * SDK. Most methods forward straight to SDKImpl, passing 103 in the SM2 calls and 101 for RSA key
 * generation. SM2 digital envelopes are built locally: a random SM4 key is encrypted with the
 * recipient's SM2 public key, the data is encrypted with SM4, and both are packed through the
 * inherited envelope encoder.
 */
package com.alderel.JShcaCciStd;

import android.content.Context;

import com.renlelio.SecureCredential.bean.ResultVo;
import com.renlelio.SecureCredential.sdk.SDKImpl;
import com.alderel.javasafeengine;
import com.alderel.sm2utils.JPkcs10CertReq;
import com.alderel.sm2utils.JSm2Utils;
import com.alderel.sm2utils.shcaP7structure;

import java.io.IOException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.spongycastle.asn1.pkcs.CertificationRequestInfo;
import org.spongycastle.util.encoders.Base64;

public class JShcaCciStd  extends javasafeengine{
	/**
	 * Shared instance, built once by getIntence and then returned to every caller.
	 */
	private static JShcaCciStd sdk = null;
	/**
	 * Static SDK handle used by the forwarding methods; it is null until getIntence assigns it,
	 * and getLastErrCode reports K_SDK_ERROR while it is null.
	 */
	private static SDKImpl sdkImpl = null;
	// 产品编码
	private static String gAppID = null;
	// 设备ID
	private static String gDevID = null;


	/**
	 * SDK错误
	 */
	private static final int K_SDK_ERROR = -2;
	/**
	 * 参数错误
	 */
	private static final int K_PARAM_ERROR = -3;

	/**
	 * 单例模式获取JShcaCciStd对象
	 * @param context:Android环境中Context上下文
	 * @return
	 */
	public static JShcaCciStd getIntence(Context context) {
		// Only the first call creates the instance; later calls return it and ignore their context
		// argument.
		if (sdk == null) {
			sdk = new JShcaCciStd();
			sdk.setContext(context);
			// Must follow construction: the constructor resets sdkImpl to null, so assigning it
			// before new JShcaCciStd() would lose the handle.
			sdkImpl = SDKImpl.getIntence(context);
			return sdk;
		}
		return sdk;
	}
	
	/**
	 * 构造方法
	 */
	private JShcaCciStd() {
		// Clears the static state; gAppID and gDevID stay null until initService succeeds, so
		// calls made before that pass null IDs to the SDK.
		sdkImpl = null;
		gAppID = null;
		gDevID = null;
	}

	/**
	 * 判断str不为空
	 * @param str
	 * @return
	 */
	private boolean checkStrIsNotNull(String str) {	
		if (str != null && str.length() > 0) {
			return true;
		}
		return false;
	}
	/**
	 * 判断数组不为空
	 * @param values
	 * @return
	 */
	private boolean checkBytesIsNotNull(byte[] values) {
		if (values != null && values.length > 0) {
			return true;
		}
		return false;
	}
	
	private String MD5UserPin(String userPin) {
		// Hashes the PIN's default-charset bytes with MD5 and Base64-encodes the 16-byte digest,
		// giving 24 characters; a null or empty PIN yields null rather than a hash of nothing.
		if (checkStrIsNotNull(userPin)) {
			byte[] md5Bytes = digest(userPin.getBytes(), "MD5", "");
			userPin = new String(Base64.encode(md5Bytes));
		} else {
			userPin = null;
		}
		return userPin;
	}
	/**
	 * 校验userPin密码有效性并返回md5格式Pin密码
	 * @param containerId: 容器ID
	 * @param userPin: 原始签名Pin密码
	 * @return 返回userPin的摘要,如果校验失败，则返回null
	 */
	private String verifyUserPinAndOutMd5Pin(String containerId, String userPin) {
		// Returns the hashed PIN only when the handle exists, the PIN is non-empty and checkPin
		// reports code 0; every other path, including a null ResultVo, returns null.
		String md5Pin = null;
		if (sdkImpl != null) {
			md5Pin = MD5UserPin(userPin);
			if (null != md5Pin) {
				ResultVo result = sdkImpl.checkPin(md5Pin, containerId);
				// 密码校验成功
				if (null != result && result.getResultCode() == 0) {
					return md5Pin;
				}
			}
		}
		return null;
	}
	
	/**
	 * 获取最后一次调用的错误码<br>
	 * 未初始化时返回K_SDK_ERROR<br>
	 */
	public int getLastErrCode() {
		if (sdkImpl != null) {
			return sdkImpl.getLastErrorCode();
		}

		return K_SDK_ERROR;
	}

	// 1.接口初始化
	/**
	 * 初始化服务<br>
	 * gAppID: 产品定制分配UUID<br>
	 * hasSeControl: 是否有PIN控件<br>
	 * cmstraCID: 证书服务器ID，为空自动获取<br>
	 * gServerIP: 业务下载服务器IP<br>
	 * gServerPort: 业务下载服务器端口<br>
	 * @return
	 */
	public int initService(String appId, boolean hasSeControl, String cmstraCID, int gServerIP, boolean gServerPort) {
		// Returns -1 when initSDK gives no ResultVo, otherwise the SDK's own code. sdkImpl is used
		// without a null check, so getIntence must have run first.
		int resultCode = -1;
		ResultVo initResultVo = sdkImpl.initSDK(appId, hasSeControl, cmstraCID, gServerIP);
		if (initResultVo != null) {
			resultCode = initResultVo.getResultCode();
			// 初始化成功
			if (resultCode == 0) {
				// IDs are stored only on code 0, so a failed call keeps whatever an earlier
				// successful call stored.
				gAppID = appId;
				// 设备ID
				gDevID = initResultVo.getCipherDeviceId();

			}
		}
		return resultCode;
	}

	// 2.产生SM2密钥对
	/**
	 * 生成SM2密钥
	 * certDN: cn主题信息
	 */
	public shcaCciStdGenKeyPairRes genSM2KeyPair(String certDN) {
		shcaCciStdGenKeyPairRes retVal = null;
		// When the SDK returns null this method returns null; otherwise containerID and pubkey are
		// filled only on code 0, so callers must check retcode before reading them.
		ResultVo result = sdkImpl.generateKeyPair(gAppID, 103, certDN, gDevID, "");

		if (result != null) {
			retVal = new shcaCciStdGenKeyPairRes();
			retVal.retcode = result.getResultCode();
			// 生成SM2密钥对成功
			if (0 == result.getResultCode()) {
				retVal.containerID = result.getContainerId();
				retVal.pubkey = result.getPublicKey();
			}
		}
		return retVal;
	}

	// 生成RSA密钥
	/**
	 * 生成RSA密钥
	 */
	public shcaCciStdGenKeyPairRes genRSAKeyPair(String certDN) {
		shcaCciStdGenKeyPairRes retVal = null;
		// Same flow as genSM2KeyPair, with key type 101 in place of 103.
		ResultVo result = sdkImpl.generateKeyPair(gAppID, 101, certDN, gDevID, "");

		if (result != null) {
			retVal = new shcaCciStdGenKeyPairRes();
			retVal.retcode = result.getResultCode();
			// 生成RSA密钥对成功
			if (0 == result.getResultCode()) {
				retVal.containerID = result.getContainerId();
				retVal.pubkey = result.getPublicKey();
			}
		}
		return retVal;
	}

	// 3.制作p10证书请求文件
	/**
	 * 制作SM2的p10证书请求文件
	 * certDN:cno证书主题信息
	 * pubKey:SM2算法的公钥
	 * containerId:容器ID
	 * userpin:原始密码
	 */
	public String getSM2PKCS10(String certDN, byte[] pubKey, String containerId, String userPin) throws IOException {
		// 1、组装Pkcs10请求数据
		JPkcs10CertReq p10Req = new JPkcs10CertReq();
		// The SDK signs the DER encoding of this request info with the container's private key,
		// and the PIN goes through as given rather than hashed. The signature is then combined
		// with the same reqInfo object, so both steps must use this one instance.
		CertificationRequestInfo reqInfo = p10Req.makeSM2CertReqInfo(certDN, pubKey);
		byte[] byteSign = sdkImpl.signature(103, reqInfo.getEncoded(), containerId, userPin);
		String pkcsp10 ="";
		pkcsp10 = p10Req.makeSM2Pkcs10String(reqInfo, byteSign);
		return pkcsp10;

	}

	// 4.保存双证书SM2
	/**
	 * 保存SM2双证书
	 * containerID:容器ID
	 * signCert:运算签名证书
	 * encCert:密钥加密证书
	 * signCertTag:签名证书标签
	 * encCertTag:加密证书标签
	 * return:错误码
	 */
	public int saveSM2DoubleCert(String containerID, String signCert, String encCert, String signCertTag,
			String encCertTag) {
		// Algorithm 103 and the trailing 206 are fixed values; the SDK's error code is returned
		// unchanged.
		return sdkImpl.importCertInfo_SH(gAppID, 103, gDevID, containerID, signCert, encCert,
				signCertTag, encCertTag, 206);
	}

	// 5.保存SM2 SignCert 证书
	/**
	 * 保存SM2单证书
	 * containerID:容器ID
	 * textSignCert:运算签名证书
	 * signCertTag:证书标签
	 * return:错误码
	 */
	public int saveSM2SignatureCert(String containerID, String textSignCert, String signCertTag) {
		// Uses the same import call as the double-certificate path, with the last two text
		// arguments empty.
		return sdkImpl.importCertInfo_SH(gAppID, 103, gDevID, containerID, textSignCert, signCertTag,
				"", "", 206);

	}

	// 6.读SM2 SignCert证书
	/**
	 * 读取SM2签名证书
	 * containerID:容器ID
	 * return：签名证书信息
	 */
	public String readSM2SignatureCert(String containerID) {
		// Index 0 selects the signing certificate; readSM2EncryptCert passes 1 for the encryption
		// certificate.
		return sdkImpl.getCert(gAppID, 0, containerID);
	}

	// 7.读SM2 EncrypCert证书
	/**
	 * 读取SM2加密证书
	 * containerID:容器ID
	 * return：加密证书信息
	 */
	public String readSM2EncryptCert(String containerID) {
		return sdkImpl.getCert(gAppID, 1, containerID);
	}

	// 8.枚举用户容器列表
	/**
	 * 获取用户容器列表
	 * return：用户容器ID列表
	 */
	public List<String> enumAllContianer() {
		List<String> containerIdList = null;
		// A failed call or a null list gives null, while a successful call with no entries gives
		// an empty list, so callers must tell the two apart. Each map contributes all of its keys
		// as container IDs: a map with two keys adds two IDs, and repeated IDs are kept.
		ResultVo result = sdkImpl.getContainerIdList(gAppID, gDevID);
		// 获取容器ID列表成功
		if (result != null && 0 == result.getResultCode()) {

			List<Map<String, String>> resultList = result.getContainerIdList();

			if (resultList != null) {
				containerIdList = new ArrayList<String>();
				for (Map<String, String> containerMap : resultList) {
					Iterator<String> iterator = containerMap.keySet().iterator();
					while (iterator.hasNext()) {
						containerIdList.add(iterator.next());
					}
				}
			}
		}
		return containerIdList;
	}

	// 9.SM2签名
	/**
	 * SM2数据运算签名 <br>
	 * pkcsp10:待签名数据<br>
	 * containerId:容器Id<br>
	 * userpin:用户密码(原始密码)<br>
	 * 
	 */
	public byte[] doSM2Signature(byte[] pkcsp10, String containerId, String userPin) {
		byte[] retVal = null;
		// The SDK's raw signature is re-encoded as ASN.1 before return; a null from the SDK is
		// passed back without encoding.
		byte[] signResultByte = sdkImpl.signature(103, pkcsp10, containerId, userPin);
		if (null != signResultByte) {
			retVal = JSm2Utils.toAsn1EncodeWithSM2Sign(signResultByte);
		}
		return retVal;
	}

	// 10.SM2公钥加密数据
	/**
	 * SM2公钥加密数据
	 * cert:证书
	 * clearData:待加密数据
	 */
	public byte[] doSM2AsyEncrypt(String certString, byte[] clearBuff) {
		return sdkImpl.asyEncrypt(103, certString, clearBuff);
	}

	// 11.SM2私钥解密数据
	/**
	 * SM2私钥解密数据
	 * containerId:容器id
	 * userPin:容器密码
	 * cipherBuff:待解密数据
	 */
	public byte[] doSM2AsyDecrypt(String containerId, String userPin, byte[] cipherBuff) {
		// The SDK takes cipher, PIN, then container, an order that differs from this method's
		// parameters.
		return sdkImpl.asyDecrypt(103, cipherBuff, userPin, containerId);
	}

	// 12.SM2对称加密
	/**
	 * 对数据进行对称加密
	 * symAlgID:对称算法标识(SGD_SM1_ECB 257/SGD_SM4_ECB 1025)
	 * clearData:待加密数据
	 * symkey:加密密钥
	 */
	public byte[] doSM2SymEncrypt(int symAlgID, byte[] clearData, byte[] symkey) {
		return sdkImpl.symEncrypt(symAlgID, clearData, symkey);
	}

	// 13.SM2对称解密
	/**
	 * 对数据进行对称解密
	 * symAlgID:对称算法标识(SGD_SM1_ECB 257/SGD_SM4_ECB 1025)
	 * cipherBuff:待解密数据
	 * symkey:解密密钥
	 */
	public byte[] doSM2SymDecrypt(int symAlgID, byte[] cipherBuff, byte[] symkey) {
		return sdkImpl.symDecrypt(symAlgID, cipherBuff, symkey);
	}

	// 14.校验容器密码
	/**
	 * SM2校验容器密码
	 * containerId:容器ID
	 * userPin:容器密码（原始密码)
	 */
	public int verifyUserPin(String containerUuid, String userPin) {
		// The PIN is passed unhashed and the SDK code is returned directly; 0 means a match, the
		// same test verifyUserPinAndOutMd5Pin applies.
		return sdkImpl.checkPin(userPin, containerUuid).getResultCode();
	}

	// 15.修改用户容器密码Pin
	/**
	 * SM2修改容器密码
	 * container:用户容器ID
	 * oldPin:原始密码
	 * newPin:修改后的原始密码
	 * @return
	 */
	public int changePin(String container, String oldPin, String newPin) {
		// The SDK takes old PIN, new PIN, then container, with a fixed final 0.
		return	sdkImpl.modPin(oldPin, newPin, container, 0).getResultCode();
	}
	
	//16.解锁密码容器 unLockPin;
	/**
	 * SM2解锁容器密码
	 * @param unLockDate:密码解锁字符串
	 * @return
	 */
	public int unLockPin(String unLockDate) {
		return sdkImpl.UnLockPin(unLockDate);

	}
	
	//17.删除用户容器
	/**
	 * SM2删除容器
	 * containerUuid:容器ID
	 * @return
	 */
	public int detroySM2Container(String containerUuid) {
		return sdkImpl.delCertByCId(gAppID, containerUuid);
	}
	
	/**
	 * SM2生成加密结构体
	 * 对数据进行加密并输出P7加密结构
	 * plainData: 原始数据; (clearData要加密的数据)
	 * symAlgID:  对称算法标识; (SGD_SM1_ECB 257/SGD_SM4_ECB 1025)
	 * cert:      证书; (cert 证书)
	 */

private shcaP7structure generateKeyWithEPK_SM2(byte[] plainData, int symAlgID, String cert){
	shcaP7structure encrytResult = new shcaP7structure();
	//1.产生16字节的SM4对称密钥
	byte[] key;
	// Sixteen random bytes from the SUN SHA1PRNG form the SM4 key, the 128-bit length SM4 uses.
	// The key lives only inside this call and reaches the recipient only inside the SM2
	// ciphertext.
	byte[] randomBuf = random(16, "SHA1PRNG", "SUN");
	key = randomBuf;
			
	//2.SM2 Encrypt 使用公钥加密对称密钥
	byte[] bttemp = doSM2AsyEncrypt(cert, key);
			
	//3.对SM2密文进行ASN.1编码
	byte[] bttemp2 = JSm2Utils.toAns1EncodeWithSM2Cipher(bttemp);
	//进行组装的步骤
	encrytResult.cert = Base64.decode(cert);//证书
	encrytResult.aymAlgoID = 1; //非对称加密算法 SM2 = 1
	encrytResult.symkeyCipher = bttemp2;
	encrytResult.symAlgoID = 11; //对称算法ID SGD_SM4_ECB = 11
	
	//4.SM4 Encrypt 对称密钥加密数据
	bttemp = encrypt(plainData, key, "SM4", "AlderelJCE");
	// The SM4 ciphertext is stored next to the encrypted key, because the receiver needs both,
	// plus the algorithm IDs, to recover the data.
	encrytResult.cipherText = bttemp;
	encrytResult.retcode = 0;	
	return encrytResult;
}
/**
 * 生成国密数字信封
 * @param plainData:原始数据
 * @param cert:证书
 * @return
 */
public byte[] doEncSM2Enveloper(byte[] plainData,String cert) {
	// Passes 11, the same value the helper stores as symAlgoID; the encoded bytes are what
	// doDecSM2Enveloper takes as input.
	shcaP7structure result=generateKeyWithEPK_SM2(plainData, 11, cert);
	return encodeEnveloper(result);
}
/**
 * SM2国密数字信封解析
 * @param cId:容器ID
 * @param userPin:容器密码(原始Base64编码的摘要密码)
 * @param plainData:原始数字信封数据
 * @return
 */
public byte[] doDecSM2Enveloper(String cId, String userPin, byte[] plainData) {
	// Undoes doEncSM2Enveloper in reverse order: strip the ASN.1 wrapping from the encrypted key,
	// decrypt it with the container's SM2 private key, then SM4-decrypt the data with it. A PIN or
	// container that makes the SDK return null gives null here.
	shcaP7structure plainResult= decodeEnveloper(plainData);
	byte[]sm2decreyVal=JSm2Utils.toAsn1DecodeWithSM2Cipher( plainResult. symkeyCipher);
	byte[] sm2AsyDecreyVal = doSM2AsyDecrypt(cId,userPin,sm2decreyVal);
	if(sm2AsyDecreyVal!=null) {
		byte[] sm2SysDecreyVal = decrypt(plainResult.cipherText, sm2AsyDecreyVal, "SM4", "AlderelJCE");
		return sm2SysDecreyVal;
	}
	return null;
	
}

/**
 * 平台校验SM2签名
 * 验签
 */
public int verifySM2SignatureBySdk(byte[] dataBuff, byte[] signBuff, String certString) {
		// Returns the SDK's code; the chain check below treats 0 as a valid signature.
		return sdkImpl.verifySignature(103, certString, dataBuff, signBuff);
}
	 
/**
 * 校验证书,包括有效期和证书链
 * 1.验证证书有效期
 * 2.验证证书链的有效性
 */
public int verifySM2CertBySdk(String userCert,String certChin){
     // Starts as the not-yet-valid code and is replaced by the chain steps below or by a caught
     // exception.
     int resultCode = -2113601527; // 证书尚未生效或编码错误
     X509Certificate x509Cert = JSm2Utils.getX509CertFromBuffer(userCert);
     
     try {
     	//1.验证证书有效期
	        x509Cert.checkValidity();
	        //2.开始验证证书链 绑定的key和tbs
		    byte[] bCertTBS = x509Cert.getTBSCertificate();
          //loop Cert chain
          byte []bUpCertTBS=bCertTBS;
          X509Certificate upX509Cert;
		   //获取证书链
		   List<String> certList=JSm2Utils.getCertsFormCertChain(certChin);
			// The chain must be in upward order: entry 0 signed the user certificate, entry 1
			// signed entry 0, and so on. Each pass checks the current TBS bytes and signature
			// against the next entry, then moves both to that entry.
			int i=0;
			byte[] signature=x509Cert.getSignature();
			// 证书链验证失败
			resultCode=-2113601410;
			// With a chain of [intermediate, root], pass 0 checks the user certificate against the
			// intermediate, pass 1 checks the intermediate against the root, and then i is 2 and
			// the loop ends.
			while(i<certList.size()) {
				   //依次拿出证书链中的数据 
			        String certBuffer=certList.get(i);
		        	//验证签名
		        	resultCode=verifySM2SignatureBySdk(bUpCertTBS,signature,certBuffer);
		        	if(resultCode!=0) {
		        		resultCode=-2113601410;
		        		//验签失败,终止循环
		        		break;
		        	}else {
		        		//用上级证书继续验证下一个证书链
		        		 upX509Cert=JSm2Utils.getX509CertFromBuffer(certBuffer);
		        		 //指针指向next
		        		 bUpCertTBS=upX509Cert.getTBSCertificate();
		        		 signature=upX509Cert.getSignature();
		        		 i+=1;
		        		 resultCode=0;
		        	}
		}
			//获取最后的顶级证书 自签验证
		if(resultCode==0&&i==certList.size()) {
        		String certBuffer=certList.get(i-1);
		        	upX509Cert= JSm2Utils.getX509CertFromBuffer(certBuffer); 
		        	resultCode=verifySM2SignatureBySdk(upX509Cert.getTBSCertificate(),
		        		upX509Cert.getSignature(),certBuffer);
		        	if(resultCode!=0) {
		        		resultCode=-2113601410;
		        	}
		}
	} catch (CertificateExpiredException e) {
		resultCode = -2113601453; // java 待验证的证书到期
	} catch (CertificateNotYetValidException e) {
		resultCode = -2113601527;
	} catch (CertificateEncodingException e) {
		resultCode = -2113601527;
	} catch (CertificateException e) {
		// CertificateException is the parent of the three exceptions above, so it must be caught
		// last. checkValidity runs only on the user certificate, so the expired and not-yet-valid
		// codes refer to it alone.
		resultCode = -2113601507; // java 证书异常
	}
	return resultCode;
}	
}
