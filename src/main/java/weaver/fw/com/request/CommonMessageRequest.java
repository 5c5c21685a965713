package weaver.fw.com.request;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Discussion;

/** Requests of the messaging service that several screens share: a group's details. */
public class CommonMessageRequest {

    /**
     * A group's details: from the service (fromServer) or, where already kept, from the local
     * store. The error code of the service is told on failure.
     */
    public static void getDiscussRequest(final String targetId, boolean fromServer,
                                         final CommonRequestCallback<Discussion, Integer> callback) {
        RongIMClient.ResultCallback<Discussion> resultCallback = new RongIMClient.ResultCallback<Discussion>() {
            @Override
            public void onSuccess(Discussion discussion) {
                callback.onSuccess(discussion);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                callback.onFail(errorCode == null ? -1 : errorCode.getValue());
            }
        };
        if (fromServer) {
            RongIMClient.getInstance().getDiscussion(targetId, resultCallback);
        } else {
            RongIMClient.getInstance().getLocalDiscussion(targetId, resultCallback);
        }
    }

    /** A group's details, waiting for the service (at most 10 seconds); null when it has none. */
    public static Discussion getDiscussRequest(String targetId) {
        final Discussion[] result = new Discussion[1];
        final CountDownLatch latch = new CountDownLatch(1);
        RongIMClient.getInstance().getDiscussion(targetId, new RongIMClient.ResultCallback<Discussion>() {
            @Override
            public void onSuccess(Discussion discussion) {
                result[0] = discussion;
                latch.countDown();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                latch.countDown();
            }
        });
        try {
            latch.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return result[0];
    }
}
