/*
 * Hosts SingleChatInfoFragment and handles its callbacks. A tap on the base info shows the user's
 * name, adding a chat target opens PickUserActivity, and a newly created group opens its
 * conversation. The fragment's provider callback is held in a field from the picker launch until
 * onActivityResult hands it the picked users once and clears it.
 */
package com.zalmevel.teams.im.ettalk;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.zalmevel.teams.domain.ChatTarget;
import com.zalmevel.teams.domain.GroupInfo;
import com.zalmevel.teams.domain.UserInfo;
import com.zalmevel.teams.imkit.TalriLia;
import com.zalmevel.teams.imkit.fragment.SingleChatInfoFragment;
import com.zalmevel.teams.imkit.listener.SingleChatInfoBehaviorListener;
import com.zalmevel.teams.imkit.provider.Provider;
import com.zalmevel.teams.imlib.module.User;

import java.util.ArrayList;
import java.util.List;

public class SingleChatInfoActivity extends ToolbarActivity implements SingleChatInfoBehaviorListener
{

    public static final int REQUEST_CODE_SELECT_GROUP_CHAT_TARGET = 0x01;

    /**
     * Set when the picker opens and answered in onActivityResult. It is cleared after one use, so
     * a later result with no pending request is ignored.
     */
    private Provider<List<? extends User>> tempProviderCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        SingleChatInfoFragment fragment = new SingleChatInfoFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_layout, fragment)
                .commit();
        setTitle(R.string.et_chat_history);

        // The fragment reports taps and group creation back through this registration.
        fragment.registerBehaviorListener(this);


    }

    @Override
    public void onBaseInfoClick(UserInfo userInfo)
    {
        Toast.makeText(this, "user name: " + userInfo.getName(), Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onAddChatTargetClick(View v, final Provider<List<? extends User>> providerCallback)
    {
        // Uses the no-group launch, so the picker returns EXTRA_USER_LIST, on select-all too.
        PickUserActivity.launch(this, REQUEST_CODE_SELECT_GROUP_CHAT_TARGET);

        this.tempProviderCallback = providerCallback;
    }

    @Override
    public void onGroupCreateSuccess(GroupInfo groupInfo)
    {

        TalriLia.startConversation(this, ChatTarget.getGroupMsgTarget(groupInfo.groupId));


    }

    @Override
    public void onViewCreated()
    {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty result returns early and leaves the pending callback set; the next
        // launch overwrites it.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }

        ArrayList<UserInfo> list = null;
        switch (requestCode) {
            case REQUEST_CODE_SELECT_GROUP_CHAT_TARGET:
                // If the extra can't be read, list stays null and the callback receives null.
                try {
                    list = data.getParcelableArrayListExtra(PickUserActivity.EXTRA_USER_LIST);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (this.tempProviderCallback != null) {
                    tempProviderCallback.onReturn(list);
                    this.tempProviderCallback = null;
                }
                break;
        }
    }
}
