/*
 * Drives DaoActivity through intents under Robolectric and checks two refusals: a request made in
 * the name of an app missing from the list, and a decrypt request whose data is no envelope. The
 * second test first stores a signed-in account and an RSA certificate with its PKCS#12 key store,
 * using AccountDao and CertDao. It then starts the screen with that certificate's id and password,
 * and polls until the screen finishes. The @After hook and the finally block undo what each test
 * leaves behind in the process: the provider and the database rows.
 */
package com.alderel.umplus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.alderel.umplus.dao.AccountDao;
import com.alderel.umplus.dao.CertDao;
import com.alderel.umplus.model.Account;
import com.alderel.umplus.model.Cert;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.cert.jcajce.JcaX509CertificateConverter;
import org.spongycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DaoActivityTest
{
    /** The screen puts Spongy Castle first among the JVM's providers; later tests need the JVM's own key stores. */
    @After
    public void removeSpongyCastleProvider()
    {
        // Security.removeProvider does nothing when no provider of that name is installed, so the
        // hook also does no harm after a test that never let the screen install one.
        java.security.Security.removeProvider("SC");
    }

    @Test
    public void anAppThatIsNotInTheAppListIsRefused()
    {
        // A host asks for a signature (OperateState 2) in the name of an app the list doesn't hold.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DaoActivity.class);
        intent.putExtra("OperateState", "2");
        intent.putExtra("AppName", "UnknownApp");
        intent.putExtra("OriginInfo", "text to sign");
        intent.putExtra("ServiecNo", "1");
        // Only create() is run, so the refusal, its toast and the finish must all happen in
        // onCreate.
        DaoActivity activity = Robolectric.buildActivity(DaoActivity.class, intent).create().get();

        assertEquals("非法应用", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anEnvelopeThatDoesNotOpenIsAnsweredAsAFailure() throws Exception
    {
        // alice is signed in and holds an RSA certificate whose key store opens with 1234
        BouncyCastleProvider sc = new BouncyCastleProvider();
        // The RSA key pair comes from the JVM's default provider. Spongy Castle is used only for
        // the certificate conversion and the key store.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        long now = System.currentTimeMillis();
        X509Certificate x509 = new JcaX509CertificateConverter().setProvider(sc).getCertificate(
                new JcaX509v3CertificateBuilder(new X500Name("CN=alice"), BigInteger.TEN, new Date(now - 60000),
                        new Date(now + 86400000L), new X500Name("CN=alice"), keys.getPublic())
                        .build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
        // The key entry and the store are both protected by 1234, the same password the intent
        // passes as CertPwd. A wrong password would fail before the envelope is even tried.
        KeyStore ks = KeyStore.getInstance("PKCS12", sc);
        ks.load(null, null);
        ks.setKeyEntry("alice", keys.getPrivate(), "1234".toCharArray(), new Certificate[]{x509});
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ks.store(out, "1234".toCharArray());
        AccountDao accounts = new AccountDao(RuntimeEnvironment.getApplication());
        // AccountDao treats the account added last as the login account, as CertDaoTest checks, so
        // alice is the one signed in.
        accounts.add(new Account("alice", "h1", 1, 1, "Alice", "id1", "", 0, "", "t1"));
        Cert cert = new Cert();
        cert.setCerttype("个人移动证书_ALDEREL");
        // 0a is the certificate's serial, BigInteger.TEN, written in hex. The intent's CertSN
        // repeats it.
        cert.setCertsn("0a");
        cert.setEnvsn("req-1");
        cert.setStatus(Cert.STATUS_DOWNLOAD_CERT);
        // The certificate and the key store are kept as unwrapped Base64 text, the same form the
        // helpers in the other tests produce.
        cert.setCertificate(Base64.encodeToString(x509.getEncoded(), Base64.NO_WRAP));
        cert.setKeystore(Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
        CertDao certs = new CertDao(RuntimeEnvironment.getApplication());
        // addCert gives the Cert its id, which the intent and the cleanup read back through getId.
        certs.addCert(cert, "alice");

        try {
            // a scanned decrypt request (OperateState 4) with the certificate and its password, whose data is no envelope
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), DaoActivity.class);
            intent.putExtra("OperateState", "4");
            intent.putExtra("AppName", "扫码解密");
            intent.putExtra("OriginInfo", "not an envelope");
            intent.putExtra("ServiecNo", "1");
            intent.putExtra("CertSN", "0a");
            intent.putExtra("CertID", String.valueOf(cert.getId()));
            intent.putExtra("CertPwd", "1234");
            // setup() runs the whole lifecycle. The screen finishes only later, so the loop below
            // waits for it.
            DaoActivity activity = Robolectric.buildActivity(DaoActivity.class, intent).setup().get();
            // The loop polls up to 100 × 50 ms = 5 s. It idles the main looper on each pass so
            // that work posted from a background thread can run and finish the screen.
            for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }

            assertTrue(activity.isFinishing());
            // The screen reports the failed decryption to its caller as RESULT_CANCELED.
            assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        } finally {
            // the tables outlive the test (UmDbHelper keeps one database for the process)
            certs.deleteCert(cert.getId());
            accounts.deleteByName("alice");
        }
    }
}
