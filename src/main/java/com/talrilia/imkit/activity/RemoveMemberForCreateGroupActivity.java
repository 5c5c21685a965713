package com.talrilia.imkit.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.talrilia.imkit.utils.HrmManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.rong.imlib.model.Node;
import weaver.fw.com.util.LanguageUtil;

/**
 * Lists the people picked for a new group (the pick held by HrmManager) so that some can be
 * taken off: a tapped person is unchecked; done takes the unchecked ones off the pick and ends
 * the page with RESULT_OK. People who may not be taken off (forbidCancle) stay checked.
 */
public class RemoveMemberForCreateGroupActivity extends AppCompatActivity {
    private final List<Node> members = new ArrayList<>();
    private final List<String> keys = new ArrayList<>();
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> names = new ArrayList<>();
        for (Map.Entry<String, Node> entry : HrmManager.getManager().getData().entrySet()) {
            keys.add(entry.getKey());
            members.add(entry.getValue());
            names.add(entry.getValue().name == null ? entry.getKey() : entry.getValue().name);
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        for (int i = 0; i < members.size(); i++) {
            list.setItemChecked(i, true);
        }
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (members.get(position).forbidCancle) {
                    list.setItemChecked(position, true);
                }
            }
        });
        layout.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button done = new Button(this);
        done.setText(LanguageUtil.getText(this, "rc_dialog_ok"));
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < members.size(); i++) {
                    if (!list.isItemChecked(i)) {
                        HrmManager.getManager().remove(keys.get(i));
                    }
                }
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
        layout.addView(done);
        setContentView(layout);
    }
}
