package weaver.fw.com.request;

import com.talrilia.imkit.RongContext;
import com.zalmevel.platform.sqlite.MessageDatabaseManager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import io.rong.imlib.model.Discussion;

/** Requests of the messaging service that several screens share: a group's details. */
public class CommonMessageRequest {

    /**
     * A group's details from the message server (MessageDatabaseManager.getDiscussion, which also
     * keeps them); without fromServer, the details already kept in RongContext's cache are used
     * when there are some. The error code of the service is told on failure.
     */
    public static void getDiscussRequest(final String targetId, boolean fromServer,
                                         final CommonRequestCallback<Discussion, Integer> callback) {
        if (!fromServer) {
            Discussion cached = RongContext.getInstance().getCacheDiscussInfo().get(targetId);
            if (cached != null) {
                callback.onSuccess(cached);
                return;
            }
        }
        MessageDatabaseManager.getInstance().getDiscussion(targetId, true, new MessageDatabaseManager.CreateDiscussionCallback() {
            @Override
            public void onComplete(Discussion discussion) {
                callback.onSuccess(discussion);
            }

            @Override
            public void onFailure(int errorCode) {
                callback.onFail(errorCode);
            }
        });
    }

    /**
     * A group's details from the message server, waiting for it (at most 10 seconds, off the main
     * thread, which delivers the answer); null when it has none.
     */
    public static Discussion getDiscussRequest(String targetId) {
        final Discussion[] result = new Discussion[1];
        final CountDownLatch latch = new CountDownLatch(1);
        MessageDatabaseManager.getInstance().getDiscussion(targetId, true, new MessageDatabaseManager.CreateDiscussionCallback() {
            @Override
            public void onComplete(Discussion discussion) {
                result[0] = discussion;
                latch.countDown();
            }

            @Override
            public void onFailure(int errorCode) {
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
