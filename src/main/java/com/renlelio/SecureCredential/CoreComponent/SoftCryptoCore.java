/*
 * Implements the crypto core in software on Spongy Castle and the platform's JCA. InitSoComponent
 * must run first: it picks the folder and makes the device key, and until it has run, the calls
 * that need the files return null or an error. Each container call loads its properties file and
 * checks the PIN through unlock, which rewrites the tries counter on every attempt. It then
 * unseals the private key it needs with a key derived from the PIN and uses it. Threshold signing
 * takes two calls: SignDataWithThresholdPart keeps a nonce per container in memory, and
 * SignDataWithThresholdFull consumes it together with the service's values. Every method that
 * reads or writes the files or the nonce map is synchronized on this instance.
 */
package com.renlelio.SecureCredential.CoreComponent;

import org.spongycastle.asn1.ASN1EncodableVector;
import org.spongycastle.asn1.ASN1Integer;
import org.spongycastle.asn1.ASN1Sequence;
import org.spongycastle.asn1.DERSequence;
import org.spongycastle.asn1.gm.GMNamedCurves;
import org.spongycastle.asn1.x509.SubjectPublicKeyInfo;
import org.spongycastle.asn1.x9.X9ECParameters;
import org.spongycastle.cert.X509CertificateHolder;
import org.spongycastle.crypto.AsymmetricCipherKeyPair;
import org.spongycastle.crypto.digests.SM3Digest;
import org.spongycastle.crypto.engines.SM2Engine;
import org.spongycastle.crypto.engines.SM4Engine;
import org.spongycastle.crypto.generators.ECKeyPairGenerator;
import org.spongycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.spongycastle.crypto.paddings.PKCS7Padding;
import org.spongycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.spongycastle.crypto.params.ECDomainParameters;
import org.spongycastle.crypto.params.ECKeyGenerationParameters;
import org.spongycastle.crypto.params.ECPrivateKeyParameters;
import org.spongycastle.crypto.params.ECPublicKeyParameters;
import org.spongycastle.crypto.params.KeyParameter;
import org.spongycastle.crypto.params.ParametersWithRandom;
import org.spongycastle.crypto.signers.SM2Signer;
import org.spongycastle.math.ec.ECPoint;
import org.spongycastle.util.encoders.Hex;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

import javax.crypto.Cipher;

/**
 * The software crypto core: each container is a file under the data folder given at init, with
 * its algorithm, the digest of its PIN, the tries left and its private keys encrypted (SM4) under
 * a key derived from the PIN. A PIN is taken as given or as the Base64 of its SM3 digest, the two
 * forms the callers use. Six wrong PINs lock a container. The device key (SM2) is made at init.
 */
public class SoftCryptoCore implements CryptoCore {
    /**
     * The tries a new container gets, and that a right PIN restores; GetPINInfo reports it as the
     * maximum.
     */
    private static final int MAX_TRIES = 6;
    /**
     * PBKDF2 iteration count for both the PIN digest and the sealing key, so each PIN check and
     * each unseal runs this many rounds.
     */
    private static final int PIN_ROUNDS = 10000;
    /**
     * The SM2 user ID hashed into Z; it is 16 bytes long, so ENTL is 128 bits.
     */
    private static final byte[] DEFAULT_ID = "1234567812345678".getBytes();
    /**
     * The SM2 recommended curve; DOMAIN wraps it for the key, signer and cipher classes.
     */
    private static final X9ECParameters X9 = GMNamedCurves.getByName("sm2p256v1");
    private static final ECDomainParameters DOMAIN =
            new ECDomainParameters(X9.getCurve(), X9.getG(), X9.getN(), X9.getH());
    private final SecureRandom random = new SecureRandom();
    /**
     * Nonce k1 per container, kept between SignDataWithThresholdPart and
     * SignDataWithThresholdFull; it lives only in memory, so it is lost on restart, and a second
     * part call before the full call replaces it.
     */
    private final Map<String, BigInteger> signNonces = new HashMap<String, BigInteger>();
    /**
     * Set by InitSoComponent to the softcore folder under the data path; load and several methods
     * treat null as not initialized.
     */
    private File dir;
    private String apkPath;
    /**
     * Device information given at init; VerifyByServerCert checks the service's signature over its
     * bytes.
     */
    private String devInfo;

    // ---- storage ----

    private File containerFile(String containerId) {
        // The ID is hex-encoded, so any characters make a valid file name; ModifyUserPin reverses
        // this. Example: ID "ab" becomes c_6162.properties.
        return new File(dir, "c_" + Hex.toHexString(containerId.getBytes()) + ".properties");
    }

    private Properties load(File file) {
        // A missing file or an unset folder reads as no container, which callers turn into
        // ERR_NO_CONTAINER or null.
        if (dir == null || !file.exists()) {
            return null;
        }
        Properties p = new Properties();
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            p.load(in);
            return p;
        } catch (IOException e) {
            // A read error is treated the same as a missing container.
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * Overwrites the whole file with the given properties; returns false on any write error.
     */
    private boolean save(File file, Properties p) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            p.store(out, null);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            close(out);
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    // ---- helpers ----

    private static byte[] sm3(byte[]... parts) {
        // Hashes the parts concatenated in order, so sm3(a, b) is SM3 of a followed by b; the
        // result is always 32 bytes.
        SM3Digest d = new SM3Digest();
        for (byte[] part : parts) {
            d.update(part, 0, part.length);
        }
        byte[] out = new byte[32];
        d.doFinal(out, 0);
        return out;
    }

    /** PBKDF2 (HMAC-SM3) of the PIN with the salt. */
    private static byte[] stretch(String pin, byte[] salt) {
        // PBKDF2 with HMAC-SM3 over the PIN's bytes in the platform charset, with a 256-bit
        // output, so the key is 32 bytes.
        PKCS5S2ParametersGenerator generator = new PKCS5S2ParametersGenerator(new SM3Digest());
        generator.init(pin.getBytes(), salt, PIN_ROUNDS);
        return ((KeyParameter) generator.generateDerivedParameters(256)).getKey();
    }

    private static byte[] newSalt() {
        byte[] salt = new byte[16];
        // 16 fresh random bytes for each digest or seal, so the same PIN gives a different stored
        // string each time.
        new SecureRandom().nextBytes(salt);
        return salt;
    }

    private static String pinHash(String pin) {
        byte[] salt = newSalt();
        // Stored as hex salt, '$', hex derived key: 32 + 1 + 64 characters.
        return Hex.toHexString(salt) + "$" + Hex.toHexString(stretch(pin, salt));
    }

    /**
     * Whether the stored digest is the PIN's: salt$PBKDF2, or the bare SM3 that containers made
     * before hold.
     */
    private static boolean pinMatches(String stored, String pin) {
        // Hex never contains '$', so its presence tells the salted form from the bare one.
        int at = stored.indexOf('$');
        if (at < 0) {
            return stored.equals(Hex.toHexString(sm3(pin.getBytes())));
        }
        // Recomputes the derivation with the stored salt and compares the hex strings.
        return stored.substring(at + 1).equals(Hex.toHexString(stretch(pin, Hex.decode(stored.substring(0, at)))));
    }

    /**
     * The PIN in the form the container was made with, or null when it is not the container's.
     */
    private static String resolvePin(Properties c, String pin) {
        if (pin == null) {
            return null;
        }
        String stored = c.getProperty("pin");
        // Tries the PIN as given, then its Base64 SM3 digest; the form that matches is returned,
        // so unsealing later uses the same string the keys were sealed with.
        if (pinMatches(stored, pin)) {
            return pin;
        }
        // NO_WRAP keeps a line break off the end of the digest string, which would otherwise
        // change what is compared.
        String digest = android.util.Base64.encodeToString(sm3(pin.getBytes()), android.util.Base64.NO_WRAP);
        return pinMatches(stored, digest) ? digest : null;
    }

    private static byte[] sm4(boolean encrypt, byte[] key, byte[] data) {
        try {
            PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new SM4Engine(), new PKCS7Padding());
            // SM4 takes a 16-byte key, so a 32-byte derived key is cut to its first 16 bytes and a
            // shorter key is padded with zero bytes.
            cipher.init(encrypt, new KeyParameter(Arrays.copyOf(key, 16)));
            // getOutputSize is an upper bound; copying to n trims the result to the bytes actually
            // produced. Example: 32 bytes of plaintext encrypt to 48, because PKCS#7 adds a full
            // padding block.
            byte[] out = new byte[cipher.getOutputSize(data.length)];
            int n = cipher.processBytes(data, 0, data.length, out, 0);
            n += cipher.doFinal(out, n);
            return Arrays.copyOf(out, n);
        } catch (Exception e) {
            // Any failure, including bad padding after decrypting with the wrong key, returns null
            // instead of throwing.
            return null;
        }
    }

    /** The key a secret is sealed under; without a salt, the single SM3 that containers made before use. */
    private static byte[] kek(String pin, String containerId, byte[] salt) {
        // The container ID is joined to the PIN, so the same PIN gives a different sealing key in
        // each container.
        return salt == null ? sm3((pin + ":" + containerId).getBytes()) : stretch(pin + ":" + containerId, salt);
    }

    private static String seal(String pin, String containerId, byte[] secret) {
        byte[] salt = newSalt();
        // Stored as hex salt, '$', hex ciphertext, the same shape as the PIN digest.
        return Hex.toHexString(salt) + "$" + Hex.toHexString(sm4(true, kek(pin, containerId, salt), secret));
    }

    private static byte[] unseal(String pin, String containerId, String sealed) {
        // Without a '$' the string is the unsalted form: at is -1, kek gets no salt, and
        // substring(0) takes the whole string as ciphertext; a missing property gives null.
        int at = sealed == null ? -1 : sealed.indexOf('$');
        return sealed == null ? null : sm4(false, kek(pin, containerId, at < 0 ? null : Hex.decode(sealed.substring(0, at))),
                Hex.decode(sealed.substring(at + 1)));
    }

    /**
     * toByteArray is big-endian and may carry a leading sign byte (33 bytes when the top bit is
     * set) or be shorter than 32; the last 32 bytes are right-aligned. Example: a 31-byte value
     * gets one leading zero.
     */
    private static byte[] fixed32(BigInteger v) {
        byte[] b = v.toByteArray();
        byte[] out = new byte[32];
        int n = Math.min(b.length, 32);
        System.arraycopy(b, b.length - n, out, 32 - n, n);
        return out;
    }

    private static byte[] rawPoint(ECPoint p) {
        // Normalizing gives affine coordinates, so the x and y read below are the point's real
        // coordinates.
        ECPoint n = p.normalize();
        // 64 bytes, x then y, without the 04 prefix.
        byte[] out = new byte[64];
        System.arraycopy(fixed32(n.getAffineXCoord().toBigInteger()), 0, out, 0, 32);
        System.arraycopy(fixed32(n.getAffineYCoord().toBigInteger()), 0, out, 32, 32);
        return out;
    }

    private static ECPoint point(byte[] raw) {
        // The 64-byte raw form gets the uncompressed prefix 04; 65-byte and compressed encodings
        // go straight to decodePoint.
        if (raw.length == 64) {
            byte[] full = new byte[65];
            full[0] = 4;
            System.arraycopy(raw, 0, full, 1, 64);
            raw = full;
        }
        return X9.getCurve().decodePoint(raw);
    }

    /**
     * Encodes (r, s) as a DER SEQUENCE of two INTEGERs, the form VerifySigData parses back.
     */
    private static byte[] derSignature(BigInteger r, BigInteger s) {
        try {
            ASN1EncodableVector v = new ASN1EncodableVector();
            v.add(new ASN1Integer(r));
            v.add(new ASN1Integer(s));
            return new DERSequence(v).getEncoded("DER");
        } catch (IOException e) {
            return null;
        }
    }

    /** Z = SM3(ENTL || ID || a || b || xG || yG || xA || yA) */
    private static byte[] userZ(ECPoint pub) {
        // ENTL is the ID length in bits as two big-endian bytes: 16 bytes give 128, that is 0x00
        // 0x80.
        byte[] entl = {(byte) ((DEFAULT_ID.length * 8) >> 8), (byte) (DEFAULT_ID.length * 8)};
        return sm3(entl, DEFAULT_ID, fixed32(X9.getCurve().getA().toBigInteger()),
                fixed32(X9.getCurve().getB().toBigInteger()), rawPoint(X9.getG()), rawPoint(pub));
    }

    /**
     * The SM2 key derivation: hashes z with a 32-bit big-endian counter starting at 1 and appends
     * 32 bytes per round, cutting the last block short. Example: length 40 takes all of the first
     * hash and 8 bytes of the second.
     */
    private static byte[] kdf(byte[] z, int length) {
        byte[] out = new byte[length];
        int ct = 1;
        for (int off = 0; off < length; off += 32, ct++) {
            byte[] h = sm3(z, new byte[]{(byte) (ct >> 24), (byte) (ct >> 16), (byte) (ct >> 8), (byte) ct});
            System.arraycopy(h, 0, out, off, Math.min(32, length - off));
        }
        return out;
    }

    private Properties openContainer(String containerId) {
        return containerId == null ? null : load(containerFile(containerId));
    }

    /**
     * Checks the PIN and counts a wrong one; the PIN's stored form, or null.
     */
    private String unlock(Properties c, String containerId, String pin) {
        // A container at zero tries is refused before the PIN is looked at, so it stays locked
        // even with the right PIN.
        int tries = Integer.parseInt(c.getProperty("tries"));
        if (tries <= 0) {
            return null;
        }
        String resolved = resolvePin(c, pin);
        // A wrong PIN costs one try and a right one restores all six; the file is rewritten either
        // way. Example: at 1 try a wrong PIN writes 0, and every later call is refused.
        c.setProperty("tries", String.valueOf(resolved == null ? tries - 1 : MAX_TRIES));
        save(containerFile(containerId), c);
        return resolved;
    }

    private BigInteger privateScalar(Properties c, String containerId, String pin, String name) {
        // Reads the named sealed scalar as an unsigned big-endian number; the result is null for a
        // wrong PIN, a locked container or a missing entry.
        String resolved = unlock(c, containerId, pin);
        byte[] d = resolved == null ? null : unseal(resolved, containerId, c.getProperty(name));
        return d == null ? null : new BigInteger(1, d);
    }

    /**
     * SM3withSM2 as this program's Spongy Castle (1.58) makes and checks it, where the signer is
     * given SM3(message): e = SM3(Z || SM3(message)).
     */
    private static byte[] sm2Sign(BigInteger d, byte[] message) {
        SM2Signer signer = new SM2Signer();
        signer.init(true, new ParametersWithRandom(new ECPrivateKeyParameters(d, DOMAIN), new SecureRandom()));
        // The signer is given SM3(message) rather than the message, and VerifySigData hashes the
        // same way, so the two agree.
        BigInteger[] rs = signer.generateSignature(sm3(message));
        return derSignature(rs[0], rs[1]);
    }

    private static byte[] sm2Crypt(boolean encrypt, org.spongycastle.crypto.CipherParameters key, byte[] data) {
        try {
            SM2Engine engine = new SM2Engine();
            // Encryption needs randomness and decryption takes the key alone; the ciphertext
            // follows the C1 || C2 || C3 layout that DecryptThresholdFull also reads.
            engine.init(encrypt, encrypt ? new ParametersWithRandom(key, new SecureRandom()) : key);
            return engine.processBlock(data, 0, data.length);
        } catch (Exception e) {
            // A wrong key or a malformed ciphertext comes back as null.
            return null;
        }
    }

    // ---- CryptoCore ----

    @Override
    public synchronized int InitSoComponent(String appId, String dataPath, String devInfo, String apkPath) {
        // An empty or missing path is refused before any state changes.
        if (dataPath == null || dataPath.length() == 0) {
            return ERR_PARAM;
        }
        File target = new File(dataPath, "softcore");
        // A second call with the same folder still refreshes apkPath and devInfo and reports
        // ERR_ALREADY_INIT; a different folder is switched to and reports success.
        boolean again = dir != null && dir.equals(target);
        dir = target;
        this.apkPath = apkPath;
        this.devInfo = devInfo;
        // The folder is created when it does not exist.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return ERR_FAIL;
        }
        File device = new File(dir, "device.properties");
        // The device key is made once per folder and kept across inits; only its private scalar is
        // stored, as 64 hex digits, which DecryptByDevKey reads back.
        if (!device.exists()) {
            AsymmetricCipherKeyPair pair = newSm2KeyPair();
            Properties p = new Properties();
            p.setProperty("d", Hex.toHexString(fixed32(((ECPrivateKeyParameters) pair.getPrivate()).getD())));
            if (!save(device, p)) {
                return ERR_FAIL;
            }
        }
        return again ? ERR_ALREADY_INIT : 0;
    }

    private AsymmetricCipherKeyPair newSm2KeyPair() {
        ECKeyPairGenerator generator = new ECKeyPairGenerator();
        generator.init(new ECKeyGenerationParameters(DOMAIN, random));
        return generator.generateKeyPair();
    }

    /**
     * Each container starts with its algorithm, the salted PIN digest and six tries; callers add
     * the sealed keys.
     */
    private Properties newContainer(int algorithm, String pin) {
        Properties c = new Properties();
        c.setProperty("alg", String.valueOf(algorithm));
        c.setProperty("pin", pinHash(pin));
        c.setProperty("tries", String.valueOf(MAX_TRIES));
        return c;
    }

    @Override
    public synchronized byte[] GenKeyPair(int algorithm, String pin, String containerId) {
        // An existing container with this ID is replaced without a PIN check, because the new
        // properties overwrite its file.
        if (dir == null || pin == null || containerId == null) {
            return null;
        }
        Properties c = newContainer(algorithm, pin);
        byte[] publicKey;
        // 103 gives an SM2 key; every other algorithm value, 104 included, gives a 2048-bit RSA
        // key.
        if (algorithm == 103) {
            AsymmetricCipherKeyPair pair = newSm2KeyPair();
            c.setProperty("sign.d", seal(pin, containerId, fixed32(((ECPrivateKeyParameters) pair.getPrivate()).getD())));
            // SM2 public keys are returned as 64 raw bytes, RSA public keys as their X.509
            // SubjectPublicKeyInfo encoding.
            publicKey = rawPoint(((ECPublicKeyParameters) pair.getPublic()).getQ());
            c.setProperty("sign.pub", Hex.toHexString(publicKey));
        } else {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(2048, random);
                KeyPair pair = generator.generateKeyPair();
                c.setProperty("sign.rsa", seal(pin, containerId, pair.getPrivate().getEncoded()));
                publicKey = pair.getPublic().getEncoded();
            } catch (Exception e) {
                return null;
            }
        }
        // The public key is returned only once the file has been written.
        return save(containerFile(containerId), c) ? publicKey : null;
    }

    @Override
    public synchronized byte[] GenThresholdKeyPair(int algorithm, String pin, String containerId, byte[] servicePart) {
        if (dir == null || pin == null || containerId == null || servicePart == null) {
            return null;
        }
        try {
            // A fresh SM2 private scalar serves as the device's share d1.
            BigInteger d1 = new BigInteger(1, fixed32(((ECPrivateKeyParameters) newSm2KeyPair().getPrivate()).getD()));
            // P = d1^-1 * P2 - G, so that the key is (d1 * d2)^-1 - 1 with P2 = d2^-1 * G
            ECPoint p = point(servicePart).multiply(d1.modInverse(DOMAIN.getN())).subtract(DOMAIN.getG()).normalize();
            // Only d1 is sealed; the joint public key is stored in clear because threshold signing
            // needs it for Z.
            Properties c = newContainer(104, pin);
            c.setProperty("threshold.d1", seal(pin, containerId, fixed32(d1)));
            c.setProperty("sign.pub", Hex.toHexString(rawPoint(p)));
            // The joint public key goes back to the service as 64 raw bytes.
            return save(containerFile(containerId), c) ? rawPoint(p) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    @Override
    public synchronized int ImportEncKeyPair(String pin, int algorithm, byte[] encCert, byte[] encData,
                                             String containerId, int keyUsage) {
        Properties c = openContainer(containerId);
        if (c == null) {
            return ERR_NO_CONTAINER;
        }
        // A wrong PIN here costs a try, as it does on any other unlock.
        String resolved = unlock(c, containerId, pin);
        if (resolved == null) {
            return ERR_PIN;
        }
        // the service sends the encryption key (or the symmetric key) enveloped to the container's key
        byte[] key = openEnvelope(c, containerId, resolved, encData);
        if (key == null) {
            return ERR_FAIL;
        }
        // Key usage 203 stores the key as the symmetric key and every other usage as the
        // encryption key; both are sealed under the resolved PIN form.
        c.setProperty(keyUsage == 203 ? "sym.key" : "enc.key", seal(resolved, containerId, key));
        if (encCert != null) {
            c.setProperty("enc.cert", android.util.Base64.encodeToString(encCert, android.util.Base64.NO_WRAP));
        }
        return save(containerFile(containerId), c) ? 0 : ERR_FAIL;
    }

    private byte[] openEnvelope(Properties c, String containerId, String pin, byte[] envelope) {
        if (envelope == null) {
            return null;
        }
        // The container's own signing key opens the envelope: SM2 decryption for SM2 containers,
        // RSA PKCS#1 v1.5 for RSA ones; a threshold container has neither and gets null.
        if (c.getProperty("sign.d") != null) {
            byte[] d = unseal(pin, containerId, c.getProperty("sign.d"));
            return d == null ? null : sm2Crypt(false, new ECPrivateKeyParameters(new BigInteger(1, d), DOMAIN), envelope);
        }
        if (c.getProperty("sign.rsa") != null) {
            try {
                PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(
                        new PKCS8EncodedKeySpec(unseal(pin, containerId, c.getProperty("sign.rsa"))));
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(Cipher.DECRYPT_MODE, key);
                return cipher.doFinal(envelope);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    @Override
    public synchronized int DestroyAllKeys() {
        if (dir == null) {
            return ERR_NOT_INIT;
        }
        // Only files with the c_ prefix are deleted, so the device key survives; pending threshold
        // nonces are dropped as well.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.getName().startsWith("c_")) {
                    f.delete();
                }
            }
        }
        signNonces.clear();
        return 0;
    }

    @Override
    public synchronized int DeleteContainer(String containerId) {
        // Fails only when the ID has no file; no PIN is asked.
        if (openContainer(containerId) == null) {
            return ERR_NO_CONTAINER;
        }
        // Drops any pending threshold nonce for the container.
        signNonces.remove(containerId);
        return containerFile(containerId).delete() ? 0 : ERR_FAIL;
    }

    @Override
    public synchronized int CheckPin(String pin, String containerId) {
        Properties c = openContainer(containerId);
        if (c == null) {
            return ERR_NO_CONTAINER;
        }
        // A locked container reports ERR_PIN_LOCKED here, where unlock alone would only return
        // null.
        if (Integer.parseInt(c.getProperty("tries")) <= 0) {
            return ERR_PIN_LOCKED;
        }
        return unlock(c, containerId, pin) == null ? ERR_PIN : 0;
    }

    @Override
    public synchronized int[] GetPINInfo(String containerId) {
        Properties c = openContainer(containerId);
        if (c == null) {
            // The array holds the result code, the maximum tries and the tries left; a missing
            // container reports zero left.
            return new int[]{ERR_NO_CONTAINER, MAX_TRIES, 0};
        }
        return new int[]{0, MAX_TRIES, Integer.parseInt(c.getProperty("tries"))};
    }

    @Override
    public synchronized int ModifyUserPin(String appId, String oldPin, String newPin) {
        if (dir == null) {
            return ERR_NOT_INIT;
        }
        if (newPin == null || newPin.length() == 0) {
            return ERR_PARAM;
        }
        // Changes the PIN of every container the old PIN opens, in either stored form; the
        // containers it does not match are set aside in missed.
        int changed = 0;
        Map<String, Properties> missed = new HashMap<String, Properties>();
        File[] files = dir.listFiles();
        for (File f : files == null ? new File[0] : files) {
            if (!f.getName().startsWith("c_")) {
                continue;
            }
            // Recovers the ID from the file name by stripping "c_" and the 11 characters of
            // ".properties", then decoding the hex. Example: c_6162.properties gives "ab".
            String containerId = new String(Hex.decode(f.getName().substring(2, f.getName().length() - 11)));
            Properties c = load(f);
            // A container the old PIN does not open is skipped here without costing a try.
            if (resolvePin(c, oldPin) == null) {
                missed.put(containerId, c);
                continue;
            }
            // unlock still runs on a match, to refuse a locked container and to restore the tries
            // to six.
            String resolved = unlock(c, containerId, oldPin);
            if (resolved == null) {
                continue;
            }
            // Each sealed entry is decrypted with the PIN form it was sealed under and resealed
            // under the new PIN as given, with a fresh salt.
            for (String name : new String[]{"sign.d", "sign.rsa", "threshold.d1", "enc.key", "sym.key"}) {
                if (c.getProperty(name) != null) {
                    c.setProperty(name, seal(newPin, containerId, unseal(resolved, containerId, c.getProperty(name))));
                }
            }
            // Afterwards the container matches the new PIN exactly as it was passed here.
            c.setProperty("pin", pinHash(newPin));
            save(f, c);
            changed++;
        }
        // A wrong try is charged to each set-aside container only when no container matched at
        // all; a single match leaves the others untouched.
        if (changed == 0) {
            for (Map.Entry<String, Properties> e : missed.entrySet()) {
                unlock(e.getValue(), e.getKey(), oldPin);
            }
        }
        // Success needs at least one changed container; none gives ERR_PIN.
        return changed > 0 ? 0 : ERR_PIN;
    }

    /**
     * Unlock data comes from the service, which alone can vouch for it; the core has nothing to
     * check it against, so a locked container stays locked.
     */
    @Override
    public int UnLockPin(String unlockData) {
        return ERR_VERIFY;
    }

    @Override
    public byte[] GetCertItem(byte[] cert, int item) {
        try {
            X509CertificateHolder holder = new X509CertificateHolder(cert);
            // Dates come out in UTC as 14 digits, year first, down to the second.
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Item numbers: 1 version, 2 serial in upper-case hex, 3 subject, 4 issuer, 5 end and
            // 6 start of validity, 7 public key; any other number, or a certificate that cannot be
            // parsed, gives null.
            switch (item) {
                case 1:
                    return String.valueOf(holder.getVersionNumber()).getBytes();
                case 2:
                    return holder.getSerialNumber().toString(16).toUpperCase().getBytes();
                case 3:
                    return holder.getSubject().toString().getBytes();
                case 4:
                    return holder.getIssuer().toString().getBytes();
                case 5:
                    return format.format(holder.getNotAfter()).getBytes();
                case 6:
                    return format.format(holder.getNotBefore()).getBytes();
                case 7:
                    SubjectPublicKeyInfo info = holder.getSubjectPublicKeyInfo();
                    // For EC keys only the raw key bits are returned (for an uncompressed point,
                    // 04 || x || y); other keys return the whole SubjectPublicKeyInfo DER.
                    return isEc(info) ? info.getPublicKeyData().getBytes() : info.getEncoded();
                default:
                    return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean isEc(SubjectPublicKeyInfo info) {
        // Compares with the EC public key algorithm identifier, which SM2 certificates use; any
        // other key is handled as RSA.
        return "1.2.840.10045.2.1".equals(info.getAlgorithm().getAlgorithm().getId());
    }

    @Override
    public byte[] SymDecrypt(int algorithm, String key, byte[] data) {
        // The key string's bytes, cut or zero-padded to 16, are the SM4 key, and the data is
        // decrypted block by block with no chaining and PKCS#7 padding removed.
        return key == null || data == null ? null : sm4(false, key.getBytes(), data);
    }

    @Override
    public synchronized byte[] Sign(int algorithm, byte[] message, String pin, String containerId) {
        Properties c = openContainer(containerId);
        if (c == null || message == null) {
            return null;
        }
        // An SM2 container signs with SM3withSM2; otherwise an RSA key signs with SHA256withRSA.
        if (c.getProperty("sign.d") != null) {
            BigInteger d = privateScalar(c, containerId, pin, "sign.d");
            return d == null ? null : sm2Sign(d, message);
        }
        // A threshold container has neither key; its PIN is still checked and counted before null
        // is returned.
        String resolved = unlock(c, containerId, pin);
        if (resolved == null || c.getProperty("sign.rsa") == null) {
            return null;
        }
        try {
            Signature signer = Signature.getInstance("SHA256withRSA");
            signer.initSign(KeyFactory.getInstance("RSA").generatePrivate(
                    new PKCS8EncodedKeySpec(unseal(resolved, containerId, c.getProperty("sign.rsa")))));
            signer.update(message);
            return signer.sign();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public synchronized byte[] AsymDecrypt(int algorithm, byte[] cipher, String pin, String containerId) {
        Properties c = openContainer(containerId);
        if (c == null || cipher == null) {
            return null;
        }
        String resolved = unlock(c, containerId, pin);
        if (resolved == null) {
            return null;
        }
        // The key stored by ImportEncKeyPair is tried first, as an SM2 scalar when algorithm is
        // 103 or as a PKCS#8 RSA key in an RSA container; otherwise the container's own signing
        // key opens the cipher.
        byte[] encKey = unseal(resolved, containerId, c.getProperty("enc.key"));
        if (encKey != null && algorithm == 103) {
            return sm2Crypt(false, new ECPrivateKeyParameters(new BigInteger(1, encKey), DOMAIN), cipher);
        }
        if (encKey != null && c.getProperty("sign.rsa") != null) {
            try {
                Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                rsa.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(encKey)));
                return rsa.doFinal(cipher);
            } catch (Exception e) {
                return null;
            }
        }
        return openEnvelope(c, containerId, resolved, cipher);
    }

    @Override
    public int VerifySigData(int algorithm, byte[] message, byte[] signerCert, byte[] signature) {
        try {
            X509CertificateHolder holder = new X509CertificateHolder(signerCert);
            SubjectPublicKeyInfo info = holder.getSubjectPublicKeyInfo();
            if (isEc(info)) {
                ASN1Sequence rs = ASN1Sequence.getInstance(signature);
                SM2Signer verifier = new SM2Signer();
                verifier.init(false, new ECPublicKeyParameters(point(info.getPublicKeyData().getBytes()), DOMAIN));
                return verifier.verifySignature(sm3(message), ASN1Integer.getInstance(rs.getObjectAt(0)).getValue(),
                        ASN1Integer.getInstance(rs.getObjectAt(1)).getValue()) ? 0 : ERR_VERIFY;
            }
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(info.getEncoded()));
            Signature verifier = Signature.getInstance("SHA256withRSA");
            verifier.initVerify(key);
            verifier.update(message);
            return verifier.verify(signature) ? 0 : ERR_VERIFY;
        } catch (Exception e) {
            return ERR_VERIFY;
        }
    }

    @Override
    public synchronized byte[] GetSymKeyFromEnvelope(String pin, int envelopeType, byte[] envelope, String containerId) {
        // Delegates with algorithm 103, so an imported encryption key is used as an SM2 scalar,
        // and without one the container's signing key opens the envelope.
        return AsymDecrypt(103, envelope, pin, containerId);
    }

    @Override
    public synchronized byte[] SignDataWithThresholdPart(int algorithm, byte[] message, String pin, String containerId) {
        Properties c = openContainer(containerId);
        if (c == null || message == null || c.getProperty("threshold.d1") == null || unlock(c, containerId, pin) == null) {
            return null;
        }
        // A fresh random nonce k1 for this signature, kept until the full call.
        BigInteger k1 = new BigInteger(1, fixed32(((ECPrivateKeyParameters) newSm2KeyPair().getPrivate()).getD()));
        signNonces.put(containerId, k1);
        // e = SM3(Z || SM3(message)), with Z over the joint public key, the same e that sm2Sign
        // and VerifySigData work with for an ordinary signature.
        byte[] e = sm3(userZ(point(Hex.decode(c.getProperty("sign.pub")))), sm3(message));
        // Returns 96 bytes: Q1 = k1·G as 64 raw bytes, then the 32-byte e, from which the service
        // builds r and its parts of s.
        byte[] out = new byte[96];
        System.arraycopy(rawPoint(DOMAIN.getG().multiply(k1)), 0, out, 0, 64);
        System.arraycopy(e, 0, out, 64, 32);
        return out;
    }

    @Override
    public synchronized byte[] SignDataWithThresholdFull(int algorithm, String pin, String containerId, byte[] s2,
                                                         byte[] s3, byte[] r) {
        Properties c = openContainer(containerId);
        // The nonce is removed before any check, so it is used at most once, and any failure below
        // needs a new part call.
        BigInteger k1 = signNonces.remove(containerId);
        if (c == null || k1 == null || s2 == null || s3 == null || r == null) {
            return null;
        }
        BigInteger d1 = privateScalar(c, containerId, pin, "threshold.d1");
        if (d1 == null) {
            return null;
        }
        BigInteger n = DOMAIN.getN();
        BigInteger rr = new BigInteger(1, r);
        // s = d1 * k1 * s2 + d1 * s3 - r (mod n)
        BigInteger s = d1.multiply(k1).multiply(new BigInteger(1, s2)).add(d1.multiply(new BigInteger(1, s3)))
                .subtract(rr).mod(n);
        // Rejects s = 0 and s = n − r, since r + s ≡ 0 (mod n) makes an SM2 signature fail
        // verification.
        if (s.signum() == 0 || s.equals(n.subtract(rr))) {
            return null;
        }
        return derSignature(rr, s);
    }

    @Override
    public synchronized byte[] DecryptThresholdPart(int algorithm, byte[] cipher, String pin, String containerId) {
        Properties c = openContainer(containerId);
        // 97 bytes is the shortest SM2 ciphertext: a 65-byte C1 and a 32-byte C3 around an empty
        // C2.
        if (c == null || cipher == null || cipher.length < 97) {
            return null;
        }
        // The PIN is checked in this step; the full step later asks for none.
        BigInteger d1 = privateScalar(c, containerId, pin, "threshold.d1");
        if (d1 == null) {
            return null;
        }
        // T1 = d1^-1 * C1
        return point(Arrays.copyOf(cipher, 65)).multiply(d1.modInverse(DOMAIN.getN())).normalize().getEncoded(false);
    }

    @Override
    public synchronized byte[] DecryptThresholdFull(int algorithm, byte[] cipher, String pin, String containerId, byte[] t2) {
        // Needs the container to exist but checks no PIN.
        if (cipher == null || cipher.length < 97 || t2 == null || openContainer(containerId) == null) {
            return null;
        }
        // (x2, y2) = T2 - C1; the cipher is C1 || C2 || C3
        byte[] xy = rawPoint(point(t2).subtract(point(Arrays.copyOf(cipher, 65))));
        // C2 lies between the 65-byte C1 and the 32-byte C3, so a 100-byte cipher has a 3-byte C2.
        byte[] c2 = Arrays.copyOfRange(cipher, 65, cipher.length - 32);
        // The plaintext is C2 XOR KDF(x2 || y2) and has the same length as C2.
        byte[] t = kdf(xy, c2.length);
        byte[] m = new byte[c2.length];
        for (int i = 0; i < m.length; i++) {
            m[i] = (byte) (c2[i] ^ t[i]);
        }
        // C3 = SM3(x2 || M || y2) is recomputed and compared in constant time; a mismatch, from a
        // wrong T2 or an altered cipher, gives null.
        byte[] c3 = sm3(Arrays.copyOf(xy, 32), m, Arrays.copyOfRange(xy, 32, 64));
        return MessageDigest.isEqual(c3, Arrays.copyOfRange(cipher, cipher.length - 32, cipher.length)) ? m : null;
    }

    /**
     * Third-party apps are authenticated by an envelope the service issued for them; none is held
     * on this device, so no app passes.
     */
    @Override
    public int CheckApp(int keyType, int envelopeIndex, String pin, String zid) {
        // The result depends only on whether init has run.
        return dir == null ? ERR_NOT_INIT : ERR_VERIFY;
    }

    /**
     * The fingerprint of the app's package file: SM3 (type 1) or SHA-256 (other types), in hex.
     */
    @Override
    public String GetAppFingerprint(int index, String processId, int type) {
        // Needs the package path given at init.
        if (apkPath == null) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(apkPath);
            byte[] buffer = new byte[8192];
            int n;
            // Type 1 digests with SM3 and every other type with SHA-256, reading 8 KB at a time;
            // both return lower-case hex.
            if (type == 1) {
                SM3Digest d = new SM3Digest();
                while ((n = in.read(buffer)) > 0) {
                    d.update(buffer, 0, n);
                }
                byte[] out = new byte[32];
                d.doFinal(out, 0);
                return Hex.toHexString(out);
            }
            MessageDigest d = MessageDigest.getInstance("SHA-256");
            while ((n = in.read(buffer)) > 0) {
                d.update(buffer, 0, n);
            }
            return Hex.toHexString(d.digest());
        } catch (Exception e) {
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * The service signs this device's information given at init; checks that signature with the
     * service's certificate.
     */
    @Override
    public int VerifyByServerCert(byte[] serverSign, byte[] cert) {
        // Returns early on a missing argument, or when init supplied no device information.
        if (devInfo == null || serverSign == null || cert == null) {
            return ERR_PARAM;
        }
        // The device information's bytes are checked as an SM2 or an RSA signature, depending on
        // the certificate's key.
        return VerifySigData(103, devInfo.getBytes(), cert, serverSign);
    }

    @Override
    public synchronized byte[] DecryptByDevKey(byte[] data, int length, String appId) {
        // The device key is read from device.properties on each call.
        Properties device = dir == null ? null : load(new File(dir, "device.properties"));
        if (device == null || data == null) {
            return null;
        }
        BigInteger d = new BigInteger(1, Hex.decode(device.getProperty("d")));
        // Only the first length bytes of data are decrypted as the SM2 ciphertext.
        return sm2Crypt(false, new ECPrivateKeyParameters(d, DOMAIN), Arrays.copyOf(data, length));
    }
}
