/*
 * Lists every emoji from AndroidEmoji in a grid. Each cell is a plain text item whose text is
 * rebuilt from the emoji's code point. The tapped emoji's resource and code are returned to the
 * caller, and the screen closes.
 */
package weaver.fw.com;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.example.base.PBaseActivity;
import com.talrilia.imkit.model.Emoji;
import com.talrilia.imkit.utils.AndroidEmoji;

import java.util.List;

import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * 选择工作状态的表情：点击一个表情后以结果码102返回（emoji：图片资源，emojicode：表情编码）
 */
public class EmojiListActivity extends PBaseActivity {
    /**
     * Callers compare the result code with this value rather than with RESULT_OK before reading
     * the extras.
     */
    public static final int RESULT_EMOJI = 102;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emoji_list);
        ((TextView) findViewById(R.id.emoji_list_title)).setText(LanguageUtil.getText(this, "select_emoji"));
        final List<Emoji> emojis = AndroidEmoji.getEmojiList();
        GridView grid = (GridView) findViewById(R.id.emoji_list_grid);
        grid.setAdapter(new ArrayAdapter<Emoji>(this, android.R.layout.simple_list_item_1, emojis) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The stock item layout is a single TextView, so the superclass view is cast and
                // its toString text replaced.
                TextView view = (TextView) super.getView(position, convertView, parent);
                // Character.toChars gives a surrogate pair for code points above 0xFFFF, e.g.
                // 0x1F600 becomes two chars, so such codes still form a valid string.
                view.setText(new String(Character.toChars(getItem(position).getCode())));
                view.setGravity(Gravity.CENTER);
                return view;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // emojis is the same list the adapter holds, so the position indexes it directly.
                Emoji emoji = emojis.get(position);
                Intent data = new Intent();
                data.putExtra("emoji", emoji.getRes());
                data.putExtra("emojicode", emoji.getCode());
                setResult(RESULT_EMOJI, data);
                finish();
            }
        });
    }
}
