/*
 * Exercises three things: turning server signature replies into stored sign objects, the batch
 * sync's outcome when it talks to a real local HTTP server, and the bitmap saver's failure path.
 * The import tests build a reply with serverMarkPen and feed it through importSigns. They then
 * read back what was stored with saved, always under document doc-1 and user u1. Static AppConfig
 * fields carry the user and the server address into the code under test, so tests set them before
 * calling in.
 */
package com.nj.wellsign.sdk.core.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nj.wellsign.sdk.core.bean.MarkPen2Json;
import com.nj.wellsign.sdk.core.bean.SignUser;
import com.nj.wellsign.sdk.core.bean.WSResult;
import com.nj.wellsign.sdk.core.db.SignDbHelper;
import com.nj.wellsign.sdk.core.db.entity.SignFileInfo;
import com.nj.wellsign.sdk.core.db.entity.SignObjectRecord;
import com.nj.wellsign.sdk.core.entrance.WSCallBack;
import com.nj.wellsign.sdk.core.entrance.WSProgressCallBack;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Signature data moving between the server and the local store. */
@RunWith(RobolectricTestRunner.class)
public class SignSyncTest {

    /**
     * Both fields are static, so clearing them after each test keeps one test's user or server
     * from reaching the next.
     */
    @After
    public void forgetUserAndServer() {
        AppConfig.signUser = null;
        AppConfig.serverUrl = null;
    }

    /** The server's reply for one mark-pen line of two points, as markPenToServer writes it. */
    private static JSONObject serverMarkPen(String position) {
        // One line holds a colour, two numbers passed through as given, and p, a list of two
        // four-number point entries.
        JSONObject line = new JSONObject();
        line.put("c", "#000000");
        line.put("t", 2);
        line.put("a", 1);
        line.put("p", Arrays.asList(Arrays.asList(1, 2, 2, 3), Arrays.asList(3, 4, 3, 4)));
        JSONObject obj = new JSONObject();
        obj.put("id", "o1");
        obj.put("type", 7);
        obj.put("mR", "m1");
        obj.put("p", position);
        // signData and each signEleMap value are JSON text embedded in JSON rather than nested
        // objects, so the importer must parse twice. The object's mR value m1 is the key that ties
        // it to its line list.
        JSONObject reply = new JSONObject();
        reply.put("signData", JSON.toJSONString(Collections.singletonList(obj)));
        reply.put("signEleMap", JSON.toJSONString(Collections.singletonMap("m1", JSON.toJSONString(Collections.singletonList(line)))));
        return reply;
    }

    private static boolean importSigns(SignDbHelper db, JSONObject reply) {
        // The outcome is read as soon as the call returns, so it is seen only if importServerSigns
        // calls back before returning; otherwise this reports false.
        final boolean[] success = new boolean[1];
        SignDataConverter.importServerSigns(db, reply, "doc-1", new WSCallBack() {
            @Override
            public void result(boolean ok, WSResult result) {
                success[0] = ok;
            }
        });
        return success[0];
    }

    /**
     * Reads back the records stored for doc-1 under u1, the ids the import tests use.
     */
    private static List<SignObjectRecord> saved(SignDbHelper db) {
        return SignObjectDao.querySignObjects(db, "doc-1", "u1", 0);
    }

    @Test
    public void anImportedMarkPenLineKeepsEveryPoint() {
        AppConfig.signUser = new SignUser("u1", "alice", "");
        SignDbHelper db = new SignDbHelper(RuntimeEnvironment.getApplication(), "signs.db");

        // Position "1,2,3,4" has four numbers, a form the import accepts.
        importSigns(db, serverMarkPen("1,2,3,4"));

        MarkPen2Json line = JSON.parseArray(saved(db).get(0).getLocalContent(), MarkPen2Json.class).get(0);
        // Both point entries survive: the second entry starts with 3, 4, so its x is 3.
        assertEquals(2, line.getDocPoints().size());
        assertEquals(3f, line.getDocPoints().get(1).x, 0f);
    }

    @Test
    public void aFailedImportKeepsTheSavedObjectsAndReportsFailure() {
        AppConfig.signUser = new SignUser("u1", "alice", "");
        SignDbHelper db = new SignDbHelper(RuntimeEnvironment.getApplication(), "signs.db");
        // The first import stores one object for the failed import to be compared against.
        importSigns(db, serverMarkPen("1,2,3,4"));

        // A position string the import cannot read.
        boolean success = importSigns(db, serverMarkPen("1,2"));

        // The two-number position makes the second import fail as a whole, and the object from the
        // first import is still the only one saved.
        assertFalse(success);
        assertEquals(1, saved(db).size());
    }

    @Test
    public void aSyncAnsweredWithAnErrorPageReportsFailure() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the server
        // URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] page = "<html>error</html>".getBytes();
            // Status 200 with an HTML body, so any failure must come from reading the body, not
            // from the status.
            exchange.sendResponseHeaders(200, page.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(page);
            }
        });
        server.start();
        AppConfig.serverUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        SignFileInfo file = new SignFileInfo();
        file.setSequenceId("doc-1");
        file.setApplicationSignId("srv-1");
        file.setModified(true);
        // A boxed Boolean stays null until the callback runs, which tells the loop below to keep
        // waiting.
        final Boolean[] success = new Boolean[1];

        SignBatchSync.updateSignObjects(null, Collections.singletonList(file), false, new WSProgressCallBack() {
            @Override
            public void result(boolean ok, WSResult result) {
                success[0] = ok;
            }

            @Override
            public void onProgress(int progress) {
            }
        });
        // Polls up to 500 times, 10 ms apart (about five seconds), idling the main looper each
        // round so results posted to it are delivered.
        for (int i = 0; i < 500 && success[0] == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        server.stop(0);

        // If the callback never arrived, null fails this check just as true would.
        assertEquals(false, success[0]);
    }

    @Test
    public void aSyncWithNothingToFetchReportsSuccess() {
        final Boolean[] success = new Boolean[1];

        // An empty file list leaves nothing to fetch.
        SignBatchSync.updateSignObjects(null, Collections.<SignFileInfo>emptyList(), false, new WSProgressCallBack() {
            @Override
            public void result(boolean ok, WSResult result) {
                success[0] = ok;
            }

            @Override
            public void onProgress(int progress) {
            }
        });
        // Runs anything posted to the main looper before the result is checked.
        ShadowLooper.idleMainLooper();

        assertEquals(true, success[0]);
    }

    @Test
    public void aSignatureImageThatCannotBeWrittenGivesNoBitmap() {
        // The missing folder is never created, so writing the 20x10 image fails and the saver
        // returns null instead of a bitmap.
        Bitmap image = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        String path = RuntimeEnvironment.getApplication().getCacheDir() + "/missing/sign.jpg";

        assertNull(BitmapUtils.saveBitmapLimitSize(image, 1024, path));
    }
}
