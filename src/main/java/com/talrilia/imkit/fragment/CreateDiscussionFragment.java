/*
 * Builds the form in code, with no layout file, and keeps the member list in one insertion-ordered
 * map that every path rebuilds or reads. notifyDataFromHrm rebuilds that map each time it runs:
 * the current user comes first as "me", then the given nodes or HrmManager's picks, and the joined
 * names are shown. The add and remove buttons pass the live map to the registered listener, and a
 * RESULT_OK activity result reloads the list from HrmManager. createGroup reads the same map,
 * needs at least one member besides the user, makes the discussion, clears HrmManager and closes
 * the screen.
 */
package com.talrilia.imkit.fragment;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.RongIM;
import com.talrilia.imkit.utils.HrmManager;
import com.zalmevel.platform.util.ActivityUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.rong.imlib.model.Node;
import weaver.fw.com.WeaverApplication;
import weaver.fw.com.util.LanguageUtil;

/**
 * The group creation form: the group's name, its icon and its members (the user and the people
 * picked). Adding and removing members go to the screen registered with
 * RongContext.setmCreateGroupSettingListener, which picks them through HrmManager and then calls
 * notifyDataFromHrm; "create" makes the discussion and opens its conversation.
 */
public class CreateDiscussionFragment extends Fragment {
    /**
     * Members keyed by node id, so a person picked twice shows once. Insertion order keeps the
     * user first and the picks in their source's order. This same map object is handed to the
     * listener's add and remove callbacks.
     */
    private final LinkedHashMap<String, Node> mGroupNodes = new LinkedHashMap<>();
    private EditText mTitle;
    private TextView mMembers;
    private ImageView mIcon;
    /**
     * Stays null until updateChatIcon runs; it is read back only through getMediaId.
     */
    private String mMediaId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        mIcon = new ImageView(inflater.getContext());
        root.addView(mIcon);
        mTitle = new EditText(inflater.getContext());
        mTitle.setHint(LanguageUtil.getText(getContext(), "group_name"));
        root.addView(mTitle);
        mMembers = new TextView(inflater.getContext());
        root.addView(mMembers);
        Button add = new Button(inflater.getContext());
        add.setText(LanguageUtil.getText(getContext(), "add_member"));
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RongIM.CreateGroupSettingListener listener = RongContext.getInstance().getmCreateGroupSettingListener();
                // With no listener registered in RongContext, the button does nothing.
                if (listener != null) listener.onCreateGroupAddMemberClick(getActivity(), mGroupNodes);
            }
        });
        root.addView(add);
        Button remove = new Button(inflater.getContext());
        remove.setText(LanguageUtil.getText(getContext(), "remove_member"));
        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RongIM.CreateGroupSettingListener listener = RongContext.getInstance().getmCreateGroupSettingListener();
                if (listener != null) listener.onCreateGroupRemoveMemberClick(getActivity(), mGroupNodes);
            }
        });
        root.addView(remove);
        Button create = new Button(inflater.getContext());
        create.setText(LanguageUtil.getText(getContext(), "create"));
        create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createGroup();
            }
        });
        root.addView(create);
        // the people picked before this screen opened (MessageFragment's "create group") are in HrmManager
        notifyDataFromHrm(null, true);
        return root;
    }

    /**
     * Any exception on the way to the id, such as a null config or contacts, gives null; callers
     * then treat the user as absent.
     */
    private String selfId() {
        try {
            return WeaverApplication.config.contacts.userId;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Shows the members: the user, then nodes, or (nodes null and fromHrm) the people picked in
     * HrmManager.
     */
    public void notifyDataFromHrm(Map<String, Node> nodes, boolean fromHrm) {
        // Clearing first makes each call replace the list rather than add to it.
        mGroupNodes.clear();
        String self = selfId();
        // Without a user id, the list holds only the picked people and createGroup has no one to
        // remove.
        if (self != null) {
            Node me = new Node();
            me.id = self;
            me.name = LanguageUtil.getText(getContext(), "me");
            mGroupNodes.put(self, me);
        }
        // Given nodes win over fromHrm. With nodes null and fromHrm false, the list is just the
        // user.
        Map<String, Node> picked = nodes != null ? nodes : (fromHrm ? HrmManager.getManager().getData() : null);
        if (picked != null) {
            for (Node node : picked.values()) {
                // Nodes that are null or have no id are skipped. A pick with the user's own id
                // replaces the "me" entry in its first position, because putting an existing key
                // keeps its place.
                if (node != null && node.id != null) mGroupNodes.put(node.id, node);
            }
        }
        // Before the view exists the map is still filled; only the display is skipped.
        if (mMembers == null) return;
        List<String> names = new ArrayList<>();
        for (Node node : mGroupNodes.values()) {
            // An empty name falls back to the id, so "me", "Ann" and an unnamed "u42" show as "me,
            // Ann, u42".
            names.add(TextUtils.isEmpty(node.name) ? node.id : node.name);
        }
        mMembers.setText(TextUtils.join(", ", names));
    }

    /** The group's icon: the uploaded picture's media id and the picture at path. */
    public void updateChatIcon(String mediaId, String path, int type) {
        // The media id is stored even when path is null, which leaves the picture as it was.
        mMediaId = mediaId;
        if (mIcon != null && path != null) {
            // BitmapFactory.decodeFile returns null for a file it cannot decode, and that clears
            // the picture.
            mIcon.setImageBitmap(BitmapFactory.decodeFile(path));
        }
    }

    public String getMediaId() {
        return mMediaId;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK reloads the list; a cancelled pick keeps the current list.
        if (resultCode == android.app.Activity.RESULT_OK) {
            notifyDataFromHrm(null, true);
        }
    }

    private void createGroup() {
        // A copy, so removing the user does not touch mGroupNodes.
        List<String> ids = new ArrayList<>(mGroupNodes.keySet());
        String self = selfId();
        if (self != null) ids.remove(self);
        // At least one member besides the user is needed; otherwise a toast shows and the screen
        // stays open.
        if (ids.isEmpty()) {
            ActivityUtil.shwoToastWithTextSize(LanguageUtil.getText(getContext(), "please_select_an_entry"));
            return;
        }
        String title = mTitle.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            // An empty title becomes the member names joined by "," with no space, the user's "me"
            // text included: "me,Ann".
            List<String> names = new ArrayList<>();
            for (Node node : mGroupNodes.values()) names.add(TextUtils.isEmpty(node.name) ? node.id : node.name);
            title = TextUtils.join(",", names);
        }
        RongIM.getInstance().createDiscussionChat(getActivity(), ids, title);
        // The picks are cleared after the chat is requested, so a later creation starts empty. The
        // activity is finished only while the fragment is still attached.
        HrmManager.getManager().clear();
        if (getActivity() != null) getActivity().finish();
    }
}
