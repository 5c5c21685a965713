/*
 * Starts MainActivity with the intents UniTrust builds and reads the JSON answer the screen leaves
 * in Result's static pay result. The first test sends a sign request whose token no login issued
 * and expects refusal code 10012 and an immediate finish. The second stores a self-signed RSA
 * certificate under an account, clears the pay result, starts a certificate check by the stored
 * id, and polls until an answer appears. Because the pay result is static, it carries over between
 * tests unless it is cleared.
 */
package com.alderel.umplus.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.util.Base64;

import com.alderel.umplus.model.Cert;

import net.sf.json.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.cert.jcajce.JcaX509CertificateConverter;
import org.spongycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    /** The screen puts Spongy Castle first among the JVM's providers; later tests need the JVM's own key stores. */
    @After
    public void removeSpongyCastleProvider()
    {
        java.security.Security.removeProvider("SC");
    }

    @Test
    public void signingWithATokenOfNoLoginIsRefusedAndTheCallerWoken()
    {
        // The intent UniTrust.sign builds (OperateState 9) with a token that no login issued.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // The token is only Base64 of plain text, not anything a login produced, so the screen
        // refuses before it signs.
        intent.putExtra("tokenID", Base64.encodeToString("zhangsan&20261216".getBytes(), Base64.NO_WRAP));
        intent.putExtra("appID", "00000000-0000-0000-0000-000000000003");
        intent.putExtra("bizSN", "1");
        intent.putExtra("message", "text to sign");
        intent.putExtra("msgWrapper", "0");
        intent.putExtra("OperateState", "9");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();

        // The refusal is written before setup() returns, so the test can read it without waiting.
        JSONObject answer = JSONObject.fromObject(Result.getPayResult());
        assertEquals(10012, answer.getInt("returnCode"));
        assertEquals("数字签名失败:登录令牌非法,无法操作", answer.getString("returnMsg"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void verifyingAStoredCertificateSignedByItsChainSucceeds() throws Exception
    {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        long now = System.currentTimeMillis();
        X509Certificate x509 = new JcaX509CertificateConverter().setProvider(new BouncyCastleProvider()).getCertificate(
                new JcaX509v3CertificateBuilder(new X500Name("CN=user"), BigInteger.ONE, new Date(now - 60000),
                        new Date(now + 86400000L), new X500Name("CN=user"), keys.getPublic())
                        .build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
        // The certificate is self-signed, so its own text serves as its chain below.
        String certText = Base64.encodeToString(x509.getEncoded(), Base64.NO_WRAP);
        Cert cert = new Cert();
        cert.setCerttype("个人移动证书_ALDEREL");
        cert.setCertificate(certText);
        cert.setCertchain(certText);
        // addCert fills in the id that the intent's certID carries.
        new CertDao(RuntimeEnvironment.getApplication()).addCert(cert, "zhangsan");
        // Clearing the shared answer lets the loop below tell when this screen has answered,
        // rather than reading one left by an earlier test.
        Result.setPayResult("");

        // The intent UniTrust.verifyCert builds (OperateState 18).
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("certID", String.valueOf(cert.getId()));
        intent.putExtra("OperateState", "18");
        Robolectric.buildActivity(MainActivity.class, intent).setup();
        // The loop polls up to 100 × 50 ms = 5 s and only sleeps, so the answer must be written
        // without the main looper being idled again.
        for (int i = 0; i < 100 && Result.getPayResult().isEmpty(); i++) {
            Thread.sleep(50);
        }

        JSONObject answer = JSONObject.fromObject(Result.getPayResult());
        assertEquals(0, answer.getInt("returnCode"));
        assertEquals("验证证书成功", answer.getString("returnMsg"));
    }
}
