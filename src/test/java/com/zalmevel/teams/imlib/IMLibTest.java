package com.zalmevel.teams.imlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.zalmevel.teams.constant.ConnectionStatus;
import com.zalmevel.teams.domain.ConversationItem;
import com.zalmevel.teams.imlib.callback.Callback;
import com.zalmevel.teams.imlib.callback.IpcLoginCallback;
import com.zalmevel.teams.imlib.callback.ResultCallback;
import com.zalmevel.teams.imlib.callback.result.BeForceLogoutObject;
import com.zalmevel.teams.imlib.ipc.WeaverService;
import com.zalmevel.teams.imlib.module.Anonymous;
import com.zalmevel.teams.imlib.module.ErrorMsg;
import com.zalmevel.teams.imlib.module.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The IM library: the engine's answers reach the waiting callbacks through the callback parsers,
 * and the client's calls go through the bound service to the engine, which is not on this
 * machine, so they end in the engine's error.
 */
@RunWith(RobolectricTestRunner.class)
public class IMLibTest {

    private final List<Object> results = new ArrayList<>();

    @Before
    public void setUp() {
        CallbackHandler.init(RuntimeEnvironment.getApplication());
    }

    private Callback simple() {
        return new Callback() {
            @Override
            public void onSuccess() {
                results.add("ok");
            }

            @Override
            public void onError(ErrorMsg error) {
                results.add(error);
            }
        };
    }

    @Test
    public void simpleAnswersReachTheirCallbacksByTheirSequenceNumber() {
        final List<Integer> statuses = new ArrayList<>();
        NativeClient.getInstance().setConnectionStatusListener(new FakeConnectStatusListener() {
            @Override
            public void onChanged(int code) {
                statuses.add(code);
            }
        });
        CallbackHandler.registerCallback(7, simple());
        CallbackHandler.registerCallback(8, simple());
        CallbackHandler.registerCallback(9, simple());

        CallbackHandler.handle("{\"imcbtype\":1011,\"imcbseqid\":7,\"ret\":{\"ret\":0}}");
        CallbackHandler.handle("{\"imcbtype\":1011,\"imcbseqid\":8,\"ret\":{\"ret\":10003,\"ret_msg\":\"offline\"}}");
        CallbackHandler.handle("{\"imcbtype\":1011,\"imcbseqid\":9}");
        // An answer is delivered once: the second one with the same number finds no callback.
        CallbackHandler.handle("{\"imcbtype\":1011,\"imcbseqid\":7,\"ret\":{\"ret\":0}}");

        assertEquals(3, results.size());
        assertEquals("ok", results.get(0));
        assertEquals(10003, ((ErrorMsg) results.get(1)).getErrorCode());
        assertEquals("offline", ((ErrorMsg) results.get(1)).getErrorMsg());
        assertEquals(-1, ((ErrorMsg) results.get(2)).getErrorCode());
        // Code 10003 also reports the connection as lost.
        assertEquals(1, statuses.size());
        assertEquals(ConnectionStatus.DISCONNECTED.getValue(), (int) statuses.get(0));
        NativeClient.getInstance().setConnectionStatusListener(new FakeConnectStatusListener());
    }

    @Test
    public void loginAndDataAnswersAreParsedIntoTheirModels() {
        CallbackHandler.registerCallback(21, new IpcLoginCallback() {
            @Override
            public void onSuccess(User user) {
                results.add(user);
            }

            @Override
            public void onFail(ErrorMsg error, BeForceLogoutObject object) {
                results.add(object);
            }

            @Override
            public void onError(ErrorMsg error) {
                results.add(error);
            }
        });
        CallbackHandler.handle("{\"imcbtype\":1000,\"imcbseqid\":21,\"ret\":{\"ret\":0},\"cid\":\"100\",\"uid\":\"200\"}");
        CallbackHandler.registerCallback(22, new ResultCallback<Anonymous>() {
            @Override
            public void onSuccess(Anonymous result) {
                results.add(result);
            }

            @Override
            public void onError(ErrorMsg error) {
                results.add(error);
            }
        });
        CallbackHandler.handle("{\"imcbtype\":1904,\"imcbseqid\":22,\"ret\":{\"ret\":0},\"datas\":[{\"name\":\"甲\"}]}");

        User user = (User) results.get(0);
        assertEquals("100", user.getCid());
        assertEquals("200", user.getUid());
        assertEquals("甲", ((Anonymous) results.get(1)).getName());
    }

    @Test
    public void serviceServesTheHandlerOfTheEngine() throws Exception {
        IBinder binder = Robolectric.buildService(WeaverService.class).create().get()
                .onBind(new Intent(RuntimeEnvironment.getApplication(), WeaverService.class));
        IHandler handler = IHandler.Stub.asInterface(binder);
        assertTrue(handler instanceof LibHandlerStub);
        // No engine library here: the IM client cannot start and is not connected.
        assertEquals(false, handler.initImClient("app", "1", "2", "device", "imei"));
        assertEquals(false, handler.IsConnected());
    }

    @Test
    public void clientCallsEndInTheEngineErrorWhenTheEngineIsMissing() {
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), WeaverService.class),
                new LibHandlerStub(RuntimeEnvironment.getApplication()));
        TalriLiaClient.getInstance().getConversationList(new ResultCallback<List<ConversationItem>>() {
            @Override
            public void onSuccess(List<ConversationItem> result) {
                results.add(result);
            }

            @Override
            public void onError(ErrorMsg error) {
                results.add(error);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, results.size());
        assertEquals(NativeClient.ENGINE_UNAVAILABLE.getErrorCode(), ((ErrorMsg) results.get(0)).getErrorCode());
    }
}
