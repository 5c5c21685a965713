/*
 * Checks ActivityUtil's JSON and string helpers, StringUtil.String2Json on a string and on an
 * OkHttp ResponseBody, LogUtils copying the message database, and ActivityUtil.intercepte matching
 * a TLS peer certificate to a host. The JSON getters answer an empty string, array or object
 * instead of null for a missing key, a JSON null or a null object. The certificate test builds a
 * self-signed certificate at run time with the SpongyCastle builders and wraps it in a proxy
 * SSLSession.
 */
package com.zalmevel.platform.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.talrilia.imkit.RongContext;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.asn1.x509.Extension;
import org.spongycastle.asn1.x509.GeneralName;
import org.spongycastle.asn1.x509.GeneralNames;
import org.spongycastle.cert.jcajce.JcaX509CertificateConverter;
import org.spongycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.Certificate;
import java.util.Date;
import java.util.Map;

import javax.net.ssl.SSLSession;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import weaver.fw.com.WeaverApplication;

@RunWith(RobolectricTestRunner.class)
public class ActivityUtilTest {

    @Test
    public void readsTheServersJsonWithEmptyValuesForWhatIsMissingOrNull() throws Exception {
        // "userlist" holds an array encoded as a string, and "logo" is a nested object.
        JSONObject json = new JSONObject("{\"errcode\":0,\"name\":null,\"userlist\":\"[{\\\"id\\\":1}]\",\"logo\":{\"media_id\":\"m1\"},\"cansend\":\"0\"}");
        assertEquals("0", ActivityUtil.getDataFromJson(json, "errcode"));
        // A JSON null reads back as an empty string, the same as a missing key or a null object.
        assertEquals("", ActivityUtil.getDataFromJson(json, "name"));
        assertEquals("", ActivityUtil.getDataFromJson(json, "missing"));
        assertEquals("", ActivityUtil.getDataFromJson(null, "errcode"));
        // The string-encoded "userlist" still parses into an array of one element.
        assertEquals(1, ActivityUtil.getArrDataFromJson(json, "userlist").length());
        assertEquals(0, ActivityUtil.getArrDataFromJson(json, "missing").length());
        assertEquals("m1", ActivityUtil.getDataFromJson(ActivityUtil.getJSONFromJson(json, "logo"), "media_id"));
        assertEquals(0, ActivityUtil.getJSONFromJson(json, "missing").length());
        // A "cansend" of "0" makes canSendMsg false; an object without that key counts as allowed.
        assertFalse(ActivityUtil.canSendMsg(json));
        assertTrue(ActivityUtil.canSendMsg(new JSONObject()));

        // Each top-level value becomes a string in the map, and the members array is kept as its
        // JSON text.
        Map<String, String> reply = ActivityUtil.getXmppCallbackData(new JSONObject("{\"groupId\":\"g1\",\"members\":[\"a\",\"b\"]}"));
        assertEquals("g1", reply.get("groupId"));
        assertEquals("[\"a\",\"b\"]", reply.get("members"));
    }

    @Test
    public void takesAddressesAndFileNamesApart() {
        // getRequestParameter finds media_id in the query string; the ForUrl variant answers ""
        // when the address has no query at all.
        assertEquals("abc", ActivityUtil.getRequestParameter("https://s/api/media/get?media_id=abc&x=1", "media_id"));
        assertEquals("", ActivityUtil.getRequestParameterForUrl("https://s/api/media/get", "media_id"));
        // The extension comes from the last dot before the query, lowercased and with its dot:
        // "Report.final.PDF?x=1" gives ".pdf". A name with no dot gives "".
        assertEquals(".pdf", ActivityUtil.getFileExtension("https://s/files/Report.final.PDF?x=1"));
        assertEquals("", ActivityUtil.getFileExtension("README"));
        // Splitting "a@b" on "/" gives one element, so index 1 is out of range, and the helper
        // returns "" instead of throwing.
        assertEquals("", ActivityUtil.getStringFromArray("a@b".split("/"), 1));
        // With a limit of 4, only "ab" is kept from "ab中文".
        assertEquals("ab", ActivityUtil.interception(ActivityUtil.string2Array("ab中文"), 4));
    }

    @Test
    public void anExpiredTokenReplyOnTheMainThreadIsStillReturned() throws Exception {
        // A reply that carries an error code still parses into the full object, errmsg included.
        JSONObject reply = StringUtil.String2Json("{\"errcode\":\"42001\",\"errmsg\":\"expired\"}");
        assertEquals("expired", reply.getString("errmsg"));
    }

    @Test
    public void aResponseBodyIsReadAsItsJson() throws Exception {
        // String2Json also accepts a ResponseBody and parses its content.
        JSONObject reply = StringUtil.String2Json(ResponseBody.create(MediaType.get("application/json"), "{\"errcode\":\"0\"}"));
        assertEquals("0", reply.getString("errcode"));
    }

    @Test
    public void theMessageDatabaseIsCopiedIntoTheAppsOwnFiles() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // External storage reports as mounted and the server address is empty. Even so, the copy
        // is expected in the app's files directory, with nothing in the external folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        WeaverApplication.application.setServerAddress("");
        RongContext.getInstance().sharedPreferences.edit().putString("current_msg_userId", "1001").commit();
        // The source is an empty file under the files directory, on a path that includes the
        // message user id set just above.
        File db = new File(context.getFilesDir(), "YOUR_APP_KEY/1001/msg.db");
        db.getParentFile().mkdirs();
        new FileOutputStream(db).close();
        LogUtils.writeMessageDb2File(context);
        assertTrue(new File(context.getFilesDir(), "weaverlogcat7/messageCollect/msg.db").exists());
        // File.list returns null when the folder does not exist, so this confirms nothing was
        // written to external storage.
        assertNull(new File(Environment.getExternalStorageDirectory(), "weaverlogcat7/messageCollect").list());
    }

    @Test
    public void theServersCertificateMustBeIssuedForItsHost() throws Exception {
        // Sets the server address whose host, server.example, is checked below.
        WeaverApplication.application.setServerAddress("https://server.example/emp");
        // intercepte accepts the session only when its certificate is issued for the host; a
        // certificate for other.example is refused.
        assertTrue(ActivityUtil.intercepte("server.example", sessionWithCertificateFor("server.example")));
        assertFalse(ActivityUtil.intercepte("server.example", sessionWithCertificateFor("other.example")));
    }

    private static SSLSession sessionWithCertificateFor(String host) throws Exception {
        // Generates a fresh RSA key pair and a self-signed certificate, valid for one hour, whose
        // subject CN and DNS subject alternative name are both the host.
        KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        X500Name name = new X500Name("CN=" + host);
        Certificate certificate = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name, BigInteger.ONE,
                new Date(), new Date(System.currentTimeMillis() + 3600000), name, pair.getPublic())
                .addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName(GeneralName.dNSName, host)))
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())));
        // The proxy answers getPeerCertificates with the one certificate and returns null for
        // every other method.
        return (SSLSession) Proxy.newProxyInstance(SSLSession.class.getClassLoader(), new Class[]{SSLSession.class},
                (proxy, method, args) -> "getPeerCertificates".equals(method.getName()) ? new Certificate[]{certificate} : null);
    }
}
