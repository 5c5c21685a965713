/*
 * Lists one folder at a time: show fills files and the adapter in the same order, so a row's
 * position is its index in files. chosen holds the paths of marked files across every folder
 * visited; because ListView checks rows by position, each move to another folder clears the checks
 * and sets them again from chosen. Folders open on tap, and back climbs to the parent until the
 * start folder, where back leaves the screen.
 */
package com.talrilia.imkit.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import weaver.fw.com.util.LanguageUtil;

/**
 * Picks files from the device's storage, going into folders and back up. With "singleMode" the
 * first file tapped is the answer (RESULT_OK, its address as the data); otherwise taps mark
 * files (up to "maxCount" when that is above 0) and the send button answers with their paths as
 * "file_paths". "rootPath" names the folder to start in.
 */
public class FileChooserActivity extends AppCompatActivity {
    private final List<File> files = new ArrayList<>();
    private final ArrayList<String> chosen = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView pathView;
    private ListView listView;
    private File root;
    private File current;
    private boolean singleMode;
    private int maxCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        singleMode = getIntent().getBooleanExtra("singleMode", false);
        maxCount = getIntent().getIntExtra("maxCount", 0);
        String rootPath = getIntent().getStringExtra("rootPath");
        // Without "rootPath" the listing starts at the external storage directory, which is also
        // where back stops climbing.
        root = rootPath != null ? new File(rootPath) : Environment.getExternalStorageDirectory();

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        pathView = new TextView(this);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        pathView.setPadding(padding, padding, padding, padding);
        layout.addView(pathView);
        ListView list = new ListView(this);
        listView = list;
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, new ArrayList<String>());
        list.setAdapter(adapter);
        // Single mode turns off checking, since a tap ends the screen at once.
        list.setChoiceMode(singleMode ? ListView.CHOICE_MODE_NONE : ListView.CHOICE_MODE_MULTIPLE);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onFileClick((ListView) parent, position);
            }
        });
        layout.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        if (!singleMode) {
            Button send = new Button(this);
            send.setText(LanguageUtil.getText(this, "send"));
            send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent data = new Intent();
                    // The send button answers RESULT_OK even with nothing marked, giving an empty
                    // list.
                    data.putStringArrayListExtra("file_paths", chosen);
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }
            });
            layout.addView(send);
        }
        setContentView(layout);
        show(root);
    }

    private void show(File dir) {
        current = dir;
        pathView.setText(dir.getPath());
        files.clear();
        // listFiles gives null for a folder that cannot be read, which leaves the list empty.
        File[] list = dir.listFiles();
        if (list != null) {
            // Folders come before files, then names in case-insensitive order; hidden entries are
            // dropped after sorting.
            Arrays.sort(list, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    if (a.isDirectory() != b.isDirectory()) return a.isDirectory() ? -1 : 1;
                    return a.getName().compareToIgnoreCase(b.getName());
                }
            });
            for (File f : list) {
                if (!f.isHidden()) files.add(f);
            }
        }
        adapter.clear();
        for (File f : files) {
            // A trailing "/" marks folders in the list.
            adapter.add(f.isDirectory() ? f.getName() + "/" : f.getName());
        }
    }

    private void onFileClick(ListView list, int position) {
        File file = files.get(position);
        if (file.isDirectory()) {
            list.clearChoices();
            show(file);
            // Rows of the new folder whose paths were marked earlier are checked again.
            for (int i = 0; i < files.size(); i++) {
                list.setItemChecked(i, chosen.contains(files.get(i).getPath()));
            }
            return;
        }
        if (singleMode) {
            Intent data = new Intent();
            data.setData(Uri.fromFile(file));
            setResult(Activity.RESULT_OK, data);
            finish();
            return;
        }
        if (chosen.contains(file.getPath())) {
            chosen.remove(file.getPath());
        } else if (maxCount <= 0 || chosen.size() < maxCount) {
            chosen.add(file.getPath());
        }
        // The ListView has already flipped the row's check on the tap, so it is set back to match
        // chosen; a refused fourth file shows unchecked.
        list.setItemChecked(position, chosen.contains(file.getPath()));
    }

    @Override
    public void onBackPressed() {
        // current equal to root, or a folder with no parent, ends the screen the usual way instead
        // of climbing.
        if (current != null && !current.equals(root) && current.getParentFile() != null) {
            listView.clearChoices();
            show(current.getParentFile());
            for (int i = 0; i < files.size(); i++) {
                listView.setItemChecked(i, chosen.contains(files.get(i).getPath()));
            }
        } else {
            super.onBackPressed();
        }
    }
}
