/*
 * Wraps JCA/JCE and Spongy Castle calls in one engine for key-store access, signing and
 * verification, hashing, random bytes, symmetric and RSA encryption, digital envelopes,
 * certificate field extraction, and certificate validity, chain and revocation checks. Three
 * instance fields are set through setters and read later: the Android context, the
 * revocation-check mode and the symmetric algorithm id. Envelope encoding and verifyCert read
 * those fields. Most methods catch their own exceptions, print them through printErr and return
 * null, false or -1, so callers must test every result. The PKCS#7 envelope path runs
 * generateKeyWithEPK_RSA, then encodeEnveloper to produce DER; decodeEnveloper parses that DER
 * back and decodeEnveloper_P7 decrypts it. CRL checking takes the certificate's distribution-point
 * URL, reads a cached CRL from the external cache directory, and downloads a new copy when the
 * cached one is stale.
 */
package com.alderel;

import android.content.Context;

import com.alderel.sm2utils.JSm2Utils;
import com.alderel.sm2utils.SM4;
import com.alderel.sm2utils.shcaP7structure;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.cert.CertPath;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.spongycastle.asn1.ASN1Encodable;
import org.spongycastle.asn1.ASN1InputStream;
import org.spongycastle.asn1.ASN1Integer;
import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.asn1.ASN1Primitive;
import org.spongycastle.asn1.ASN1Sequence;
import org.spongycastle.asn1.DERInteger;
import org.spongycastle.asn1.DERNull;
import org.spongycastle.asn1.DERObjectIdentifier;
import org.spongycastle.asn1.DEROctetString;
import org.spongycastle.asn1.DERPrintableString;
import org.spongycastle.asn1.DERSequence;
import org.spongycastle.asn1.DERSet;
import org.spongycastle.asn1.DERTaggedObject;
import org.spongycastle.asn1.DERUTF8String;
import org.spongycastle.asn1.cms.EncryptedContentInfo;
import org.spongycastle.asn1.cms.EnvelopedData;
import org.spongycastle.asn1.pkcs.ContentInfo;
import org.spongycastle.asn1.pkcs.IssuerAndSerialNumber;
import org.spongycastle.asn1.x500.AttributeTypeAndValue;
import org.spongycastle.asn1.x500.RDN;
import org.spongycastle.asn1.x509.AlgorithmIdentifier;
import org.spongycastle.asn1.x509.CRLDistPoint;
import org.spongycastle.asn1.x509.DistributionPoint;
import org.spongycastle.asn1.x509.X509CertificateStructure;
import org.spongycastle.asn1.x509.X509Extension;
import org.spongycastle.asn1.x509.X509Extensions;
import org.spongycastle.asn1.x509.X509Name;
import org.spongycastle.util.encoders.Base64;

public class javasafeengine {
	
	/**
	 * Symmetric algorithm id for SM4. encodeEnveloper returns null for any other id, and
	 * decodeEnveloper_P7 only decrypts when the parsed structure carries this id.
	 */
	public static final int K_SYM_SM4_ALGOID = 11;
	
	/**
	 * Chunk size for streaming file encryption, decryption and signature checks: 1024*1024 =
	 * 1048576 bytes read per pass.
	 */
	private int block = 1024*1024;
	/**
	 * Used only to find the external cache directory for CRL files. It stays null until setContext
	 * is called, and CRL checking needs it once a distribution-point URL is found.
	 */
	private Context gCtx;
	/**
	 * verifyCert acts only on 1 (local or downloaded CRL) and 4 (OCSP); any other value skips the
	 * revocation step. The two ...ByResource methods also run a CRL check when this is 1.
	 */
	private int gCrlCheckMode;//1:crl,4:ocsp
	/**
	 * Copied into the envelope structure by generateKeyWithEPK_RSA, so it decides whether
	 * encodeEnveloper produces output.
	 */
	private int gSymEncAlgoId;
	
	/**
	 * Starts with no context, revocation checking off, and SM4 as the envelope cipher id.
	 */
	public javasafeengine()
	{
		gCtx = null;
		gCrlCheckMode = 0;
		gSymEncAlgoId = K_SYM_SM4_ALGOID;
	}
	
	/**
	 * Also resets the check mode to 0, so setCheckMode must be called after setContext or the
	 * chosen mode is lost.
	 */
	public void setContext(Context ctxt)
	{
		gCtx = ctxt;
		gCrlCheckMode = 0;
	}
	
	public void setCheckMode(int nCheckMode)
	{
		gCrlCheckMode = nCheckMode;
	}
	
	public int getCheckMode()
	{
		return gCrlCheckMode;
	}
	
	public void setSymEncAlgoId(int nAlgoId)
	{
		gSymEncAlgoId = nAlgoId;
	}
	
	public int getSymEncAlgoId()
	{
		return gSymEncAlgoId;
	}
	
	//base64encode/decode tool
	private static char[] map1 = new char[64];

	/**
	 * Fills map1 with the standard Base64 alphabet: index 0–25 is 'A'–'Z', 26–51 is 'a'–'z', 52–61
	 * is '0'–'9', 62 is '+' and 63 is '/'.
	 */
	static
	{
	    int i = 0;
	    for (char c = 'A'; c <= 'Z'; c++)
	        map1[i++] = c;
	    for (char c = 'a'; c <= 'z'; c++)
	        map1[i++] = c;
	    for (char c = '0'; c <= '9'; c++)
	        map1[i++] = c;
	    map1[i++] = '+';
	    map1[i++] = '/';
	}
	
	private static byte[] map2 = new byte[128];
	
	/**
	 * Builds the inverse of map1, indexed by ASCII code: map2['a'] is 26 and map2['/'] is 63, and
	 * every other code stays -1. Static initializers run in textual order, so map1 is already
	 * filled when this block reads it.
	 */
	static
	{
	    for (int i=0; i<map2.length; i++)
	        map2[i] = -1;
	    for (int i=0; i<64; i++)
	        map2[map1[i]] = (byte)i;
	}
	
	/**
	 * A null msg prints the text "null" to stderr. The stack trace follows when an exception is
	 * given, and a blank line always goes to stdout.
	 */
	private void printErr(String msg, Exception e)
	{
		String str = null;
		if (msg != null)
		{
			str = msg;
		}
		
		System.err.println(str);
		
		if (e != null)
			e.printStackTrace();
		System.out.println();
	}
	
	/**
	 * PKCS12 is looked up among the installed providers, and any other type comes from the named
	 * provider. If getInstance fails, store stays null, the load call then throws a
	 * NullPointerException, that exception is caught, and null is returned. If only load fails,
	 * the store is returned unloaded, and later KeyStore calls on it throw KeyStoreException.
	 */
	public KeyStore getKeyStore(String strType, String strProvider, InputStream stream, String strPwd)
	{
		KeyStore store = null;
		
		try {	
			if (strType.equals("PKCS12"))
				store = KeyStore.getInstance("PKCS12");
			else
				store = KeyStore.getInstance(strType, strProvider);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			printErr("getKeyStore error:", e);
		}
		try {
			store.load(stream, strPwd.toCharArray());
		}
		catch(Exception e)
		{
			e.printStackTrace();
			printErr("getKeyStore load error:", e);
		}
		
		return store;
	}
	
	/**
	 * Same lookup as the stream variant. A null path, an empty path or "NONE" (any case) calls
	 * load(null, pwd), which gives an empty in-memory store instead of reading a file.
	 */
	public KeyStore getKeyStore(String strType, String strProvider, String strPath, String strPwd)
	{
		KeyStore store = null;
		
		try {	
			if (strType.equals("PKCS12"))
				store = KeyStore.getInstance("PKCS12");
			else
				store = KeyStore.getInstance(strType, strProvider);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			printErr("getKeyStore error:", e);
		}
		try {
			if ((strPath != null) && !strPath.equalsIgnoreCase("") && !strPath.equalsIgnoreCase("NONE"))
				store.load(new FileInputStream(strPath), strPwd.toCharArray());
			else
				store.load(null, strPwd.toCharArray());
		}
		catch(Exception e)
		{
			e.printStackTrace();
			printErr("getKeyStore load error:", e);
		}
		
		return store;
	}
	
	/**
	 * Returns null when the store is null or was never loaded, because aliases() throws in that
	 * case.
	 */
	public Enumeration<?> getAliasEnum(KeyStore store)
	{
		Enumeration<?> en = null;
		try {
			en = store.aliases();
		}catch(Exception e)
		{
			printErr("getAliasEnum error:", e);
		}
		return en;
	}
	
	/**
	 * Returns null when the alias check throws, for example on an unloaded store. A
	 * trusted-certificate entry goes through getEntry. Any other entry, including a key entry,
	 * goes through getCertificate, which returns null for an unknown alias.
	 */
	public Certificate getCertFromStore(KeyStore store, String strContainerName, String strPin)
	{
		Certificate cert = null;
		
		boolean b = false;
		try {
			b = store.isCertificateEntry(strContainerName);
		}catch(Exception e)
		{
			printErr("getCertFromStore isCertificateEntry error:", e);
			return null;
		}
		if (b)
		{
			KeyStore.TrustedCertificateEntry  ent = null;
			try{
				// The first attempt passes no protection parameter. Stores that insist on one
				// throw, and the retry then supplies the PIN. A null PIN makes the retry throw as
				// well, and the method returns null.
				ent = (KeyStore.TrustedCertificateEntry) store.getEntry(strContainerName, null);
			}catch(Exception e)
			{
				try{
					ent = (KeyStore.TrustedCertificateEntry) store.getEntry(strContainerName, new KeyStore.PasswordProtection(strPin.toCharArray()));
				}catch(Exception e1)
				{
					printErr("getCertFromStore certificate entry error:", e1);
					return null;
				}
			}
			cert = ent.getTrustedCertificate();
			
		}else{
			
			try {
				cert = store.getCertificate(strContainerName);
			}catch(Exception e1)
			{
				printErr("getCertFromStore error:", e1);
			}
		}
		
		return cert;
	}
	
	/**
	 * Parses certificate bytes with CertificateFactory. Every failure, from factory lookup to
	 * parsing, is printed and gives null, so callers that cast the result must be ready for null.
	 */
	public Certificate getCertFromBuffer(byte[] value)
	{
		Certificate cert = null;
		CertificateFactory cf = null;
		
		try {
			cf = CertificateFactory.getInstance("");
		}catch(Exception e)
		{
			printErr("getCertFromBuffer getInstance error:", e);
			return null;
		}
		ByteArrayInputStream stream = null;
		try{
			stream = new ByteArrayInputStream(value);
		}catch(Exception e)
		{
			printErr("getCertFromBuffer create ByteArrayInputStream error:", e);
			return null;
		}
		
		try{
			cert = cf.generateCertificate(stream);
		}catch(Exception e)
		{
			printErr("getCertFromBuffer generate certificate error:", e);
		}
		
		return cert;
	}
	
	/**
	 * Returns null when the alias is unknown or holds no key, when the PIN is wrong, or when the
	 * PIN is null; a null PIN throws inside toCharArray and is caught.
	 */
	public Key getPrivateKeyFromStore(KeyStore store, String strContainerName, String strPin)
	{
		Key key = null;
		
		try {
			key = store.getKey(strContainerName, strPin.toCharArray());
		}catch(Exception e)
		{
			printErr("getPrivateKeyFromStore error:", e);
		}
		return key;
	}
	
	/**
	 * An unknown alias makes getCertificate return null, the getPublicKey call then throws, and
	 * the catch turns that into a null result.
	 */
	public Key getPublicKeyFromStore(KeyStore store, String strContainerName)
	{
		PublicKey pubKey = null;
		
		try {
			pubKey = store.getCertificate(strContainerName).getPublicKey();
		}catch(Exception e)
		{
			printErr("getPublicKeyFromStore error:", e);
		}
		
		return pubKey;
	}
	
	/**
	 * strSA is a JCA signature name such as SHA256withRSA, looked up among the installed
	 * providers. An unknown name prints a message and returns null, as does any failure in init,
	 * update or sign.
	 */
	public byte[] sign(byte[] bData, PrivateKey key, String strSA, String providerStr)
	{
		Signature signature = null;
		byte[] strSignData = null;
		
		try {
			signature = Signature.getInstance(strSA);
		}catch(Exception e)
		{
			printErr("sign getInstance error:", e);
		}
		
		if (signature == null)
			System.out.println("no signature found in sign.");
		else
		{
			try {
				signature.initSign(key);
			}catch(Exception e1)
			{
				printErr("sign initSign error:", e1);
				return null;
			}
			
			try {
				signature.update(bData);
			}catch(Exception e2)
			{
				printErr("sign update error:", e2);
				return null;
			}
			
			try {
				strSignData = signature.sign();
			}catch(Exception e3)
			{
				printErr("sign sign error:", e3);
			}
		}
		
		return strSignData;
	}
	
	/**
	 * Signs with a fresh 1024-bit RSA key pair. The pair is generated on each call from a
	 * SecureRandom of the named algorithm and provider, and only the signature is returned. Any
	 * failure building the key, or a failed update, returns null.
	 */
	public byte[] sign(byte[] bData, String strRndAlgo, String strSA, String strRndProvider)
	{
		Signature signature = null;
		byte[] strSignData = null;
		
		try {
			signature = Signature.getInstance(strSA);
		}catch(Exception e)
		{
			printErr("sign getInstance error:", e);
		}
		
		if (signature == null)
			System.out.println("no signature found in sign.");
		else
		{
			try {
				SecureRandom random = SecureRandom.getInstance(strRndAlgo, strRndProvider);
				KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA", strRndProvider);
				keyGen.initialize(1024,random);
				KeyPair keypair = keyGen.genKeyPair();
				PrivateKey empk =  keypair.getPrivate();
				
				signature.initSign(empk);				
			}catch(Exception e1)
			{
				printErr("sign initSign error:", e1);
				return null;
			}
			
			try {
				signature.update(bData);
			}catch(Exception e2)
			{
				printErr("sign update error:", e2);
				return null;
			}
			
			try {
				strSignData = signature.sign();
			}catch(Exception e3)
			{
				printErr("sign sign error:", e3);
			}
		}
		
		return strSignData;
	}
	
	/**
	 * Fetches the private key with the PIN and delegates to the key-based sign. A missing key
	 * prints a message and returns null before any signing is attempted.
	 */
	public byte[] sign(byte[] bData, KeyStore store, String strContainerName, String strPin, String strSA, String providerStr)
	{
		PrivateKey key = (PrivateKey) getPrivateKeyFromStore(store, strContainerName, strPin);
		if (key == null)
		{
			printErr("sign get private key from store error:", null);
			return null;
		}
		else
		{
			return sign(bData, key, strSA, providerStr);
		}
		
	}
	
	/**
	 * initVerify(Certificate) also rejects a certificate whose critical key-usage extension lacks
	 * digitalSignature. Every failure step returns false, so false does not separate a bad
	 * signature from a setup error.
	 */
	public boolean verifySign(byte[] bData, byte[] strSignData, String strSA, Certificate cert, String providerStr)
	{
		Signature signature = null;
		boolean bResult = false;
		
		try {
			signature = Signature.getInstance(strSA);
		}catch(Exception e1)
		{
			printErr("verifySign getInstance error:", e1);
			return false;
		}
		
		try{
			signature.initVerify(cert);
		}catch(Exception e)
		{
			printErr("verifySign initVerify error:", e);
			return false;
		}
		
		try{
			signature.update(bData);
		}catch(Exception e)
		{
			printErr("verifySign update error:", e);
			return false;
		}
		
		try{
			bResult = signature.verify(strSignData);
		}catch(Exception e)
		{
			printErr("verifySign verify error:", e);
		}
		
		return bResult;
	}
	
	/**
	 * Parses the certificate bytes first; unparseable bytes return false without trying
	 * verification.
	 */
	public boolean verifySign(byte[] bData, byte[] strSignData, String strSA, byte[] bCert, String providerStr)
	{
		Certificate cert = getCertFromBuffer(bCert);
		if (null == cert)
		{
			printErr("verifySign getCertFromBuffer error:", null);
			return false;
		}else{
			return verifySign(bData, strSignData, strSA, cert, providerStr);
		}
		
	}
	
	/**
	 * Strips one DER tag-and-length header and returns the content bytes; the tag byte is not
	 * examined. In the short form, 04 05 … gives nLen=5, and the content is the 5 bytes starting
	 * at index 2. In the long form, 04 82 01 2C … gives nSk=2 and nRealLen=0x012C=300, and the
	 * content starts at index 4. A null array, or one shorter than its header claims, throws;
	 * callers catch that.
	 */
	private byte[] getExtContent(byte[] strExt1Value) {
		int nLen0 = 0;
		int nLen = strExt1Value[1] & 0xFF;
		int nRealLen = 0;
		if (nLen >= 0x80)
		{
			int nSk = nLen - 0x80;
			for (int kk = 0; kk < nSk; ++kk)
			{
				nRealLen <<= 8;
				nRealLen += (strExt1Value[kk + 2] & 0xff);
			}
			nLen0 = nSk;
		}
		else
		{
			nRealLen = nLen;
			nLen0 = 0;
		}

		int kkl = 2 + nLen0;
		byte[] bData = new byte[nRealLen];
		for (int kk = 0; kk < nRealLen; ++kk)
		{
			bData[kk] = strExt1Value[kkl + kk];
		}

		return bData;
	}
	
	/**
	 * Handles an extension whose value is itself a SEQUENCE of extensions. The outer value is
	 * unwrapped, parsed as X509Extensions, and the entry for strOid is looked up. Its raw value
	 * octets are returned. An absent entry makes ext null; the getOctets step then throws and the
	 * method returns null.
	 */
	private byte[] getAlderelCertInfo(String strOid, X509Certificate cert)
	{
		byte[] extValue = null;
		
		try {
			extValue = cert.getExtensionValue("");
		}catch(Exception e)
		{
			printErr("getAlderelCertInfo getExtensionvalue error:", e);
			return null;
		}
		
		ByteArrayInputStream bInput = null;
		
		try {
			byte[] b = getExtContent(extValue);
			bInput = new ByteArrayInputStream(b);
		}catch(Exception e)
		{
			printErr("getAlderelCertInfo ByteArrayInputStream error:", e);
			return null;
		}
		
		ASN1InputStream asnIn = null;
		
		try{
			asnIn = new ASN1InputStream(bInput);
		}catch(Exception e)
		{
			printErr("getAlderelCertInfo create ASN1InputStream error:", e);
			return null;
		}
		
		ASN1Sequence  derObj = null;
		try{
			derObj = (ASN1Sequence)asnIn.readObject();
		}catch(Exception e)
		{
			printErr("getAlderelCertInfo readObject error:", e);
			return null;
		}
		
		X509Extensions extents = null;
		
		try{
			extents = new X509Extensions(derObj);
		}catch(Exception e)
		{
			printErr("getAlderelCertInfo create X509Extension error:", e);
			return null;
		}
		
		DERObjectIdentifier oid = null;
		
		try {
			oid = new DERObjectIdentifier(strOid);
		}catch(Exception e)
		{
			printErr("getAlderelCertInfo create DERObjectIdentifier error:", e);
			return null;
		}
		
		X509Extension ext = null;
		try{
			ext = extents.getExtension(oid);
		}catch(Exception e)
		{
			printErr("getAlderelCertInfo getExtension error:", e);
			return null;
		}
		
		byte[] octets = null;
		try{
			octets = ext.getValue().getOctets();
		}catch(Exception e)
		{
			printErr("getAlderelCertInfo getOctets error:", e);
			return null;
		}
		
		return octets;
	}
	
	/**
	 * In the other branch the extension's OCTET STRING wrapper is removed with getExtContent, and
	 * the extnValue bytes are returned as they are, without parsing them further.
	 */
	private byte[] getCertExtInfo1(String strOid, X509Certificate cert) {
		if (strOid.startsWith(""))
		{
			return getAlderelCertInfo(strOid, cert);
		}else{
			byte[] extValue = null;
			try {
				extValue = cert.getExtensionValue(strOid);
			}catch(Exception e)
			{
				printErr("getCertExtInfo getExtensionvalue error:", e);
				return null;
			}
			
			byte[] b = null;
			try {
				b = getExtContent(extValue);
			}catch(Exception e)
			{
				printErr("getCertExtInfo getExtContent error:", e);
				return null;
			}
			return b;
		}
	}
	//cert unique extension info
	public String getCertExtInfo(String strOid, X509Certificate cert)
	{
		// First tries the requested OID directly. If nothing comes back, a marker extension is
		// read and compared with "1". When the marker is not "1", the nested lookup is retried for
		// one OID and every other OID gives null. When the marker is "1", the value is either read
		// from another extension or fetched from the URL configured in alderel.properties. The
		// result is decoded with the platform default charset.
		byte[] b = null;
		if (strOid.startsWith(""))
		{
			b = getAlderelCertInfo(strOid, cert);
		}
		else
		{
			b = getCAGCertInfo(strOid, cert);
		}
		
		if (b == null)
		{
			b = getCAGCertInfo("", cert);
			// new String(b) uses the platform default charset, so the marker must decode to
			// exactly "1".
			if (b == null || !"1".equals(new String(b))) {
				if ("".equals(strOid)) {
					b = getAlderelCertInfo("", cert);
				} else {
					b = null;
				}
			} else {
				if ("".equals(strOid)) {
					b = getCAGCertInfo("", cert);
				} else if ("".equals(strOid)) {
					return null;
				} else {
					b = null;
					String strUniqueUrl = null;
					try {
						// Loads the lookup URL from a classpath resource. Any failure, including a
						// missing resource, is swallowed and leaves the URL null, which skips the
						// network call and leaves the result null.
						Properties props = new Properties();
						InputStream strm = this.getClass().
								getClassLoader().
								getResourceAsStream("alderel.properties");
						props.load(strm);
						strUniqueUrl = props.getProperty("");
					} catch(Exception e) {
						
					}
					if (strUniqueUrl == null || "".equals(strUniqueUrl)) {
					} else {
						b = getCertInfoOnLine(strOid, cert, strUniqueUrl);
					}
				}
			}	
		}
		
		String strRet = null;
		if (b != null)
			strRet = new String(b);
		return strRet;
	}
	
	/**
	 * getExtensionValue returns the DER OCTET STRING that wraps the extnValue. That wrapper is
	 * removed and the inner value is parsed. A PrintableString gives its text. A tagged object
	 * with tag 0 or 2 is read as a PrintableString and tag 1 as a UTF8String. Any other type
	 * returns the inner DER bytes. An absent extension makes the first parse throw while buf is
	 * still null, so the method returns null.
	 */
	private byte[] getCAGCertInfo(String oid, X509Certificate cert)
	{
		byte[] strExt1Value = null;
		byte[] buf = null;
		try {
			strExt1Value = cert.getExtensionValue(oid);
			buf = strExt1Value;
			DEROctetString dte = (DEROctetString)DEROctetString.fromByteArray(strExt1Value);
			buf = dte.getOctets();
			ASN1Primitive derObject = ASN1Primitive.fromByteArray(buf);
			// Matching is by exact class name, so other Spongy Castle string or tagged classes
			// fall through, and buf keeps the unwrapped DER encoding.
			String c = derObject.getClass().getName();
			DERPrintableString derpts = null;
			DERTaggedObject dto = null;
			DERUTF8String derUTF8 = null;
			if ("org.spongycastle.asn1.DERPrintableString".equals(c)) {
				derpts = (DERPrintableString)DERPrintableString.fromByteArray(buf);
				// getBytes uses the platform default charset; getCertExtInfo decodes the bytes the
				// same way.
				buf = derpts.getString().getBytes();
			} else if ("org.spongycastle.asn1.DERTaggedObject".equals(c)) {
				dto = (DERTaggedObject)DERTaggedObject.fromByteArray(buf);
				int nLabel = dto.getTagNo();
				switch (nLabel) {
				case 0:
					derpts = (DERPrintableString)dto.getObject();
					buf = derpts.getString().getBytes();
					break;
				case 1:
					derUTF8 = (DERUTF8String)dto.getObject();
					buf = derUTF8.getString().getBytes();
					break;
				case 2:
					derpts = (DERPrintableString)dto.getObject();
					buf = derpts.getString().getBytes();
					break;	
				default:
					break;
				}
			}
		}catch (Exception e) {
			// keep whatever was decoded before the failure
		}
		
		return buf;
	}
	
	/**
	 * Sends the certificate's identifier extension and the requested OID as JSON inside one
	 * URL-encoded form field of a POST. The whole reply is read and parsed as a JSON array. The
	 * "extval" string of the first element is returned as bytes. A missing identifier, an empty
	 * array, a non-JSON reply or any network error gives null.
	 */
	private byte[] getCertInfoOnLine(String strOid, X509Certificate cert, String strUniqueUrl) {
		byte[] retBuffer = null;
		byte[] bUnique = getCAGCertInfo("", cert);
		if (bUnique == null)
			return null;
		HttpClient httpClient = new DefaultHttpClient();
		JSONObject json = new JSONObject();
		try {
			json.put("gextval", new String(bUnique));
			json.put("extoid", strOid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String str = json.toString();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("", str));
		InputStream inStream = null;
		ByteArrayOutputStream outstream = null;
		try {
			HttpPost httppost = new HttpPost(strUniqueUrl);
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
			httppost.setEntity(entity);
			HttpResponse response = httpClient.execute(httppost);
			HttpEntity httpEntity = response.getEntity();
			inStream = httpEntity.getContent();
			int partInt = 0;
			outstream = new ByteArrayOutputStream();
			// Reads the body one byte at a time until end of stream, so the whole reply is held in
			// memory before parsing.
			while ((partInt = inStream.read()) != -1) {
				outstream.write(partInt);
			}
			retBuffer = outstream.toByteArray();
			JSONArray jsnArr = new JSONArray(new String(retBuffer));
			if (jsnArr.length() > 0) {
				JSONObject response0 = jsnArr.getJSONObject(0);
				String uniqueStr = response0.getString("extval");
				retBuffer = uniqueStr.getBytes();
			} else {
				retBuffer = null;
			}
		} catch (Exception e) {
			retBuffer = null;
		} finally {
			if (outstream != null) {
				try {
					outstream.close();
				} catch (IOException e) {
					
				}
			}
			
			if(inStream != null)
			{
				try{
					inStream.close();
					}catch(IOException e)			
					{
				}
			}
		}
		
		return retBuffer;
	}
	
	public String getCertExtInfo(String strOid, byte[] bCert)
	{
		return getCertExtInfo(strOid, (X509Certificate)getCertFromBuffer(bCert));
	}
	
	/**
	 * strDA is a JCA digest name such as SHA-256. An unknown name prints a message and returns
	 * null.
	 */
	public byte[] digest(byte[] bData, String strDA, String providerStr)
	{
		byte[] bRet = null;
		
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance(strDA);
		}catch(Exception e)
		{
			printErr("digest getInstance error:", e);
			return null;
		}
		
		try{
			bRet = md.digest(bData);
		}catch(Exception e)
		{
			printErr("digest error:", e);
		}
		
		return bRet;
	}
	
	/**
	 * Uses generateSeed rather than nextBytes, so the bytes come from the instance's seed source.
	 * The result is randomLen bytes long. An unknown algorithm name prints a message and returns
	 * null.
	 */
	public byte[] random(int randomLen, String strRndAlgo, String strRndProvider)
	{
		byte[] bRet = null;
		SecureRandom sr = null;
		try {
			sr = SecureRandom.getInstance(strRndAlgo);
		}catch(Exception e)
		{
			printErr("randm getInstance error:", e);
			return null;
		}
	
		try {
			bRet = sr.generateSeed(randomLen);
		}catch(Exception e)
		{
			printErr("random generateSeed error:", e);
		}
		
		return bRet;
	}
	
	/**
	 * Builds the fields that encodeEnveloper serializes. A 16-byte session key is drawn. The
	 * Base64 certificate is decoded and kept in the structure. The session key is RSA-encrypted
	 * with PKCS#1 v1.5 padding under the certificate's public key. The data is encrypted with the
	 * session key along the SM4 path in encrypt. aymAlgoID 0 marks the RSA key-transport form.
	 */
	public shcaP7structure generateKeyWithEPK_RSA(byte[] clearData, int symAlgoID, String strCert)
	{
		shcaP7structure structP7 = new shcaP7structure();
		
		byte[] bsymkey = random(16, "", "");
		
		structP7.cert = Base64.decode(strCert);
		
		Certificate cert = getCertFromBuffer( structP7.cert );
		
		structP7.aymAlgoID = 0;

		structP7.symkeyCipher = encryptByPublicKey( cert.getPublicKey(), bsymkey, "RSA/ECB/PKCS1Padding", "");
	
		// Taken from the field rather than from the symAlgoID argument, so setSymEncAlgoId
		// controls whether encodeEnveloper will accept this structure.
		structP7.symAlgoID = gSymEncAlgoId;
		
		structP7.cipherText = encrypt(clearData, bsymkey, "", "AlderelJCE");
		
		structP7.retcode = 0;
		
		return structP7;
	}
	
	/**
	 * Serializes a shcaP7structure as a PKCS#7 ContentInfo around an EnvelopedData. The
	 * EnvelopedData holds version 0, a single RecipientInfo (version 1, issuer and serial number,
	 * key-encryption algorithm, encrypted key) and an EncryptedContentInfo (content type, SM4
	 * algorithm with NULL parameters, ciphertext). The object identifiers depend on aymAlgoID. The
	 * method returns null when the symmetric id is not SM4, or on any exception.
	 */
	public byte[] encodeEnveloper(shcaP7structure struct)
	{
		byte[] derP7data = null;
		
		try {	
		
			if(struct.symAlgoID != K_SYM_SM4_ALGOID)
			{
				return null;
			}
			
			Certificate cert = getCertFromBuffer(struct.cert);
			
			ASN1Encodable[] signArray = new ASN1Encodable[4];
			signArray[0] = new DERInteger(1);
			
			// Re-parses the certificate's DER to read the serial number as an ASN1Integer, which
			// IssuerAndSerialNumber takes directly.
			ASN1Integer  serialnum = X509CertificateStructure.getInstance(new ASN1InputStream(new ByteArrayInputStream(cert.getEncoded())).readObject()).getSerialNumber();
			
			// The issuer is rebuilt from its RFC 2253 string form into an X509Name, and that name
			// goes into IssuerAndSerialNumber so the recipient can be matched to its certificate.
			String str = ((X509Certificate) cert).getIssuerX500Principal().getName();
			
			X509Name x509name = new X509Name(str);
			IssuerAndSerialNumber issuer = new IssuerAndSerialNumber(x509name, serialnum);
			ASN1Primitive dllg =  issuer.toASN1Primitive();
			signArray[1] = dllg;
			
			DERObjectIdentifier symtmlapp = null;
			
			if(struct.aymAlgoID == 0)
				symtmlapp = new DERObjectIdentifier("");
			else
				symtmlapp = new DERObjectIdentifier("");
			
			DERSequence digestAlgorithm = new DERSequence(symtmlapp);
			signArray[2] = digestAlgorithm;
			
			signArray[3] = new DEROctetString(struct.symkeyCipher);
			
			DERSequence seq = new DERSequence(signArray);
			DERSet recipientInfos = new DERSet(seq);
			
			ASN1ObjectIdentifier data;
			if(struct.aymAlgoID == 0)
			{
				data = new ASN1ObjectIdentifier("");
			}
			else
				data = new ASN1ObjectIdentifier("");
		
			DERObjectIdentifier sm4_1 = new DERObjectIdentifier("");
			ASN1Encodable[] v1 = {sm4_1, DERNull.INSTANCE};
			ASN1Sequence sm4 = new DERSequence(v1);
			AlgorithmIdentifier sm4_cbc_new = AlgorithmIdentifier.getInstance(sm4);

			EncryptedContentInfo encInfo = new EncryptedContentInfo(data, sm4_cbc_new, new DEROctetString(struct.cipherText));
			// Field order follows EnvelopedData: version, recipientInfos, encryptedContentInfo.
			// decodeEnveloper depends on this layout when it reads the parts back.
			ASN1Encodable[] v = { new DERInteger(0), recipientInfos, encInfo };
			
			ASN1Sequence signedDataSeq = new DERSequence(v);
			ASN1ObjectIdentifier signedData;
			
			if(struct.aymAlgoID == 0)
				signedData = new ASN1ObjectIdentifier("");
			else
				signedData = new ASN1ObjectIdentifier("");
			
			ContentInfo pkcs7Data =  new ContentInfo(signedData,signedDataSeq);
			
			// Wrapping the ContentInfo in a DEROctetString and taking its octets returns the DER
			// encoding of the ContentInfo itself, without an extra OCTET STRING header.
			derP7data = (new DEROctetString(pkcs7Data.toASN1Primitive())).getOctets();
			
		} catch (Exception e) {  
            e.printStackTrace();  
        } 
		
		return derP7data;
	}
	
	/**
	 * One-step sealing: builds the structure with the current symmetric id and encodes it; the
	 * result is null if that id is not SM4.
	 */
	public byte[] encodeEnveloper_P7(byte[] clearData, String strCert)
	{
        return encodeEnveloper(generateKeyWithEPK_RSA(clearData, gSymEncAlgoId, strCert));	
	}
	
	/**
	 * Reverses encodeEnveloper_P7. The DER is parsed, the session key is recovered with RSA PKCS#1
	 * v1.5 decryption, and the ciphertext is decrypted along the SM4 path. A structure whose
	 * algorithm was not recognised as SM4 returns null.
	 */
	public byte[] decodeEnveloper_P7(byte[] derP7data, PrivateKey enPriKey)
	{
		byte[] cleardata = null;
		
		shcaP7structure struct = decodeEnveloper(derP7data);
		
		if(struct.symAlgoID == K_SYM_SM4_ALGOID)
		{
			byte[] bsymkey = decryptByPrivateKey(enPriKey, struct.symkeyCipher,  "RSA/ECB/PKCS1Padding", "");
		
			cleardata = decrypt(struct.cipherText, bsymkey, "", "AlderelJCE");
		}
		
		return cleardata;
	}
	
	/**
	 * Takes the decryption key from the key store by alias and PIN; a failed lookup passes a null
	 * key into the RSA step.
	 */
	public byte[] decodeEnveloper_P7(byte[] derP7data, KeyStore store, String strContainerName, String strPin)
	{
		PrivateKey enPriKey = (PrivateKey) getPrivateKeyFromStore(store, strContainerName, strPin);
		return decodeEnveloper_P7(derP7data, enPriKey);
	}
	
	/**
	 * aymAlgoID becomes 0 when the content type equals the RSA-form identifier and 1 otherwise.
	 * The encrypted key is taken from the first recipient's fourth element, and the ciphertext
	 * from the encrypted content. symAlgoID is set to SM4 only when the content algorithm
	 * identifier matches. Only IOException is caught here, so a ClassCastException from a
	 * differently shaped input reaches the caller.
	 */
	public shcaP7structure decodeEnveloper(byte[] derP7data)
	{
		shcaP7structure structP7 = new shcaP7structure();
		try {
			ContentInfo pkcs7Data = ContentInfo.getInstance(ASN1Primitive.fromByteArray(derP7data));
			
			ASN1ObjectIdentifier symtmlapp = new ASN1ObjectIdentifier("");
			
			if(pkcs7Data.getContentType().equals(symtmlapp))
				structP7.aymAlgoID = 0;
			else
				structP7.aymAlgoID = 1;
				
			DERSequence derSignedDataSequence = (DERSequence)pkcs7Data.getContent();
			EnvelopedData envelopedData = new EnvelopedData(derSignedDataSequence);
			DERSet recipientInfos = (DERSet)envelopedData.getRecipientInfos();
			// Only the first RecipientInfo is read. Index 3 is the encryptedKey position that
			// encodeEnveloper writes.
			DERSequence derSequencereEnvelopedData = (DERSequence)recipientInfos.getObjectAt(0);
			DEROctetString derEncryptedKey = (DEROctetString)derSequencereEnvelopedData.getObjectAt(3);
			structP7.symkeyCipher = derEncryptedKey.getOctets();
			
		
			EncryptedContentInfo encContent = envelopedData.getEncryptedContentInfo();
			AlgorithmIdentifier encryptAlgorithm = encContent.getContentEncryptionAlgorithm();
			
			ASN1ObjectIdentifier symkeymode = new ASN1ObjectIdentifier("");
			
			ASN1ObjectIdentifier algo = encryptAlgorithm.getAlgorithm();
			
			if (algo.equals(symkeymode))
			{
				structP7.symAlgoID = K_SYM_SM4_ALGOID;
			}
			
			structP7.cipherText = encContent.getEncryptedContent().getOctets();
		
		} catch (IOException e) {
			e.printStackTrace();
		}

		return structP7;
	}
	
	/**
	 * When the provider name and algorithm match the SM4 selector (case-insensitive), the data is
	 * padded and encrypted by the SM4 class. Otherwise a JCE Cipher is built from strEA with the
	 * provider's default mode and padding; for example, "AES" usually means AES/ECB/PKCS5Padding.
	 * The same string names the key algorithm. Any failure returns null.
	 */
	public byte[] encrypt(byte[] bData, byte[] bSymKey, String strEA, String providerStr)
	{
		byte[] bRet = null;
		byte[] raw = bSymKey;
		byte[] pdata;
		
		if( "AlderelJCE".equalsIgnoreCase(providerStr) && "".equalsIgnoreCase(strEA) )
		{
			SM4 sm4 = new SM4();
	
			// If padding returns null, control falls through to the generic JCE path with the same
			// key.
			pdata = sm4.File_P5pad(bData, bData.length,0);		
			if(pdata != null)
			{
				bRet = new byte[pdata.length];
				
				// Mode flag 1 means encrypt; the output has the padded length, and any non-zero
				// status returns null.
				if( sm4.sms4(pdata, pdata.length, raw, bRet, 1) != 0 )
				{
					return null;
				}
				
				return bRet;
			}
		}
		
		SecretKeySpec skeySpec = null;
		try {
			skeySpec = new SecretKeySpec(raw, strEA);
		}catch(Exception e)
		{
			printErr("encrypt create SecretKeySpec error:", e);
			return null;
		}
		
		Cipher cipher = null;
		try{
			cipher = Cipher.getInstance(strEA);
		}catch(Exception e)
		{
			printErr("encrypt cipher getInstance error:", e);
			return null;
		}

		try{
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
		}catch(Exception e)
		{
			printErr("encrypt cipher init error:", e);
			return null;
		}

		try{
			bRet = cipher.doFinal(bData);
		}catch(Exception e)
		{
			printErr("encrypt cipher doFinal error:", e);
			return null;
		}
		
		return bRet;
	}
	
	/**
	 * Mirrors encrypt. The SM4 path decrypts into a buffer the size of the input with mode flag 0,
	 * then removes the padding. Other algorithms use a JCE Cipher in DECRYPT_MODE, and every
	 * failure returns null.
	 */
	public byte[] decrypt(byte[] bData, byte[] bSymKey, String strEA, String providerStr)
	{
		byte[] bRet;
		
		byte[] raw = bSymKey;
		
		if ( "AlderelJCE".equalsIgnoreCase(providerStr) && "".equalsIgnoreCase(strEA) )
		{
			SM4 sm4 = new SM4();
			
			bRet = new byte[bData.length];
			
			if( sm4.sms4(bData, bData.length, raw, bRet, 0) != 0 )
			{
				return null;
			}
		
			// The unpadding sees the whole decrypted buffer; its return value, possibly null, is
			// handed straight to the caller.
			byte[] decodedata = sm4.File_P5unpad(bRet,bData.length,0);
			
			return decodedata;
		}
		
		SecretKeySpec skeySpec = null;
		try {
			skeySpec = new SecretKeySpec(raw, strEA);
		}catch(Exception e)
		{
			printErr("decrypt create SecretKeySpec error:", e);
			return null;
		}
		
		Cipher cipher = null;
		try{
			cipher = Cipher.getInstance(strEA);
		}catch(Exception e)
		{
			printErr("decrypt cipher getInstance error:", e);
			return null;
		}

		try{
			cipher.init(Cipher.DECRYPT_MODE, skeySpec);
		}catch(Exception e)
		{
			printErr("decrypt cipher init error:", e);
			return null;
		}

		try{
			bRet = cipher.doFinal(bData);
		}catch(Exception e)
		{
			printErr("decrypt cipher doFinal error:", e);
			return null;
		}
		
		return bRet;
	}
	
	/**
	 * Tries each certificate in the list as the issuer of x509Cert, starting from the last element
	 * (usually the root) and moving toward the first. It returns 1 at the first public key that
	 * verifies x509Cert's signature. It returns -1 when the list is null or empty, when x509Cert
	 * is outside its validity period, or when no key verifies. With a list [user, intermediate,
	 * root], the root key is tried first, then the intermediate, then the user certificate's own
	 * key.
	 */
	private int verifyCertChain(List<?> certchain,X509Certificate x509Cert)
	{
		int ret = -1;
		int i = certchain == null ? 0 : certchain.size();
		
		if (i <= 0)
			return ret;
		
		int j = 0;
		ret =1;
		while (i > 0)
		{
			j++;
			//valid datetime
			try {
				x509Cert.checkValidity();
			}catch(Exception e)
			{
				ret = -1;
				break;
			}
			X509Certificate xc = (X509Certificate) certchain.get(i-1);
			--i;
			Principal principal = xc.getSubjectDN();
			System.out.println(j+":"+principal);
			//verify signature with public key of next level
			try {
				x509Cert.verify(xc.getPublicKey());
				System.out.println("succ"+j);
				ret = 1;//valid datetime && verify signature
				break;
			}catch(Exception e)
			{
				System.out.println("err"+j);
				ret = -1;//valid datetime but verify signature error
				// j counts attempts, so the loop stops after the last list element has been tried
				// and ret stays -1.
				if(j == certchain.size())
				{
					break;
				}
			}	
		}
		
		return ret;
	}
	
	/**
	 * Returns 0 once notAfter has passed and -1 before notBefore. Otherwise it returns the whole
	 * days left, truncated; for example, 36 hours remaining is 129600000 ms / 86400000 = 1. Less
	 * than one full day left also gives 0.
	 */
	public int getValidDays(X509Certificate cert)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");  
		Date nowdate = new Date();
		sdf.format(nowdate);
		
		Date notAfterDate = cert.getNotAfter();  
		Date notBeforeDate = cert.getNotBefore();  
		
		if(nowdate.after(notAfterDate))  
		{
			printErr("This certificate is expired.",null);
			return 0;
		}	 
		
		if(nowdate.before(notBeforeDate))  
		{
			printErr("This certificate hasn't become effective.",null);
			return -1;
		}
		
		long nowMillisec = nowdate.getTime();  
		 
		// Milliseconds until expiry divided by the milliseconds in one day; the cast to int drops
		// the fraction.
		long dayout=(notAfterDate.getTime()-nowMillisec)/(1000*24*60*60);//得到超时天数  

		return (int)dayout;
	}
	
	/**
	 * Parses the bytes first; a parse failure passes null into getValidDays and throws there.
	 */
	public int getValidDays(byte[] bCert)
	{
		return getValidDays((X509Certificate)getCertFromBuffer(bCert));
	}
	
	//rsa pub encrypt
	public byte[] encryptByPublicKey(PublicKey publicKey, byte[] pdata, String strEA, String providerStr )
	{
		// For certain provider names the transformation is replaced whatever strEA says. A null
		// provider name throws here, is caught, and gives null.
		Cipher cipher = null;
		try {
			if( providerStr.equals("")){
				strEA = "";
			}else if( providerStr.equals("FishermanJCE")){
				strEA = "";
			}
			
			cipher = Cipher.getInstance(strEA);
		}catch(Exception e)
		{
			printErr("encryptByPublicKey cipher getInstance error:", e);
			return null;
		}
		try{
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);  
		}catch(Exception e)
		{
			printErr("encryptByPublicKey cipher init error:", e);
			return null;
		}
		
		@SuppressWarnings("unused")
		int blockSize = cipher.getOutputSize(pdata.length);
		
		byte[] encrypdata = null;
		try{
			// A single doFinal call, so the input must fit one RSA block. With PKCS#1 v1.5 padding
			// that is the modulus length minus 11; a 2048-bit key takes at most 245 bytes, which
			// covers the 8–24 byte session keys used here.
			encrypdata = cipher.doFinal(pdata);  
		}catch(Exception e)
		{
			printErr("encryptByPublicKey cipher encrypt error:", e);
			return null;
		}  
		
		return encrypdata; 
	}
	
	/**
	 * A wrong key or a corrupted block usually fails the padding check in doFinal, which prints
	 * the error and returns null.
	 */
	public byte[] decryptByPrivateKey(PrivateKey privateKey, byte[] data, String strEA, String providerStr)
	{  
		Cipher cipher = null;
		try{	
			cipher = Cipher.getInstance(strEA);
		}catch(Exception e)
		{
			printErr("decryptByPrivateKey cipher getInstance error:", e);
			return null;
		}
		
		try{
			cipher.init(Cipher.DECRYPT_MODE,privateKey);
		}catch(Exception e)
		{
			printErr("decryptByPrivateKey cipher init error:", e);
			return null;
		}
		
		byte[] bdecdata = null;
		try{
			bdecdata = cipher.doFinal(data);
		}catch(Exception e)
		{
			printErr("decryptByPrivateKey cipher decrypt error:", e);
			return null;
		}
		
		return bdecdata; 
	}
	
	//pvd= 1-envelope, 2-open envelope
	
	public byte[] envelope( int pvd, byte[] pdata,Certificate cert, PrivateKey privateKey , String strEA, String strRndAlgo, String strRndProvider, String providerStr, String strSEA) throws Exception
	{
		// Sealing (pvd 1) outputs the RSA-encrypted session key followed by the symmetric
		// ciphertext, with no length field between them. Opening (pvd 2) splits the input at the
		// RSA modulus length taken from the certificate, so both sides need the same certificate.
		// Any other pvd returns null.
		byte[] bEnvpdata = null;
		
		if(pvd == 1)
		{
			try {
				// Session key length: a name starting with "DES" gets 8 bytes, a name containing
				// "TripleDES" gets 24, and anything else gets 16. "TripleDES" does not start with
				// "DES" (indexOf is 6), so it reaches the 24-byte case.
				byte[] priKey = random((strSEA.indexOf("DES") == 0) ? 8 : ((strSEA.indexOf("TripleDES") >= 0) ? 24 : 16), strRndAlgo, strRndProvider); // session Key
				byte[] encrypdata = null;
				Sdbi sdbi = new Sdbi();
				// Exact "DES" goes through the JCE with that name, "TripleDES" is mapped to the
				// JCE name DESede, and any other name goes to Sdbi.
				if(strSEA.equals("DES")){
					encrypdata = encrypt(pdata, priKey, strSEA, providerStr);
				}else if(strSEA.equals("TripleDES")){
					encrypdata = encrypt(pdata, priKey, "DESede", providerStr);
				}else{
					encrypdata = sdbi.SDBIEncryptData(pdata, priKey);
				}
				
				// A failed key encryption returns null at once. An exception anywhere in sealing
				// is printed, and since pvd is not 2 the method then returns null.
				byte[] encrptKey = encryptByPublicKey(cert.getPublicKey(), priKey, strEA, providerStr);
				if(encrptKey == null)
				{
					return null;
				}
	    		//copy array
	    		byte[] envelopedData =  new byte[encrypdata.length + encrptKey.length];
	    		
	    		envelopedData = getMergeBytes(encrptKey , encrypdata);
	    		return envelopedData;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if(pvd == 2)
		{
			
			// Modulus length in bytes is (bits + 7) / 8; a 2048-bit key gives 256. If the key
			// cannot be read as RSA, the length of the encoded public key picks 128, 256, or 512
			// for any other length.
			byte[] pub = cert.getPublicKey().getEncoded();
			X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(pub);
			int nRsaKeyLen = 0;
			try{
				KeyFactory keyFactory = KeyFactory.getInstance("RSA");
				java.security.interfaces.RSAPublicKey key = (java.security.interfaces.RSAPublicKey)keyFactory.generatePublic(x509KeySpec);
				int nbits  = key.getModulus().bitLength();
				nRsaKeyLen = (nbits + 7) / 8;
			}catch(Exception e){
				if(pub.length>=162&&pub.length<200){
					nRsaKeyLen = 128;
				}
				else if(pub.length>=270&&pub.length<=400)
				{
					nRsaKeyLen = 256;
				}
				else
				{
					nRsaKeyLen = 512;
				}
			}
			byte[] encrpt_key = new byte[nRsaKeyLen];
			
			int grlen = pdata.length;
			// Input shorter than the key length makes the array size negative, and that exception
			// propagates out of this throws-declaring method.
			byte[] encrpt_data = new byte[pdata.length-nRsaKeyLen];
			for(int i=0;i<nRsaKeyLen;i++)
				encrpt_key[i] = pdata[i];
			
			for(int i=nRsaKeyLen;i<grlen;i++)
				encrpt_data[i-nRsaKeyLen] = pdata[i];
			
			byte[] symKey = decryptByPrivateKey( privateKey, encrpt_key, strEA, providerStr);
			byte[] data = null;
			
			// The opening side tests the name with indexOf: a name starting with "DES" is used as
			// given, one containing "TripleDES" becomes DESede, and any other goes to Sdbi.
			if(strSEA.indexOf("DES") == 0){
				data = decrypt(encrpt_data, symKey, strSEA, providerStr);
			}else if(strSEA.indexOf("TripleDES") >= 0){
				data = decrypt(encrpt_data, symKey, "DESede", providerStr);
			}else{
				Sdbi sdbi = new Sdbi();
				data = sdbi.SDBIDecryptData(encrpt_data, symKey);
			}

			return data;
		}
		
		return bEnvpdata;
	}
	
	public byte[] envelope( int pvd, byte[] pdata,KeyStore store,String strContainerName, String strPin , String strEA, String strRndProvider, String providerStr) throws Exception
	{
		// Store-based variant: it always uses a 16-byte session key and Sdbi. The certificate and
		// private key are both found by alias and PIN, so one store entry serves for sealing and
		// opening.
		byte[] bEnvpdata = null;
		
		if(pvd == 1)
		{
			try {
				byte[] priKey = random(16, "", strRndProvider); // session Key
				Sdbi sdbi = new Sdbi();
				byte[] encrypdata = sdbi.SDBIEncryptData(pdata, priKey);
				
				Certificate cert = getCertFromStore(store, strContainerName, strPin);
				byte[] encrptKey = encryptByPublicKey(cert.getPublicKey(), priKey, strEA, providerStr);
				if(encrptKey == null)
				{
					return null;
				}
					
	    		//copy array
	    		byte[] envelopedData =  new byte[encrypdata.length + encrptKey.length];
	    		
	    		envelopedData = getMergeBytes(encrptKey , encrypdata);
	    		return envelopedData;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if(pvd == 2)
		{
			
			// An alias with no certificate makes getCertFromStore return null, and the
			// NullPointerException here propagates.
			byte[] pub = getCertFromStore(store, strContainerName, strPin).getPublicKey().getEncoded();
			X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(pub);
			int nRsaKeyLen = 0;
			try{
				KeyFactory keyFactory = KeyFactory.getInstance("RSA");
				java.security.interfaces.RSAPublicKey key = (java.security.interfaces.RSAPublicKey)keyFactory.generatePublic(x509KeySpec);
				int nbits  = key.getModulus().bitLength();
				nRsaKeyLen = (nbits + 7) / 8;
			}catch(Exception e){
				if(pub.length>=162&&pub.length<200){
					nRsaKeyLen = 128;
				}
				else if(pub.length>=270&&pub.length<=400)
				{
					nRsaKeyLen = 256;
				}
				else
				{
					nRsaKeyLen = 512;
				}
			}
			byte[] encrpt_key = new byte[nRsaKeyLen];
			
			int grlen = pdata.length;
			byte[] encrpt_data = new byte[pdata.length-nRsaKeyLen];
			for(int i=0;i<nRsaKeyLen;i++)
				encrpt_key[i] = pdata[i];
			
			for(int i=nRsaKeyLen;i<grlen;i++)
				encrpt_data[i-nRsaKeyLen] = pdata[i];
			
			PrivateKey privkey = (PrivateKey)getPrivateKeyFromStore(store,strContainerName,strPin);
			byte[] privateKey = decryptByPrivateKey( privkey, encrpt_key, strEA, providerStr);
			byte[] data = null;
			
			Sdbi sdbi = new Sdbi();
			data = sdbi.SDBIDecryptData(encrpt_data, privateKey);

			return data;
		}
		
		return bEnvpdata;
	}
	
	/**
	 * Decodes the Base64 certificate and delegates to the seven-argument Certificate variant, not
	 * the variant that takes a symmetric algorithm name.
	 */
	public byte[] envelope( int pvd, byte[] pdata,String strCert, PrivateKey privateKey , String strEA, String strRndProvider, String providerStr) throws Exception
	{
		Certificate cert = getCertFromBuffer( Base64.decode(strCert) );
		
		return envelope(pvd, pdata, cert, privateKey, strEA, strRndProvider, providerStr);
	}
	
	public byte[] envelope( int pvd, byte[] pdata,Certificate cert, PrivateKey privateKey , String strEA, String strRndProvider, String providerStr) throws Exception
	{
		// Same output layout as the other envelope methods, always with a 16-byte Sdbi session
		// key. The random algorithm name is picked from the provider name and stays as initialized
		// for other providers.
		byte[] bEnvpdata = null;
		
		if(pvd == 1)
		{
			try {
				String strRndAlgo = "";
				if(providerStr.equals(""))
					strRndAlgo = "RND";
				else if(providerStr.equals("FishermanJCE"))
					strRndAlgo = "TrueRandom";
				
				byte[] priKey = random(16, strRndAlgo, strRndProvider); // session Key
				Sdbi sdbi = new Sdbi();
				byte[] encrypdata = sdbi.SDBIEncryptData(pdata, priKey);
				
				byte[] encrptKey = encryptByPublicKey(cert.getPublicKey(), priKey, strEA, providerStr);
				if(encrptKey == null)
				{
					return null;
				}
				
	    		//copy array
	    		byte[] envelopedData =  new byte[encrypdata.length + encrptKey.length];
	    		
	    		envelopedData = getMergeBytes(encrptKey , encrypdata);
	    		return envelopedData;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if(pvd == 2)
		{
			// Recovers the RSA key length exactly as in the other envelope variants, so data
			// sealed by any of them splits at the same offset.
			byte[] pub = cert.getPublicKey().getEncoded();
			X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(pub);
			int nRsaKeyLen = 0;
			try{
				KeyFactory keyFactory = KeyFactory.getInstance("RSA");
				java.security.interfaces.RSAPublicKey key = (java.security.interfaces.RSAPublicKey)keyFactory.generatePublic(x509KeySpec);
				int nbits  = key.getModulus().bitLength();
				nRsaKeyLen = (nbits + 7) / 8;
			}catch(Exception e){
				if(pub.length>=162&&pub.length<200){
					nRsaKeyLen = 128;
				}
				else if(pub.length>=270&&pub.length<=400)
				{
					nRsaKeyLen = 256;
				}
				else
				{
					nRsaKeyLen = 512;
				}
			}
			
			byte[] encrpt_key = new byte[nRsaKeyLen];
			
			int grlen = pdata.length;
			byte[] encrpt_data = new byte[pdata.length-nRsaKeyLen];
			for(int i=0;i<nRsaKeyLen;i++)
				encrpt_key[i] = pdata[i];
			
			for(int i=nRsaKeyLen;i<grlen;i++)
				encrpt_data[i-nRsaKeyLen] = pdata[i];
			
			System.out.println(""+strEA+",sAlgProvider="+providerStr);
			System.out.println("encrpt_key="+new String(Base64.encode(encrpt_key)));
			byte[] symKey = decryptByPrivateKey( privateKey, encrpt_key, strEA, providerStr);
			byte[] data = null;
			
			Sdbi sdbi = new Sdbi();
			data = sdbi.SDBIDecryptData(encrpt_data, symKey);

			return data;
		}
		
		return bEnvpdata;
	}
	
	/**
	 * Plain concatenation: [1,2] and [3] give [1,2,3]. A null array throws NullPointerException.
	 */
	public static byte[] getMergeBytes(byte[] array1, byte[] array2) {
        int array1Length = array1.length;
        int array2Length = array2.length;
        byte[] resultArray = new byte[array1Length + array2Length];
        System.arraycopy(array1, 0, resultArray, 0, array1Length);
        System.arraycopy(array2, 0, resultArray, array1Length, array2Length);
        return resultArray;
    }
	
	/**
	 * Deletes and recreates the output file. The input is streamed in block-sized chunks through
	 * cipher.update, and the doFinal output is appended. Unlike the byte-array encrypt, this
	 * requires the named provider. On any exception the partly written output is deleted and the
	 * exception is rethrown.
	 */
	public  void encrypt (String inPutFile,String outPutFile,byte[] bSymKey, String strEA, String providerStr) throws Exception
	{  
		byte[] keybytes = bSymKey; 
		RandomAccessFile ras = null;  
		File db_file = new File(outPutFile);  
		BufferedInputStream bis = null;  
		try
		{
			if(db_file.exists()){
				db_file.delete();
			}
			db_file.createNewFile();
			
			SecretKeySpec skeySpec = new SecretKeySpec(keybytes, strEA);
			Cipher cipher = Cipher.getInstance(strEA,providerStr);
			
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
			
			ras = new RandomAccessFile(outPutFile,"");  
			FileInputStream fileInputStream = new FileInputStream(inPutFile);  
			bis = new BufferedInputStream(fileInputStream);  
			byte[] buffer= new byte[block];  
			int readContent;  
			while(( readContent= bis.read(buffer))!=-1){  
				ras.write(cipher.update(buffer,0,readContent));  
			}  
			// doFinal adds the last padded block; without it the file would end with a truncated
			// block.
			ras.write(cipher.doFinal());  
		}catch (Exception e) {  
			if (db_file.exists()){  
				db_file.delete();  
			}  
			throw e;  
		}finally  
		{  
			if (ras != null){  
				try {  
					ras.close();  
				} catch (IOException e) {  
				e.printStackTrace();  
				}  
			}  
			if (bis != null) {  
				try {  
					bis.close();  
				} catch (IOException e) {  
				}  
			}  
		}
	}  
	  
	/**
	 * Reverse of the file encrypt, reading the ciphertext in block-sized chunks. Any exception
	 * deletes the output and is rethrown. The close calls in finally are not guarded, so a close
	 * failure also propagates.
	 */
	public  void decrypt (String inPutFile,String outPutFile,byte[] bSymKey, String strEA, String providerStr) throws Exception  
	{ 
		byte[] keybytes = bSymKey; 
		RandomAccessFile ras = null;  
		File db_file = new File(outPutFile);  
		BufferedOutputStream bos = null;  
		try  
		{  
			if(db_file.exists()){  
				db_file.delete();  
			}  
			db_file.createNewFile();
			
			SecretKeySpec skeySpec = new SecretKeySpec(keybytes, strEA);
			Cipher cipher = Cipher.getInstance(strEA,providerStr);
			
			cipher.init(Cipher.DECRYPT_MODE, skeySpec);
			
			ras = new RandomAccessFile(inPutFile,"");  
			bos = new BufferedOutputStream (new FileOutputStream(outPutFile));  
			byte[] buffer= new byte[block];  
			int readContent;  
			while(( readContent= ras.read(buffer))!=-1){  
				bos.write(cipher.update(buffer,0,readContent));  
			}  
			bos.write(cipher.doFinal());  
		}catch (Exception e) {    
		
			if (db_file.exists()){  
				db_file.delete();  
			}  
		
			throw e;  
		}finally  
		{  
			if (ras != null){  
				ras.close();  
			}  
			if (bos !=null){  
				bos.close();  
			}  
		}  
}  

	public boolean verifySign(String filepath, byte[] signature ,String strSA, Certificate cert, String providerStr) throws Exception
	{
		// Security.getProvider returns null when no provider of that name is installed, and
		// getInstance then throws; all exceptions here propagate to the caller.
		Signature sign=Signature.getInstance(strSA,Security.getProvider(providerStr));  
		sign.initVerify(cert);  
		boolean verifyFlag=false;  
		byte[] buffer=new byte[block];  
		int readContent;  
		FileInputStream fis=null;  
		BufferedInputStream bis = null;
		try  
		{  
			fis=new FileInputStream(filepath);   
			bis = new BufferedInputStream(fis);
			// The signature is fed chunk by chunk, so files of any size are verified without
			// loading them whole.
			while((readContent=bis.read(buffer))!=-1){  
				sign.update(buffer,0,readContent);  
			}  
			verifyFlag=sign.verify(signature);  
		}finally  
		{  
			if (bis !=null){  
				bis.close();  
			}
			if (fis !=null){  
				fis.close();  
			}
		} 
		
		return verifyFlag;
	}
	
	/**
	 * Parses the certificate's CRL distribution points extension into one string per distribution
	 * point. Each name is unwrapped twice: the GeneralNames SEQUENCE header first, then the header
	 * of its first GeneralName, leaving the raw URI bytes. For example, 30 1A 86 18 followed by 24
	 * bytes yields those 24 bytes. A missing extension or a point without a name returns null.
	 */
	private String[] getCRLDPN(X509Certificate cert) {
		try {
			byte[] bDistPn = getExtContent(cert.getExtensionValue(""));
			ByteArrayInputStream bInputDPN = new ByteArrayInputStream(bDistPn);
			ASN1InputStream inuDPN = new ASN1InputStream(bInputDPN);
			CRLDistPoint distPoint = CRLDistPoint.getInstance((ASN1Sequence)inuDPN.readObject());
			DistributionPoint[] aDPoint = distPoint.getDistributionPoints();
			String[] ss = new String[distPoint.getDistributionPoints().length];
			for (int i = 0; i < distPoint.getDistributionPoints().length; ++i) {
				byte[] bDistPointName = getExtContent(getExtContent(aDPoint[i].getDistributionPoint().getName().toASN1Primitive().getEncoded()));
				char[] c = new char[bDistPointName.length];
				for (int j = 0; j < bDistPointName.length; ++j) {
					// Each byte becomes one char, which keeps ASCII URLs as they are.
					c[j] = (char)bDistPointName[j];
				}
				ss[i] = new String(c);
			}
			inuDPN.close();
			return ss;
		} catch (Exception e) {
			System.out.println(e.toString());
		}
		return null;
	}
	
	/**
	 * Hands the check to shcaOcsp.check and returns its result unchanged; exceptions propagate.
	 */
	private int verifyCertStateByOCSP(X509Certificate cert, X509Certificate certRoot) throws Exception {
		int isValid = 0;
		isValid = shcaOcsp.check(cert, certRoot);
		return isValid;
	}
	
	private int verifyCertStateByOCSP(String strCert, String strTrustPath) throws Exception {
		int isValid = 0;
		isValid = shcaOcsp.check(strCert, strTrustPath);
		return isValid;
	}
	
	/**
	 * Returns true when the CRL does not list the certificate, and also when isRevoked throws.
	 */
	private boolean verifyIsRevokedByCrl(X509Certificate cert, X509CRL crl) {
		boolean b = false;
		
		try {
			b = crl.isRevoked(cert);
		}catch(Exception e) {
			
		}
		
		return !b;
	}
	
	/**
	 * Reads the whole file in 1 KiB chunks. A missing or unreadable file gives null, which
	 * verifyCrlFromLocal takes as a reason to download.
	 */
	private byte[] readCrlFormCacheFile(String strCachePath) {
		byte[] crl = null;
		try {
			File file = new File(strCachePath);
			FileInputStream is = new FileInputStream(file);
			byte[] b = new byte[1024];
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			int n = 0;
			while((n = is.read(b)) != -1) {
				byteArrayOutputStream.write(b, 0, n);
			}
			crl = byteArrayOutputStream.toByteArray();
			byteArrayOutputStream.close();
			is.close();
		} catch (Exception e) {
			System.out.println(e.toString());
		}
		return crl;
	}
	
	/**
	 * Creates the file if needed and overwrites its contents. Errors are only printed, so a failed
	 * write just leaves the old cache in place.
	 */
	private void writeCrl2CacheFile(String path, byte[] bCrl) {
		try {
			System.out.println("writeFile=" + path);
			File file = new File(path);
			System.out.println("checkFile is exist?");
			if(!file.exists()) {
				file.createNewFile();
			}
			
			FileOutputStream fileOutputStream = new FileOutputStream(file);
			fileOutputStream.write(bCrl);
			fileOutputStream.close();
		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}
	
	private X509CRL getX509CRL(byte[] bCrl) {
		X509CRL crl = null;
		try {
			CertificateFactory certificatefactory = CertificateFactory.getInstance("");
			crl = (X509CRL) certificatefactory.generateCRL(new ByteArrayInputStream(bCrl)); 
		} catch (Exception e) {
			System.out.println(e.toString());
		}
		return crl;
	}
	
	/**
	 * True only when the CRL parses, the current time lies strictly between thisUpdate and
	 * nextUpdate, and the certificate is not listed. A stale CRL gives false in the same way as a
	 * revocation.
	 */
	private boolean isValidCrlAndNotRevoked(X509Certificate cert, byte[] bCrl) {
		X509CRL crl = getX509CRL(bCrl);
		if(crl != null) {
			long currTime = new Date().getTime();
			Date nextUpdate = crl.getNextUpdate();
			Date thisUpdate = crl.getThisUpdate();
			if(currTime > thisUpdate.getTime() && currTime < nextUpdate.getTime()) {
				boolean isRevoked = crl.isRevoked(cert);
				return !isRevoked;
			}
		}
		return false;
	}
	
	/**
	 * Reads until end of stream one byte at a time; the input stream is left for the caller to
	 * close.
	 */
	private static byte[] InputStreamToByte(InputStream is) throws IOException {
        ByteArrayOutputStream bytestreams = new ByteArrayOutputStream();
        int ch;
        while ((ch = is.read()) != -1) {
            bytestreams.write(ch);
        }
        byte[] outbytes = bytestreams.toByteArray();
        bytestreams.close();
        return outbytes;
    }
	
	/**
	 * Downloads the CRL with POST on a background thread and writes it to the cache path only on
	 * HTTP 200. Nothing is reported back, so the caller never waits or learns the outcome.
	 */
	private void getCrlFromHttpAndCacheIt(Context ctxt, final String strCAAddress) {
		final Context myContext = ctxt;
		final String crlUrl = strCAAddress;
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				HttpPost request = new HttpPost( crlUrl );
				
				try{
						 HttpClient client = new DefaultHttpClient();
						 HttpResponse response = client.execute(request);
						 if( response.getStatusLine().getStatusCode() == org.apache.http.HttpStatus.SC_OK){
							 InputStream inputStream = response.getEntity().getContent();
							 byte[] bCrl = InputStreamToByte(inputStream);
							 if (bCrl != null) {
								 String strCrlPath = getCrlCacheFilePathFormUrl(myContext, strCAAddress);
								 writeCrl2CacheFile(strCrlPath, bCrl);
							 }
						 }
				}catch(Exception e) {
					System.out.println(e.toString());
				}
				
			}
		}).start();
	}
	
	/**
	 * Downloads with GET. A status other than 200, or any exception, gives null.
	 */
	private byte[] getCrlFromHttp(String strCAAddress) {
		byte[] bCrl = null;
		try {
			System.out.println(""+strCAAddress);
			URL url = new URL(strCAAddress);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				System.out.println("getStatusCode OK.");
				InputStream inputStream = conn.getInputStream();
				bCrl = InputStreamToByte(inputStream);
			}else{
				System.out.println("getStatusCode NG.");
			}
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		return bCrl;
	}
	
	/**
	 * The cache file is named after the last segment of the URL path; a URL ending in /crl/ca1.crl
	 * maps to ca1.crl in the external cache directory. String.split drops trailing empty strings,
	 * so a trailing slash still picks the last real segment. A null cache directory is
	 * concatenated as the text "null".
	 */
	private String getCrlCacheFilePathFormUrl(Context ctxt, String strCAUrl){
		String strCacheFilePath = null;

		String[] s = strCAUrl.split("/");
		if(s.length > 0) {
			String strCrlFileName = s[s.length-1];
			strCacheFilePath = ctxt.getExternalCacheDir() + "/" + strCrlFileName;
		}
		
		System.out.println("cachePath:" + strCacheFilePath);
		return strCacheFilePath;
	}
	
	/**
	 * Decodes and parses the Base64 certificate, then runs the same CRL check.
	 */
	private boolean verifyCrlFromLocal(Context ctxt, String strCert) {
		X509Certificate cert = (X509Certificate) getCertFromBuffer(Base64.decode(strCert));
		return verifyCrlFromLocal(ctxt, cert);
	}
	
	private boolean verifyCrlFromLocal(Context ctxt, X509Certificate cert) {
		boolean bRet = false;
		String[] crlUrlList = getCRLDPN(cert);
		if(crlUrlList != null) {
			String crlUrl = null;
			for(int c = 0; c < crlUrlList.length; ++c)
			{
				if(crlUrlList[c].indexOf("http://") >= 0)
				{
					crlUrl = crlUrlList[c];
					break;
				}
			}
			
			if(crlUrl != null) {
				String strCacheFilePath = getCrlCacheFilePathFormUrl(ctxt, crlUrl);
				byte[] bCrl = readCrlFormCacheFile(strCacheFilePath);
				if(bCrl != null) {
					bRet = isValidCrlAndNotRevoked(cert, bCrl);
					if(bRet) {
						return true;
					}
				}
	
				//bCrl is invalid, send http to get a new crl file.
				bCrl = getCrlFromHttp(crlUrl);
				if(bCrl != null) {
					writeCrl2CacheFile(strCacheFilePath, bCrl);
					bRet = isValidCrlAndNotRevoked(cert, bCrl);
				}
			}
		}
		return bRet;
	}
	
	//use md5 by default.
	private int checkIsRevokeFromLocal(X509Certificate cert) {
		// Finds the first HTTP distribution point, digests its URL and prints the Base64 result;
		// the return value is -1 in every case.
		String[] crlUrlList = getCRLDPN(cert);
		if(crlUrlList != null) {
			String crlUrl = null;
			int cnt = crlUrlList.length;
			System.out.println("cnt=" + crlUrlList.length);
			for(int c = 0; c < cnt; ++c)
			{
				if(crlUrlList[c].indexOf("http://") >= 0)
				{
					crlUrl = crlUrlList[c];
					break;
				}
			}
			
			if(crlUrl != null) {
				byte[] b = digest(crlUrl.getBytes(),"","");
				
				String md5Path = new String(Base64.encode(b));
				
				System.out.println("md5Path:" + md5Path);
			}
			
		}else {
			System.out.println("crlUrlList is null.");
		}
		return -1;
	}
	
	/**
	 * Parses p7 as a PKCS7 certificate path; on failure the chain stays null, and the chain check
	 * then returns -1. One signature-algorithm name sends the certificate to
	 * JSm2Utils.verifySM2Cert with the raw p7; every other certificate goes through validity and
	 * chain checks. Revocation then follows the gCrlCheckMode field: mode 1 sets ret to 1 or -1
	 * from the CRL check, and mode 4 replaces ret with the OCSP result.
	 */
	public int verifyCert(X509Certificate x509Cert,byte[] p7,int nCheckMode)
	{
		List<?> chain = null;
		try {
			ByteArrayInputStream stream = new ByteArrayInputStream(p7);  
			CertificateFactory cf = CertificateFactory.getInstance("");
			CertPath cp = cf.generateCertPath(stream,"PKCS7");  
			chain = cp.getCertificates();
		}catch(Exception e)
		{
			
		}
		
		int ret = 1;
		
		if("".equalsIgnoreCase(x509Cert.getSigAlgName()))
		{
			System.out.println(""+x509Cert.getSigAlgName());
			ret = JSm2Utils.verifySM2Cert(x509Cert, p7);
		}
		else
		{
			System.out.println("do verifyUserCert With " + x509Cert.getSigAlgName());
			ret = verifyUserCert(x509Cert,chain,gCrlCheckMode);
		}
		// Revocation runs only when the earlier checks returned a non-negative value, so a failed
		// chain check is never overridden by a clean CRL result.
		if(gCrlCheckMode == 1 && ret >= 0)
		{
			boolean bb = verifyCrlFromLocal(gCtx, x509Cert);
			if(bb) {
				ret = 1;
			}else {
				ret = -1;
			}
		}else if(gCrlCheckMode == 4 && ret >= 0)
		{
			try {
				ret = verifyCertStateByOCSP(x509Cert, null);
			} catch (Exception e) {
				e.printStackTrace();
				ret = -1;
			}
		}
		
		return ret;
	}
	
	/**
	 * Parses the certificate string with JSm2Utils and decodes the Base64 PKCS7, then passes the
	 * field's check mode.
	 */
	public int verifyCert(String strUserCert, String p7, int nCheckMode)
	{
		X509Certificate userCert = JSm2Utils.getX509CertFromBuffer(strUserCert);
		byte[] bP7 = Base64.decode(p7);
		
		return verifyCert(userCert, bP7, gCrlCheckMode);
	}
	
	/**
	 * Fails fast with -1 outside the validity period; otherwise returns the chain result, 1 or -1.
	 */
	private int verifyUserCert(X509Certificate x509Cert, List<?> certchain, int nCheckMode)
	{
		int ret = 1;
		try {
			x509Cert.checkValidity();
		}catch(Exception e)
		{
			ret = -1;
			return ret;
		}
		ret = verifyCertChain(certchain, x509Cert);
				
		return ret;
	}
	
	/**
	 * detailtype selects the field to return. 1 is the version. 2 is the serial number in
	 * lower-case hex (255 gives "ff"). 3 is the dotted OID of the signature algorithm. 4–10 are
	 * issuer C, O, OU, ST, CN, L and email. 11 and 12 are the start and end times as text. 13–19
	 * are the same seven subject attributes. 20 is the Base64 public key bits, and 21 is the
	 * subject telephone number. Any other type returns an empty string.
	 */
	public String getCertDetail(int detailtype, byte[] bCert) throws Exception
	{
		String buffer = "";

		ASN1InputStream x509aIn = new ASN1InputStream(new ByteArrayInputStream(bCert));	
		X509CertificateStructure cs = X509CertificateStructure.getInstance(x509aIn.readObject());
		if(detailtype == 1)
		{
			buffer = Integer.toString(cs.getVersion());
		}
		else if(detailtype == 2)
		{
			BigInteger num = cs.getSerialNumber().getValue();
			buffer = num.toString(16);
		}
		else if(detailtype == 3)
		{
			ASN1ObjectIdentifier oid = cs.getSignatureAlgorithm().getAlgorithm();
			buffer = oid.getId();
		}
		else if(detailtype == 4)
		{
			buffer = getValueFromRDN(cs.getIssuer().getRDNs(X509CertificateStructure.countryName));
		}
		else if(detailtype == 5)
		{
			buffer = getValueFromRDN(cs.getIssuer().getRDNs(X509CertificateStructure.organization));
		}
		else if(detailtype == 6)
		{
			buffer = getValueFromRDN(cs.getIssuer().getRDNs(X509CertificateStructure.organizationalUnitName));
		}
		else if(detailtype == 7)
		{
			buffer = getValueFromRDN(cs.getIssuer().getRDNs(X509CertificateStructure.stateOrProvinceName));
		}
		else if(detailtype == 8)
		{
			buffer = getValueFromRDN(cs.getIssuer().getRDNs(X509CertificateStructure.commonName));
		}
		else if(detailtype == 9)
		{
			buffer = getValueFromRDN(cs.getIssuer().getRDNs(X509CertificateStructure.localityName));
		}
		else if(detailtype == 10)
		{
			buffer = getValueFromRDN(cs.getIssuer().getRDNs(X509CertificateStructure.pkcs_9_at_emailAddress));
		}
		else if(detailtype == 11)
		{
			buffer = String.valueOf(cs.getStartDate().getTime());
		}
		else if(detailtype == 12)
		{
			buffer = String.valueOf(cs.getEndDate().getTime());
		}
		else if(detailtype == 13)
		{
			buffer = getValueFromRDN(cs.getSubject().getRDNs(X509CertificateStructure.countryName));
		}
		else if(detailtype == 14)
		{
			buffer = getValueFromRDN(cs.getSubject().getRDNs(X509CertificateStructure.organization));
		}
		else if(detailtype == 15)
		{
			buffer = getValueFromRDN(cs.getSubject().getRDNs(X509CertificateStructure.organizationalUnitName));
		}
		else if(detailtype == 16)
		{
			buffer = getValueFromRDN(cs.getSubject().getRDNs(X509CertificateStructure.stateOrProvinceName));
		}
		else if(detailtype == 17)
		{
			buffer = getValueFromRDN(cs.getSubject().getRDNs(X509CertificateStructure.commonName));
		}
		else if(detailtype == 18)
		{
			buffer = getValueFromRDN(cs.getSubject().getRDNs(X509CertificateStructure.localityName));
		}
		else if(detailtype == 19)
		{
			buffer = getValueFromRDN(cs.getSubject().getRDNs(X509CertificateStructure.pkcs_9_at_emailAddress));
		}
		else if(detailtype == 20)
		{
			// getPublicKeyData gives the subjectPublicKey BIT STRING contents, not the full
			// SubjectPublicKeyInfo, so for RSA this is the encoded modulus and exponent only.
			byte[] bu = cs.getSubjectPublicKeyInfo().getPublicKeyData().getBytes();
			buffer = new String( Base64.encode(bu) );
		}
		else if(detailtype == 21)
		{
			buffer = getValueFromRDN(cs.getSubject().getRDNs(X509CertificateStructure.id_at_telephoneNumber));
		}
		
		x509aIn.close();
		return buffer;
	}
	
	/**
	 * Joins the first value of each RDN with commas: two OU entries "A" and "B" give "A,B". A null
	 * or empty array gives "".
	 */
	private String getValueFromRDN(RDN[] rds) throws Exception{
		
		StringBuffer buffer = new StringBuffer("");
		
		if (rds != null)
		{
			int counter = rds.length;
			int i = 0;
		         
			for (RDN rd : rds)
			{
				AttributeTypeAndValue tav = rd.getFirst();
				++i;
				if (i == counter)
				{
					buffer.append(tav.getValue().toString());					
				}
				else
				{
					buffer.append(tav.getValue().toString());
					buffer.append(",");
				}
			}
		}
		
		return buffer.toString();
	}
	
	/**
	 * Returns 0 for a valid SM2 signature, and the fixed negative code for anything else.
	 */
	public int verifySM2Signature(String strSM2UserCert, byte[] byteData, byte[] byteSignature)
	{
		if(JSm2Utils.verifySm2SignByCert(byteData, byteSignature, strSM2UserCert))
		{
			return 0;
		}
		else
		{
			return -2113601525;
		}
	}
	
	public int verifySM2Cert(String strSM2UserCert, String strRootCertBase64)
	{
		return JSm2Utils.verifySM2Cert(strSM2UserCert, strRootCertBase64);
	}
	
	/**
	 * Parses the certificate, then tries each entry of a JSON array as a Base64 PKCS7 trust chain.
	 * It stops at the first chain for which verifyCert returns 1, and maps that result to 0. In
	 * mode 1 a success is followed by a CRL check that decides between 0 and -1. Otherwise the
	 * last verifyCert result is returned. A parse failure or a JSON error gives -1.
	 */
	public int verifyRSACertByResource(String strCert, String strCertList) 
	{
		int ret = -1;

		try
		{
			byte[] bb = Base64.decode(strCert);
			X509Certificate cert = (X509Certificate)getCertFromBuffer(bb);
			if (cert != null)
			{
				JSONArray jsonArr = new JSONArray(strCertList);
				int nRet = -1;
				for (int k = 0; k < jsonArr.length(); ++k)
				{
					JSONObject certObj = jsonArr.getJSONObject(k);
					if (certObj != null)
					{
						String strRoot = certObj.getString("");
						if (strRoot != null)
						{
							bb = Base64.decode(strRoot);
							// verifyCert already applies the field's revocation mode, so in mode 1
							// the CRL check runs here and again after the loop.
							nRet = verifyCert(cert, bb, 0);
							if (nRet == 1) 
							{
								nRet = 0;
								break;
							}
						}
					}
				}
				if (nRet == 0 && gCrlCheckMode == 1) 
				{
					boolean bb2 = verifyCrlFromLocal(gCtx, strCert);
					if (bb2)
					{
						ret = 0;
					}
					return ret;
				}
				return nRet;
			}
		}
		catch(Exception e)
		{
			
		}
		
		return ret;
	}
	
	/**
	 * Tries each root certificate from the JSON array with verifySM2Cert and stops at the first
	 * result of 0. In mode 1 a success is then confirmed against the CRL, giving 0 or -1.
	 * Otherwise the last result is returned, and a JSON error gives -1.
	 */
	public int verifySM2CertByResource(String strSM2UserCert, String strCertList)
	{
		int ret = -1;
		
		try {
			JSONArray jsonArr = new JSONArray(strCertList);
			int nRet = -1;
			for (int k = 0; k < jsonArr.length(); ++k) {
				JSONObject certObj = jsonArr.getJSONObject(k);
				if (certObj != null) {
					String strRoot = certObj.getString("");
					if (strRoot != null) {
						nRet = verifySM2Cert(strSM2UserCert, strRoot);
						if (nRet == 0) {
							break;
						}
					}
				}
			}
			if (nRet == 0 && gCrlCheckMode == 1) {
				boolean bb = verifyCrlFromLocal(gCtx, strSM2UserCert);
				if (bb) {
					ret = 0;
				}
				return ret;
			}
			return nRet;
		} catch (Exception e) {
		}
		
		return ret;
	}
	
	
	private String initLocalURL(String strCAAddress) {
		
		return strCAAddress;
	}
	
	public void SetVerifyTimeout(int nSecond) {
		
	}
		
}
