/*
 * Runs the program's HTTP client code against a ReplacementServer that is loaded from its default
 * data file, started before each test and stopped after it. Setup points WeaverApplication at the
 * server's /emp address. It also stores the login public key from the settings call before any
 * test logs in. The login helper then gives OkHttpHelper the access token used by the calls that
 * follow. The tests cover login, contacts and the organisation tree, and account changes, and
 * check that the client refuses a TLS server whose certificate is self-signed.
 */
package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.zalmevel.platform.OkHttp.OkHttpHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.cert.jcajce.JcaX509CertificateConverter;
import org.spongycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;

import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;

import weaver.fw.com.WeaverApplication;
import weaver.fw.com.bean.Tenantlist;
import weaver.fw.com.util.HrmUtil;
import weaver.fw.com.util.WeaverUtil;

/** The HTTP side of the server replacement, through the program's OkHttpHelper and WeaverUtil. */
@RunWith(RobolectricTestRunner.class)
public class HttpServerTest {

    /**
     * Created and started in startServer and stopped in stopServer, once for every test.
     */
    private ReplacementServer server;
    private String address;
    private Context context;

    @Before
    public void startServer() throws Exception {
        server = new ReplacementServer(ReplacementServer.defaultDataFile());
        // Both ports are passed as 0, so the HTTP port is read back from the server afterwards
        // instead of being assumed.
        server.start(0, 0);
        // Every request URL in the tests is built on this base, which ends in /emp.
        address = "http://127.0.0.1:" + server.getHttpPort() + "/emp";
        context = RuntimeEnvironment.getApplication();
        // Points the program's global server address at this test's server; the certificate test
        // later replaces it with an HTTPS address, and the next test's setup sets it again.
        WeaverApplication.application.setServerAddress(address);
        // The settings call needs no login, and its login_info.login_public_key is stored in
        // WeaverApplication.login_public_key ahead of every login the tests make.
        JSONObject settings = OkHttpHelper.getInstance(context).getAndGetJson(address + "/passport/getsetting?em_client_type=3");
        WeaverApplication.login_public_key = settings.getJSONObject("login_info").getString("login_public_key");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Fails the test unless errcode is "0", then gives the access token to the shared OkHttpHelper
     * instance, so the calls that follow in the test are made with it.
     */
    private void login(String loginId, String password) throws Exception {
        JSONObject json = WeaverUtil.Login(context, address + "/passport/login", loginId, password, "udid", "");
        assertEquals("0", json.getString("errcode"));
        OkHttpHelper.getInstance(context).setAccess_token(json.getString("access_token"));
    }

    @Test
    public void aWrongPasswordIsRefusedAndTheDataFilesPasswordLogsIn() throws Exception {
        // A wrong password is expected to come back as an answer with errcode "102" rather than as
        // an exception; alice's password from the data file then yields base_user_id "1001".
        JSONObject refused = WeaverUtil.Login(context, address + "/passport/login", "alice", "wrong", "udid", "");
        assertEquals("102", refused.getString("errcode"));
        JSONObject json = WeaverUtil.Login(context, address + "/passport/login", "alice", "alice123", "udid", "");
        assertEquals("1001", json.getString("base_user_id"));
    }

    @Test
    public void theContactsTheOrganisationTreeAndAPersonsCard() throws Exception {
        login("alice", "alice123");
        // The first recent contact of alice is expected to be bob, id 1002, in the Sales
        // department.
        List<Tenantlist> contacts = HrmUtil.getInstance().getRecentHrmData(false, "");
        assertEquals("1002", contacts.get(0).personNode.id);
        assertEquals("Sales", contacts.get(0).personNode.department);
        // Without deptid, the child request lists the corporation's root departments, Head Office
        // first; with deptid=d1 it lists d1's child departments, Sales first, and its users, alice
        // first.
        JSONObject roots = OkHttpHelper.getInstance(context).getAndGetJsonWithSingleHttpClient(address + "/api/department/client/child?corpid=corp1");
        assertEquals("Head Office", roots.getJSONArray("department").getJSONObject(0).getString("name"));
        JSONObject top = OkHttpHelper.getInstance(context).getAndGetJsonWithSingleHttpClient(address + "/api/department/client/child?corpid=corp1&deptid=d1");
        assertEquals("Sales", top.getJSONArray("department").getJSONObject(0).getString("name"));
        assertEquals("1001", top.getJSONArray("userlist").getJSONObject(0).getString("base_user_id"));
        // The fetch_mine=2 form is expected to give exactly two departments for alice.
        JSONObject mySubordinates = OkHttpHelper.getInstance(context).getAndGetJsonWithSingleHttpClient(address + "/api/department/client/child?fetch_mine=2&corpid=corp1");
        assertEquals(2, mySubordinates.getJSONArray("department").length());
        JSONObject card = OkHttpHelper.getInstance(context).getAndGetJson(address + "/api/baseuser/get?id=1002");
        assertEquals("Bob Li", card.getString("base_user_name"));
        JSONObject entry = card.getJSONArray("userlist").getJSONObject(0);
        assertEquals("Alice Wang", entry.getString("manager_name"));
        // The department path runs from the root down, Head Office then Sales, as a JSON array of
        // names.
        assertEquals("[\"Head Office\",\"Sales\"]", entry.getJSONArray("deptlist").getJSONObject(0).getJSONArray("path").toString());
    }

    @Test
    public void thePasswordTheWorkStatusAndTheProfileChange() throws Exception {
        // Logs in as bob because the test changes bob's own account.
        login("bob", "bob123");
        Map<String, Object> params = new HashMap<>();
        params.put("old_pwd", "wrong");
        params.put("new_pwd", "bob456");
        // The same params map is sent twice: first with a wrong old_pwd, expecting errcode "105",
        // then with only old_pwd corrected, expecting "0".
        assertEquals("105", OkHttpHelper.getInstance(context).postJsonAndGetJson(address + "/api/baseuser/updatepassword", params).getString("errcode"));
        params.put("old_pwd", "bob123");
        assertEquals("0", OkHttpHelper.getInstance(context).postJsonAndGetJson(address + "/api/baseuser/updatepassword", params).getString("errcode"));
        // The work status is set through a GET query and its answer is not checked; the card read
        // afterwards shows whether it took.
        OkHttpHelper.getInstance(context).getAndGetJson(address + "/api/baseuser/workcond/set?work_cond_icon=busy&work_cond_txt=Busy");
        Map<String, Object> profile = new HashMap<>();
        profile.put("base_user_name", "Bob Li");
        profile.put("base_nick_name", "Bobby");
        profile.put("email", "bobby@example.com");
        assertEquals("0", OkHttpHelper.getInstance(context).postJsonAndGetJson(address + "/api/baseuser/update", profile).getString("errcode"));
        JSONObject card = OkHttpHelper.getInstance(context).getAndGetJson(address + "/api/baseuser/get?id=1002");
        assertEquals("Busy", card.getString("work_cond_txt"));
        assertEquals("bobby@example.com", card.getString("email"));
        // Logging in with the new password, which login asserts as errcode "0", shows that the
        // password change was stored on the server.
        login("bob", "bob456");
    }

    @Test
    public void aServerWhoseCertificateNoAuthoritySignedIsRefused() throws Exception {
        KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        X500Name name = new X500Name("CN=127.0.0.1");
        Certificate certificate = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name, BigInteger.ONE,
                new Date(), new Date(System.currentTimeMillis() + 3600000), name, pair.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())));
        // An in-memory PKCS12 store, loaded empty, holds the key and certificate under an empty
        // password, the same password the key manager factory is given.
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(null, null);
        keys.setKeyEntry("server", pair.getPrivate(), new char[0], new Certificate[]{certificate});
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, new char[0]);
        SSLContext tls = SSLContext.getInstance("TLS");
        // Null trust managers and a null random source leave the JDK defaults; the key managers
        // are what let the server present the certificate.
        tls.init(keyManagers.getKeyManagers(), null, null);
        // Port 0 lets the JDK HTTPS server pick a free port, which is read back through
        // getAddress.
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", exchange -> {
            // The declared length of 2 matches the two bytes of "{}".
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("{}".getBytes());
            exchange.close();
        });
        https.start();
        String httpsAddress = "https://127.0.0.1:" + https.getAddress().getPort() + "/emp";
        // The program is pointed at the HTTPS server, so the client code under test treats it as
        // its own server.
        WeaverApplication.application.setServerAddress(httpsAddress);
        try {
            // The request must end in SSLHandshakeException; if it returns, fail throws an
            // AssertionError, which the catch does not match, so the test fails.
            OkHttpHelper.getInstance(context).getAndGetJson(httpsAddress + "/passport/getsetting?em_client_type=3");
            fail("a certificate that no authority signed is accepted");
        } catch (SSLHandshakeException expected) {
            // the system's trust store knows no such certificate
        } finally {
            // Stops with no delay, also when fail has thrown, so the port and the server's threads
            // are released.
            https.stop(0);
        }
    }
}
