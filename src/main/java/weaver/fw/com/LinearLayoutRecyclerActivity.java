/*
 * Builds a list of themes from the tenant list stored under "ChangeThemeTenantList", by joining
 * every tenant's theme maps into one list. It highlights the entry whose "id" equals the current
 * theme id that SPUtil returns. Tapping an entry writes that id to shared preferences, shows a
 * toast and closes the screen. The adapter reads the two fields filled in onCreate, so onCreate
 * must fill them before the adapter is set.
 */
package weaver.fw.com;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevel.platform.util.SPUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import weaver.fw.com.bean.Menu;
import weaver.fw.com.bean.TenantBean;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.util.ObjectToFile;
import weaver.fw.com.weaverlibrary.R;

/**
 * Switches the theme: the themes the companies offer (the kept ChangeThemeTenantList) in a list,
 * the current one marked; choosing one keeps its id as the current theme (SPUtil) and closes.
 */
public class LinearLayoutRecyclerActivity extends BaseActivity {
    /**
     * Holds the theme maps of all tenants, in tenant order and then in each tenant's own order,
     * each with at least "id" and optionally "name".
     */
    private final List<HashMap<String, String>> themes = new ArrayList<HashMap<String, String>>();
    /**
     * Read once in onCreate, so a theme chosen here is not reflected in the list, which closes
     * anyway.
     */
    private String currentId;

    public static void enter(Context context, Menu menu) {
        Intent intent = new Intent(context, LinearLayoutRecyclerActivity.class);
        intent.putExtra("menu", menu);
        context.startActivity(intent);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_linear_layout_recycler);
        ((TextView) findViewById(R.id.tv_title)).setText(LanguageUtil.getText(this, "switching_theme"));
        try {
            // A stored object that is not a List leaves the list empty, and the "no_theme" text is
            // shown instead.
            Object list = ObjectToFile.readObject(this, "ChangeThemeTenantList", "");
            if (list instanceof List) {
                for (TenantBean tenant : (List<TenantBean>) list) {
                    // Null tenants and tenants without a theme list are skipped, not failed on.
                    if (tenant != null && tenant.mThemeList != null) {
                        themes.addAll(tenant.mThemeList);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        currentId = SPUtil.getInstance(this).getCurrentThemeID();
        TextView empty = (TextView) findViewById(R.id.tv_theme_empty);
        empty.setText(LanguageUtil.getText(this, "no_theme"));
        // The empty text and the list are not toggled against each other; the text is just shown
        // only when nothing was read.
        empty.setVisibility(themes.isEmpty() ? View.VISIBLE : View.GONE);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_theme);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new ThemeAdapter());
    }

    private void choose(HashMap<String, String> theme) {
        String id = theme.get("id");
        // A theme without an id stores "" instead of null; commit writes synchronously, so the
        // value is saved before the toast and finish.
        getSharedPreferences("platform_settings", MODE_PRIVATE).edit().putString("current_theme_id", id == null ? "" : id).commit();
        DisplayToast(LanguageUtil.getText(this, "change_theme_success"));
        finish();
    }

    private class ThemeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Rows are plain TextViews built in code, with no layout file; padding and size are
            // raw values (32 px and 16 sp).
            TextView textView = new TextView(parent.getContext());
            textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            textView.setPadding(32, 32, 32, 32);
            textView.setTextSize(16);
            return new RecyclerView.ViewHolder(textView) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            final HashMap<String, String> theme = themes.get(position);
            TextView textView = (TextView) holder.itemView;
            String name = theme.get("name");
            // An empty or missing name falls back to the id; if both are missing, String.valueOf
            // shows the text "null".
            textView.setText(TextUtils.isEmpty(name) ? String.valueOf(theme.get("id")) : name);
            // With no current id, no row is highlighted; otherwise only rows whose id matches
            // exactly turn blue (#0666FF), and the rest stay black.
            boolean current = currentId != null && currentId.equals(theme.get("id"));
            textView.setTextColor(current ? Color.parseColor("#0666FF") : Color.BLACK);
            // The listener captures this row's map, so a tap chooses the theme bound at that
            // moment.
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    choose(theme);
                }
            });
        }

        @Override
        public int getItemCount() {
            return themes.size();
        }
    }
}
