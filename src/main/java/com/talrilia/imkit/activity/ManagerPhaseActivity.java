package com.talrilia.imkit.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmevel.platform.bean.Phase;
import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.zalmevel.platform.OkHttp.OkHttpHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import weaver.fw.com.BaseActivity;
import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.util.LanguageUtil;

/**
 * The user's ready-made phrases of the message input: a tap edits one, a long press deletes it,
 * "add" writes a new one. The phrases are kept on the program's server (readPhases, savePhases);
 * the screen answers RESULT_OK when they changed, so the input reloads them.
 */
public class ManagerPhaseActivity extends BaseActivity {
    private static final int REQUEST_EDIT = 1;

    private final List<Phase> mPhases = new ArrayList<>();
    private ArrayAdapter<Phase> mAdapter;
    private TextView mEmpty;

    /** The user's phrases as the program's server keeps them (none when it can't be reached). */
    public static List<Phase> readPhases(Context context) {
        return MessageUtils.getPhaseData(context);
    }

    /** Stores phrases as the user's phrases on the program's server; false when it refuses or can't be reached. */
    public static boolean savePhases(Context context, List<Phase> phases) {
        try {
            JSONArray array = new JSONArray();
            for (Phase phase : phases) {
                array.put(new JSONObject().put("name", phase.getName()).put("value", phase.getValue()));
            }
            JSONObject result = OkHttpHelper.getInstance(context).postJsonObjectAndGetJson(
                    MessageUtils.getAppServer() + "/api/msg/phrase/save", new JSONObject().put("list", array));
            return result != null && "0".equals(MessageUtils.getDataFromJson(result, "errcode"));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(LanguageUtil.getText(this, "manager_phase"));
        root.addView(title);
        Button add = new Button(this);
        add.setText(LanguageUtil.getText(this, "add_phase"));
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(ManagerPhaseActivity.this, AddOrEditPhaseActivity.class), REQUEST_EDIT);
            }
        });
        root.addView(add);
        mEmpty = new TextView(this);
        mEmpty.setText(LanguageUtil.getText(this, "no_phase"));
        root.addView(mEmpty);
        ListView list = new ListView(this);
        mAdapter = new ArrayAdapter<Phase>(this, android.R.layout.simple_list_item_1, mPhases) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setText(getItem(position).getValue());
                return view;
            }
        };
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ManagerPhaseActivity.this, AddOrEditPhaseActivity.class);
                intent.putExtra(AddOrEditPhaseActivity.EXTRA_INDEX, position);
                startActivityForResult(intent, REQUEST_EDIT);
            }
        });
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                final List<Phase> left = new ArrayList<>(mPhases);
                left.remove(position);
                EMobileTask.doAsync(ManagerPhaseActivity.this, null, null, new Callable<Boolean>() {
                    @Override
                    public Boolean call() {
                        return savePhases(ManagerPhaseActivity.this, left);
                    }
                }, new Callback<Boolean>() {
                    @Override
                    public void onCallback(Boolean saved) {
                        if (saved) {
                            mPhases.clear();
                            mPhases.addAll(left);
                            show();
                            setResult(RESULT_OK);
                        } else {
                            DisplayToast(LanguageUtil.getText(ManagerPhaseActivity.this, "operation_failed"));
                        }
                    }
                });
                return true;
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        load();
    }

    private void load() {
        EMobileTask.doAsync(this, null, null, new Callable<List<Phase>>() {
            @Override
            public List<Phase> call() {
                return readPhases(ManagerPhaseActivity.this);
            }
        }, new Callback<List<Phase>>() {
            @Override
            public void onCallback(List<Phase> phases) {
                mPhases.clear();
                if (phases != null) mPhases.addAll(phases);
                show();
            }
        });
    }

    private void show() {
        mEmpty.setVisibility(mPhases.isEmpty() ? View.VISIBLE : View.GONE);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_EDIT && resultCode == RESULT_OK) {
            load();
            setResult(RESULT_OK);
        }
    }
}
