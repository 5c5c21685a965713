/*
 * Lists the five history choices as a single-choice list, checks the one passed in, and returns
 * the tapped one to the caller. COUNTS is the one table that both the labels and the returned
 * values come from, so a row's position maps straight to its value.
 */
package com.talrilia.imkit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import weaver.fw.com.util.LanguageUtil;

/**
 * Picks how many of a group's earlier messages a new member sees: all ("-1") or the last 10, 20,
 * 50 or 100. The current choice ("seeHistory_count") is checked; picking one ends the page with
 * result 111 and the choice as "select_count".
 */
public class SetSeeHistoryCountActivity extends AppCompatActivity {
    public static final int RESULT_COUNT_SELECTED = 111;
    /**
     * Position i of the list returns COUNTS[i], and only index 0 gets a translated label, so "-1"
     * must stay first.
     */
    static final String[] COUNTS = {"-1", "10", "20", "50", "100"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] labels = new String[COUNTS.length];
        labels[0] = LanguageUtil.getText(this, "group_see_history_all");
        for (int i = 1; i < COUNTS.length; i++) {
            labels[i] = COUNTS[i];
        }
        ListView list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, labels));
        // A current value that is absent or matches none of COUNTS leaves no row checked.
        String current = getIntent().getStringExtra("seeHistory_count");
        for (int i = 0; i < COUNTS.length; i++) {
            if (COUNTS[i].equals(current)) list.setItemChecked(i, true);
        }
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                // For example, tapping the fourth row returns "50".
                data.putExtra("select_count", COUNTS[position]);
                setResult(RESULT_COUNT_SELECTED, data);
                finish();
            }
        });
        setContentView(list);
    }
}
