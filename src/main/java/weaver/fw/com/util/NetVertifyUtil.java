/*
 * Sends short RSA-encrypted UDP messages to configured ec, em and im addresses, but only while the
 * stored enable flag equals 1. Each getter fills its static field from WeaverApplication.mPref on
 * first use, and each setter writes the field and commits it back. A message is "<epoch
 * seconds>-<code><tag>", optionally followed by "-" and a scanned QR string.
 * sendUdpDataWithNoThread encrypts it with the public key read from the file at getCeriterPath,
 * Base64-encodes it, strips newlines and sends one datagram to getUdpPort.
 * sendAllUpdDataWithNoThread sends the three tagged messages behind an isRequesting guard, and
 * autoSendUdp repeats that every eight minutes on its own thread.
 */
package weaver.fw.com.util;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;

import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.google.android.gms.common.util.Base64Utils;
import com.zalmevel.platform.entry.RSA;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.LogUtils;
import com.zalmevel.platform.util.StringUtil;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.concurrent.Callable;

import javax.crypto.Cipher;

import weaver.fw.com.WeaverApplication;

public class NetVertifyUtil {
    /**
     * These three start null; each getter loads the stored value, or an empty string, on first
     * read.
     */
    public static String ecAddress;
    public static String emAddress;
    public static String imAddress;
    private static String code;
    private static String ceriterPath;
    /**
     * -1 means not yet loaded; after loading it holds the stored int, default 0.
     */
    private static int useNetVertiry = -1;
    /**
     * Starts at -1, so the stored "udp_port" preference is read on first use.
     */
    private static int udp_port = -1;
    /**
     * volatile so a reset made after sending is seen by other threads; the check-and-set itself
     * happens under the class lock.
     */
    private static volatile boolean isRequesting;

    /**
     * Runs on the caller's thread; a call made while another run is in progress returns without
     * sending. A positive sleep keeps isRequesting true that many ms longer, so repeat calls in
     * that window are dropped.
     */
    public static void sendAllUpdDataWithNoThread(Context context, long sleep) {
        try {
            if (!isUseNetVertify()) {
                isRequesting = false;
                return;
            }
            synchronized (NetVertifyUtil.class) {
                if (isRequesting) {
                    return;
                }
                isRequesting = true;
            }
            // Each message takes its own timestamp; with time 1000 s and code "A1" this one is
            // "1000-A1ec".
            sendUdpDataWithNoThread(context, getEcAddress(), System.currentTimeMillis() / 1000 + "-" + getCode() + "ec");
            sendUdpDataWithNoThread(context, getEmAddress(), System.currentTimeMillis() / 1000 + "-" + getCode() + "em");
            sendUdpDataWithNoThread(context, getImAddress(), System.currentTimeMillis() / 1000 + "-" + getCode() + "im");
            if (sleep > 0) {
                Thread.sleep(sleep);
            }
            isRequesting = false;
        } catch (Exception e) {
            // Resetting here as well keeps a failed send from leaving the guard set and blocking
            // every later call.
            isRequesting = false;
            e.printStackTrace();
        }
    }

    /**
     * The first send comes eight minutes after the call. The loop checks the flag and activity
     * state only after each wake-up, and an interrupt also ends the thread.
     */
    public static void autoSendUdp(Activity context) {
        new Thread() {
            @Override
            public void run() {
                try {
                    while (isUseNetVertify() && !ActivityUtil.isActivityDestory(context)) {
                        Thread.sleep(8 * 60 * 1000);
                        sendAllUpdDataWithNoThread(context, 0);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();

    }


    /**
     * Does DNS lookup and socket I/O on the caller's thread, which Android rejects on the main
     * thread. Every error is printed and swallowed, so callers never learn whether the datagram
     * went out.
     */
    public static void sendUdpDataWithNoThread(Context context, String address, String msg) {
        try {
            if (!isUseNetVertify()) {
                return;
            }
            if (StringUtil.isEmpty(msg)) {
                return;
            }
            if (StringUtil.isEmpty(address)) {
                return;
            }
            // encryptTest2 yields null on any key or cipher error; the next line then throws, the
            // catch below takes it, and nothing is sent.
            String txData = encryptTest2(msg);
            // Removes any line breaks from the Base64 text so the payload is one line.
            txData = txData.replace("\n","");
            LogUtils.showErrorLog("####22",txData);
            byte[] outBuffer = txData.getBytes();
            // A fresh socket per message on an ephemeral local port; no reply is read, and
            // try-with-resources closes it again.
            try (DatagramSocket socket = new DatagramSocket()) {
                DatagramPacket outPacket = new DatagramPacket(outBuffer, outBuffer.length, InetAddress.getByName(address), getUdpPort());
                socket.send(outPacket);
                socket.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isUdpQrCode(String codeString) {
        if (!isUseNetVertify()) {
            return false;
        }
        if (StringUtil.isNotEmpty(codeString)) {
            // Accepts only lengths 33, 99 or 114 with "101" at both ends: a 33-character "101…101"
            // passes, while the same pattern at 34 characters fails.
            if (codeString.length() == 33 || codeString.length() == 99 || codeString.length() == 114) {
                if (codeString.startsWith("101") && codeString.endsWith("101")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 刷线发送UDP加密信息
     */
    public static void sendQRcodeData(final Context context, final String qcCodeString) {
        if (!isUseNetVertify()) {
            return;
        }
        if (StringUtil.isEmpty(qcCodeString)) {
            return;
        }
        EMobileTask.doAsync(context, null, null, new Callable<String>() {
            @Override
            public String call() throws Exception {
                // Appends "-" and the scanned code, e.g. "1000-A1ec-101…101".
                String msg = System.currentTimeMillis() / 1000 + "-" + getCode() + "ec" + "-" + qcCodeString;
                sendUdpDataWithNoThread(context, getEmAddress(), msg);
                msg = System.currentTimeMillis() / 1000 + "-" + getCode() + "em" + "-" + qcCodeString;
                sendUdpDataWithNoThread(context, getEmAddress(), msg);
                return null;
            }
        }, new Callback<String>() {
            @Override
            public void onCallback(String result) {
                // Shown whenever the task completes, since send failures are swallowed and never
                // reach this callback.
                ActivityUtil.DisplayToast(context, "已发送UDP认证请求");
            }
        });

    }

    /**
     * The key file is read again on every call. RSA encrypts one block, so the message must fit
     * the key size and padding; otherwise doFinal throws and null is returned.
     */
    public static String encryptTest2(String txData) {
        try {
            Cipher cipher = Cipher.getInstance(RSA.get());
            cipher.init(Cipher.ENCRYPT_MODE, getPublicKey2(getCeriterPath()));
            txData = new String(Base64Utils.encode(cipher.doFinal(txData.getBytes())));
            return txData;
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return null;
    }

    public static RSAPublicKey getPublicKey2(String path) throws IOException, GeneralSecurityException {
        String publicKeyBytes = getKey(path);
        return getPublicKeyFromString(publicKeyBytes);
    }

    private static String getKey(String path) throws IOException {
        String result = "";
        // 从文件读取公钥
        StringBuilder sb = new StringBuilder();
        // A missing or empty path throws here, before the try block, and the exception reaches
        // encryptTest2.
        FileReader fileReader = new FileReader(path);
        BufferedReader br = new BufferedReader(fileReader);

        try {
            String line;
            // Re-joining with "\n" lets the header replace in getPublicKeyFromString match even
            // when the file has CRLF endings, because readLine strips both.
            while ((line = br.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                br.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                fileReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        result = sb.toString();
        return result;
    }

    public static RSAPublicKey getPublicKeyFromString(String key) throws IOException, GeneralSecurityException {

        String publicKeyPEM = key;
        publicKeyPEM = publicKeyPEM.replace("-----BEGIN PUBLIC KEY-----\n", "");
        publicKeyPEM = publicKeyPEM.replace("-----END PUBLIC KEY-----", "");
        byte[] decoded = Base64.decode(publicKeyPEM, 0);
        // X509EncodedKeySpec expects SubjectPublicKeyInfo DER, the form behind "BEGIN PUBLIC KEY"
        // PEM; a PKCS#1 "BEGIN RSA PUBLIC KEY" file would fail here.
        RSAPublicKey pubKey = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decoded));
        return pubKey;
    }

    public static int getUdpPort() {
        // After the first read the cached value is used, so later changes must go through
        // setUdpPort.
        if (udp_port == -1) {
            // If nothing is stored, the port becomes 27008.
            udp_port = WeaverApplication.mPref.getInt("udp_port", 27008);
        }
        return udp_port;
    }

    public static void setUdpPort(int udp_port) {
        NetVertifyUtil.udp_port = udp_port;
        // commit writes synchronously and blocks the caller until the preference is stored.
        WeaverApplication.mPref.edit().putInt("udp_port", udp_port).commit();
    }

    public static void setCode(String code) {
        NetVertifyUtil.code = code;
        WeaverApplication.mPref.edit().putString("NetVertifyCode", code).commit();
    }

    public static String getCode() {
        if (null == code) {
            // With nothing stored the code is "", so messages then read like "1000-ec".
            code = WeaverApplication.mPref.getString("NetVertifyCode", "");
        }
        return code;
    }

    public static void setCeriterPath(String ceriterPath) {
        NetVertifyUtil.ceriterPath = ceriterPath;
        WeaverApplication.mPref.edit().putString("NetVertifyCeriterPath", ceriterPath).commit();
    }

    public static String getCeriterPath() {
        if (null == ceriterPath) {
            ceriterPath = WeaverApplication.mPref.getString("NetVertifyCeriterPath", "");
        }
        return ceriterPath;
    }

    public static void setUseNetVertiry(int useNetVertiry) {
        NetVertifyUtil.useNetVertiry = useNetVertiry;
        WeaverApplication.mPref.edit().putInt("UseNetVertiry", useNetVertiry).commit();
    }

    /**
     * Any stored value other than 1, including the default 0, means disabled; it is cached, so
     * only setUseNetVertiry changes it later.
     */
    public static boolean isUseNetVertify() {
        if (useNetVertiry == -1) {
            useNetVertiry = WeaverApplication.mPref.getInt("UseNetVertiry", 0);
        }
        return useNetVertiry == 1;

    }


    public static void setEmAddress(String emAddress) {
        NetVertifyUtil.emAddress = emAddress;
        WeaverApplication.mPref.edit().putString("emAddress", emAddress).commit();
    }

    public static String getEmAddress() {
        if (null == emAddress) {
            emAddress = WeaverApplication.mPref.getString("emAddress", "");
        }
        return emAddress;
    }

    public static void setEcAddress(String ecAddress) {
        NetVertifyUtil.ecAddress = ecAddress;
        WeaverApplication.mPref.edit().putString("ecAddress", ecAddress).commit();
    }

    public static String getEcAddress() {
        if (null == ecAddress) {
            ecAddress = WeaverApplication.mPref.getString("ecAddress", "");
        }
        return ecAddress;
    }

    public static void setImAddress(String imAddress) {
        NetVertifyUtil.imAddress = imAddress;
        WeaverApplication.mPref.edit().putString("imAddress", imAddress).commit();
    }

    public static String getImAddress() {
        if (null == imAddress) {
            imAddress = WeaverApplication.mPref.getString("imAddress", "");
        }
        return imAddress;
    }
}
