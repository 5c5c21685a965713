package cn.com.infosec.otpsdk;

import android.content.SharedPreferences;

import cn.com.infosec.otpsdk.model.User;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Map;

/**
 * Stand-in for UserGenerator of the Infosec OTP SDK (not served): registers OTP users on the
 * phone, each with a fresh random 20-byte seed, a 12-digit serial number and, as its activation
 * code, the seed in hex; and lists the registered users.
 */
public class UserGenerator {

    private static final String SEPARATOR = "\n";

    /** Registers userId (again: with a new seed) and returns it. */
    public User generate(String userId) {
        SecureRandom random = new SecureRandom();
        byte[] seed = new byte[20];
        random.nextBytes(seed);
        StringBuilder serial = new StringBuilder();
        for (int i = 0; i < 12; i++) {
            serial.append(random.nextInt(10));
        }
        User user = new User(userId, serial.toString(), toHex(seed));
        OTPSDK.store().edit().putString(userId, user.getSerialNo() + SEPARATOR + user.getActiveCode()).commit();
        return user;
    }

    /** The registered users. */
    public ArrayList<User> getAllUsers() {
        ArrayList<User> users = new ArrayList<>();
        for (Map.Entry<String, ?> entry : OTPSDK.store().getAll().entrySet()) {
            User user = parse(entry.getKey(), String.valueOf(entry.getValue()));
            if (user != null) {
                users.add(user);
            }
        }
        return users;
    }

    static User find(String userId) {
        SharedPreferences store = OTPSDK.store();
        return parse(userId, store.getString(userId, null));
    }

    private static User parse(String userId, String value) {
        if (value == null || !value.contains(SEPARATOR)) {
            return null;
        }
        String[] parts = value.split(SEPARATOR, 2);
        return new User(userId, parts[0], parts[1]);
    }

    static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    static byte[] fromHex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
