package com.talrilia.imkit.notification;

import android.content.Context;

import com.talrilia.imkit.model.ConversationTypeFilter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

/**
 * Tells the registered counters the unread count of their conversation types whenever a message
 * arrives or the unread states change.
 */
public class MessageCounter {
    private final Context mContext;
    private final List<Counter> mCounters = new CopyOnWriteArrayList<>();

    public MessageCounter(Context context) {
        mContext = context;
    }

    public abstract static class Counter {
        private final ConversationTypeFilter mFilter;
        private int mCount = -1;

        public Counter(ConversationTypeFilter filter) {
            mFilter = filter;
        }

        public abstract void onMessageIncreased(int count);

        ConversationTypeFilter getFilter() {
            return mFilter;
        }
    }

    public void registerMessageCounter(final Counter counter) {
        mCounters.add(counter);
        recount(counter);
    }

    public void unregisterMessageCounter(Counter counter) {
        mCounters.remove(counter);
    }

    /** Counts again for the counters that take the message's conversation type. */
    public void onMessageChanged(Message message) {
        for (Counter counter : mCounters) {
            if (message == null || counter.getFilter().hasFilter(message.getConversationType())) {
                recount(counter);
            }
        }
    }

    private void recount(final Counter counter) {
        List<Conversation.ConversationType> types = counter.getFilter().getConversationTypeList();
        RongIMClient.getInstance().getUnreadCount(types.toArray(new Conversation.ConversationType[0]), new RongIMClient.ResultCallback<Integer>() {
            @Override
            public void onSuccess(Integer count) {
                if (counter.mCount != count) {
                    counter.mCount = count;
                    counter.onMessageIncreased(count);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
    }

    /** Forgets the counts last told, so the next count is told again. */
    public void clearCache() {
        for (Counter counter : mCounters) {
            counter.mCount = -1;
        }
    }
}
