package com.talrilia.imkit.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.talrilia.imkit.RongIM;
import com.talrilia.message.GifEmojiMessage;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

/**
 * A group of the server's picture emoji (one entry of Constants.emojiData: its "name" and its
 * "list" of pictures, each with a "url"). A tap sends the picture to the conversation.
 */
public class CustomEmojiTab implements IEmoticonTab {
    private final String mName;
    private final List<String> mUrls = new ArrayList<>();
    private final Conversation.ConversationType mConversationType;
    private final String mTargetId;

    public CustomEmojiTab(JSONObject group, Conversation.ConversationType conversationType, String targetId) {
        mName = group.optString("name");
        JSONArray list = group.optJSONArray("list");
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.optJSONObject(i);
                if (item != null && item.optString("url").length() > 0) mUrls.add(item.optString("url"));
            }
        }
        mConversationType = conversationType;
        mTargetId = targetId;
    }

    @Override
    public CharSequence obtainTabTitle(Context context) {
        return mName;
    }

    @Override
    public View obtainTabPager(Context context) {
        GridView grid = new GridView(context);
        grid.setNumColumns(4);
        grid.setAdapter(new ArrayAdapter<String>(context, 0, mUrls) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(getContext());
                view.setAdjustViewBounds(true);
                Glide.with(getContext()).load(getItem(position)).into(view);
                return view;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GifEmojiMessage message = new GifEmojiMessage();
                message.setContent(mUrls.get(position));
                RongIM.getInstance().sendMessage(Message.obtain(mTargetId, mConversationType, message), null, null,
                        (RongIMClient.SendMessageCallback) null);
            }
        });
        return grid;
    }
}
