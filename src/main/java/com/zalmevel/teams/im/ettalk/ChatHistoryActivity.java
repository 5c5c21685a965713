/*
 * Shows the message history of one chat: onCreate builds a ChatTarget from the launching Intent's
 * data URI and puts a ChatHistoryFragment in the layout, registered with this activity as its chat
 * target provider. onPageFlipped, from the host interface, sets the title from the page numbers,
 * and the search menu item opens search for the same target.
 */
package com.zalmevel.teams.im.ettalk;

import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zalmevel.teams.constant.ConversationType;
import com.zalmevel.teams.domain.ChatTarget;
import com.zalmevel.teams.imkit.TalriLia;
import com.zalmevel.teams.imkit.fragment.ChatHistoryFragment;
import com.zalmevel.teams.imkit.listener.IChatHistoryFragmentHost;
import com.zalmevel.teams.imkit.provider.ForwardChatTargetProvider;
import com.zalmevel.teams.imkit.provider.Provider;

import java.util.Collections;
import java.util.List;

public class ChatHistoryActivity extends ToolbarActivity
    implements IChatHistoryFragmentHost, ForwardChatTargetProvider {

  /**
   * Stays null when the Intent has no data or its type is not group, private or helper, and search
   * then receives null.
   */
  private ChatTarget chatTarget;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Uri intentdata = getIntent().getData();
    if (intentdata != null) {
      // A missing or non-numeric last path segment makes parseInt throw NumberFormatException, so
      // onCreate fails; the same holds for the type query parameter below.
      ConversationType type = ConversationType.fromValue(
          Integer.parseInt(intentdata.getLastPathSegment()));
      if (type == ConversationType.GROUP) {
        String groupid = intentdata.getQueryParameter("group");
        int grouptype = Integer.parseInt(intentdata.getQueryParameter("type"));
        chatTarget = ChatTarget.getGroupMsgTarget(grouptype, groupid);
      } else if (type == ConversationType.PRIVATE || type == ConversationType.HELPER) {
        String cid = intentdata.getQueryParameter("cid");
        String uid = intentdata.getQueryParameter("uid");
        chatTarget = ChatTarget.getSingleMsgTarget(cid, uid);
      }
    }

    FragmentManager fmanager = getSupportFragmentManager();
    ChatHistoryFragment fragment = ChatHistoryFragment.getInstance(25);
    // Registered before commit, so the provider is in place before the fragment's lifecycle
    // starts.
    fragment.registerChatTargetProvider(this);
    FragmentTransaction ftrans = fmanager.beginTransaction();
    ftrans.replace(R.id.fragment_layout, fragment);
    ftrans.commit();
  }

  @Override public void onPageFlipped(int page, int total) {
    // For page 2 of 10 the title reads 消息记录(2/10).
    setTitle(String.format("消息记录(%d/%d)", page, total));
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_search, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.menu_search) {
      TalriLia.startSearchChatHistory(this, chatTarget);
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Ignores the given target and always returns a one-element immutable list that holds a fixed
   * single-chat target.
   */
  @Override public void getForwardChatTarget(final ChatTarget target,
      final Provider<List<ChatTarget>> listProvider) {
    // 返回固定的单聊目标作为转发目标
    List<ChatTarget> targets = Collections.singletonList(ChatTarget.getSingleMsgTarget("874152850186305536", "4531323434040232161"));
    listProvider.onReturn(targets);
  }
}
