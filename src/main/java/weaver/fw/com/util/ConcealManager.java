/*
 * Encrypts and decrypts text with AES in GCM mode under a caller-given secret string, which keyOf
 * hashes into a 256-bit key. Each encryption puts a fresh random 12-byte IV before the ciphertext
 * and tag, then Base64-encodes the result without line breaks. getsdacssd supplies a
 * per-installation secret, kept in a private preferences file.
 */
package weaver.fw.com.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import weaver.fw.com.WeaverApplication;

/**
 * Encrypts what the program keeps of the user's secrets (saved passwords, the database key) with
 * AES-GCM, under a key made from a secret of this installation.
 */
public class ConcealManager {
    private static final String PREF = "conceal";
    private static final String KEY_SECRET = "secret";
    private static ConcealManager instance;

    /**
     * There is one shared instance, and it holds no fields, so every caller gets the same
     * behaviour.
     */
    public static synchronized ConcealManager getInstance(Context context) {
        if (instance == null) {
            instance = new ConcealManager();
        }
        return instance;
    }

    /** The secret of this installation, made at random once. */
    public static synchronized String getsdacssd() {
        SharedPreferences sp = WeaverApplication.application.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        String secret = sp.getString(KEY_SECRET, null);
        if (secret == null) {
            // 32 random bytes encode to a 44-character Base64 string.
            byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            secret = Base64.encodeToString(bytes, Base64.NO_WRAP);
            // commit writes synchronously, so the secret is stored before anything is encrypted
            // with it.
            sp.edit().putString(KEY_SECRET, secret).commit();
        }
        return secret;
    }

    private static SecretKeySpec keyOf(String secret) throws Exception {
        // SHA-256 maps a secret of any length to 32 bytes, which gives an AES-256 key.
        byte[] key = MessageDigest.getInstance("SHA-256").digest(secret.getBytes("UTF-8"));
        return new SecretKeySpec(key, "AES");
    }

    public String encrypt(String text, String secret) {
        try {
            // Every call draws a new IV. In GCM, an IV must never repeat under the same key.
            byte[] iv = new byte[12];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // The 128-bit tag is appended by doFinal after the ciphertext.
            cipher.init(Cipher.ENCRYPT_MODE, keyOf(secret), new GCMParameterSpec(128, iv));
            byte[] data = cipher.doFinal(text.getBytes("UTF-8"));
            // The layout is IV (12) | ciphertext | tag (16). For example, a 5-byte text gives 33
            // bytes, which is 44 Base64 characters.
            byte[] out = new byte[iv.length + data.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(data, 0, out, iv.length, data.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            // A failure returns "", the same as encrypting an empty text would not, but callers
            // see only a string.
            return "";
        }
    }

    /** The text back; "" when it was not encrypted with this secret. */
    public String decrypt(String encrypted, String secret) {
        try {
            byte[] in = Base64.decode(encrypted, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // The first 12 bytes are the IV, as encrypt wrote them.
            cipher.init(Cipher.DECRYPT_MODE, keyOf(secret), new GCMParameterSpec(128, in, 0, 12));
            // The remainder is ciphertext plus tag. doFinal checks the tag, so a wrong secret or
            // altered data throws and ends in "".
            return new String(cipher.doFinal(in, 12, in.length - 12), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
