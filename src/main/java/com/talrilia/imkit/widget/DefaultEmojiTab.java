package com.talrilia.imkit.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.talrilia.imkit.model.Emoji;
import com.talrilia.imkit.utils.AndroidEmoji;

import java.util.List;

/**
 * The board's own emoji (AndroidEmoji's faces): a tap puts the face into the edit box at the
 * cursor.
 */
public class DefaultEmojiTab implements IEmoticonTab {
    private final EditText mEdit;

    public DefaultEmojiTab(EditText edit) {
        mEdit = edit;
    }

    @Override
    public CharSequence obtainTabTitle(Context context) {
        return new String(Character.toChars(0x1F600));
    }

    @Override
    public View obtainTabPager(Context context) {
        final List<Emoji> emojis = AndroidEmoji.getEmojiList();
        GridView grid = new GridView(context);
        grid.setNumColumns(8);
        grid.setAdapter(new ArrayAdapter<Emoji>(context, 0, emojis) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
                view.setGravity(Gravity.CENTER);
                view.setTextSize(24);
                view.setText(new String(Character.toChars(getItem(position).getCode())));
                return view;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mEdit == null) return;
                String face = new String(Character.toChars(emojis.get(position).getCode()));
                int start = Math.max(mEdit.getSelectionStart(), 0);
                int end = Math.max(mEdit.getSelectionEnd(), 0);
                mEdit.getText().replace(Math.min(start, end), Math.max(start, end), face);
            }
        });
        return grid;
    }
}
