package cn.com.infosec.otpsdk;

import cn.com.infosec.otpsdk.model.User;

import org.spongycastle.crypto.digests.SM3Digest;
import org.spongycastle.crypto.macs.HMac;
import org.spongycastle.crypto.params.KeyParameter;

import java.nio.ByteBuffer;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for OTPGenerator of the Infosec OTP SDK (not served): time-based one-time codes in the
 * manner of TOTP (RFC 6238) from the seed of a user registered with UserGenerator. The counter is
 * the time in periods of `period` seconds; "GUOMI" takes HMAC-SM3, any other name HMAC-SHA1; the
 * code is the dynamically truncated MAC, `digits` long. With a challenge, its bytes follow the
 * counter in the MAC's input.
 */
public class OTPGenerator {

    /** The code of userId at time timeMillis; null when userId is not registered. */
    public String generate(String userId, String algorithm, int digits, int period, long timeMillis, String challenge) {
        User user = UserGenerator.find(userId);
        if (user == null) {
            return null;
        }
        byte[] seed = UserGenerator.fromHex(user.getActiveCode());
        ByteBuffer input = ByteBuffer.allocate(8 + (challenge == null ? 0 : challenge.getBytes().length));
        input.putLong(timeMillis / 1000 / period);
        if (challenge != null) {
            input.put(challenge.getBytes());
        }
        byte[] mac = mac(algorithm, seed, input.array());
        int offset = mac[mac.length - 1] & 0x0f;
        int binary = ((mac[offset] & 0x7f) << 24) | ((mac[offset + 1] & 0xff) << 16)
                | ((mac[offset + 2] & 0xff) << 8) | (mac[offset + 3] & 0xff);
        long modulo = (long) Math.pow(10, digits);
        StringBuilder code = new StringBuilder(Long.toString(binary % modulo));
        while (code.length() < digits) {
            code.insert(0, '0');
        }
        return code.toString();
    }

    private static byte[] mac(String algorithm, byte[] key, byte[] data) {
        if ("GUOMI".equalsIgnoreCase(algorithm)) {
            HMac hmac = new HMac(new SM3Digest());
            hmac.init(new KeyParameter(key));
            hmac.update(data, 0, data.length);
            byte[] out = new byte[hmac.getMacSize()];
            hmac.doFinal(out, 0);
            return out;
        }
        try {
            Mac hmac = Mac.getInstance("HmacSHA1");
            hmac.init(new SecretKeySpec(key, "HmacSHA1"));
            return hmac.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
