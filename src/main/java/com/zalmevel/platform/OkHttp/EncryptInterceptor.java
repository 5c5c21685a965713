/*
 * Encryption works on one call at a time. The request body is read whole into a buffer and
 * encrypted, then a new request carrying the key headers goes on down the chain. The reply is
 * decrypted only if it is marked. The AES key lives only in local variables of intercept, so each
 * reply is decrypted with the key drawn for its own request. The aes and rsa helpers do the cipher
 * work, and intercept turns their failures into IOExceptions.
 */
package com.zalmevel.platform.OkHttp;

import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

/**
 * Encrypts request bodies when the server asks for it (key_encrypt and data_encrypt set): each
 * request gets a fresh AES key, its body is sent AES-encrypted in Base64, and the key goes along
 * encrypted with the server's RSA public key in the "encrypt-key" header. A reply marked with the
 * header "encrypt: 1" is decrypted with the same AES key. Without an RSA public key the requests
 * go out as they are.
 */
public class EncryptInterceptor implements Interceptor {

    /**
     * Kept as the constructor got them. keyEncrypt and dataEncrypt go only into the encrypt-type
     * header, joined by a slash: "A" and "B" give "A/B".
     */
    private final String keyEncrypt;
    private final String rsaPublicKey;
    private final String sm2PublicKey;
    private final String dataEncrypt;

    public EncryptInterceptor(String keyEncrypt, String rsaPublicKey, String sm2PublicKey, String dataEncrypt) {
        this.keyEncrypt = keyEncrypt;
        this.rsaPublicKey = rsaPublicKey;
        this.sm2PublicKey = sm2PublicKey;
        this.dataEncrypt = dataEncrypt;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        RequestBody body = request.body();
        // Requests without a body, and every request when no RSA key is set, go out unchanged.
        if (TextUtils.isEmpty(rsaPublicKey) || body == null) {
            return chain.proceed(request);
        }
        try {
            // 16 bytes makes an AES-128 key. A new key for each request means a reply can only be
            // read with the key of its own request.
            byte[] aesKey = new byte[16];
            new SecureRandom().nextBytes(aesKey);
            Buffer buffer = new Buffer();
            // writeTo copies the whole body into memory, so the encryption works on the full bytes
            // rather than a stream.
            body.writeTo(buffer);
            byte[] encrypted = aes(Cipher.ENCRYPT_MODE, aesKey, buffer.readByteArray());
            // NO_WRAP keeps the Base64 on one line. The body keeps its original content type even
            // though it is now Base64 text.
            RequestBody encryptedBody = RequestBody.create(body.contentType(), Base64.encodeToString(encrypted, Base64.NO_WRAP));
            Request encryptedRequest = request.newBuilder()
                    .header("encrypt-key", Base64.encodeToString(rsa(aesKey), Base64.NO_WRAP))
                    .header("encrypt-type", keyEncrypt + "/" + dataEncrypt)
                    .method(request.method(), encryptedBody)
                    .build();
            Response response = chain.proceed(encryptedRequest);
            // Replies without the marker, or without a body, are returned as they came.
            if (!"1".equals(response.header("encrypt")) || response.body() == null) {
                return response;
            }
            // The content type is kept so the decrypted body is handed on with the same type.
            MediaType contentType = response.body().contentType();
            // DEFAULT decoding also accepts Base64 that the server broke across lines.
            byte[] plain = aes(Cipher.DECRYPT_MODE, aesKey, Base64.decode(response.body().string(), Base64.DEFAULT));
            return response.newBuilder()
                    .removeHeader("encrypt")
                    .body(ResponseBody.create(contentType, new String(plain, StandardCharsets.UTF_8)))
                    .build();
        } catch (IOException e) {
            // I/O errors pass through unchanged. Any other failure, such as a bad key or bad
            // padding, is wrapped, because intercept may only throw IOException.
            throw e;
        } catch (Exception e) {
            throw new IOException("encryption failed", e);
        }
    }

    private static byte[] aes(int mode, byte[] key, byte[] data) throws Exception {
        // Both directions use this same transformation. PKCS5 padding grows the data to the next
        // multiple of 16 bytes: a 20-byte body becomes 32 bytes, which is 44 Base64 characters.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(data);
    }

    private byte[] rsa(byte[] data) throws Exception {
        // The key can be PEM with its header, footer and line breaks, or bare Base64; both end up
        // as the Base64 of an X.509 public key.
        String pem = rsaPublicKey.replace("-----BEGIN PUBLIC KEY-----", "")
                .replace("-----END PUBLIC KEY-----", "").replaceAll("\\s", "");
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(pem, Base64.DEFAULT)));
        // The public key is parsed again for every request.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(data);
    }
}
