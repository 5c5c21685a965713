/*
 * Opens a screen titled 所有群组 that shows a ChatGroupFragment created with newInstance(true) in
 * fragment_layout; launch starts it from a given Context with a plain Intent.
 */
package com.zalmevel.teams.im.ettalk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zalmevel.teams.imkit.fragment.ChatGroupFragment;

public class ChatGroupActivity extends ToolbarActivity {

  public static void launch(Context context) {
    context.startActivity(new Intent(context, ChatGroupActivity.class));
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    toolbar.setTitle("所有群组");

    getSupportFragmentManager().beginTransaction()
        .replace(R.id.fragment_layout, ChatGroupFragment.newInstance(true))
        .commit();
  }
}
