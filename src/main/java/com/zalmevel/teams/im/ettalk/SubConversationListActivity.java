/*
 * Displays the sub-conversation list layout; the activity only inflates it and adds no behavior of
 * its own.
 */
package com.zalmevel.teams.im.ettalk;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class SubConversationListActivity extends AppCompatActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_conversation_list);
    }
}
