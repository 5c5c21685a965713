/*
 * Lists a fixed set of test screens as title/activity pairs in a RecyclerView, and starts the
 * matching activity when a title is tapped. The list field is both the adapter's data and the
 * lookup used on click, so positions always match. The toolbar's up arrow goes back.
 */
package com.zalmevel.teams.im.ettalk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.android.material.appbar.AppBarLayout;

import java.util.Arrays;
import java.util.List;

public class NavigationActivity extends AppCompatActivity implements BaseQuickAdapter.OnItemChildClickListener{

    public static void launch(Context context) {
        context.startActivity(new Intent(context, NavigationActivity.class));
    }
    protected Toolbar toolbar;
    protected AppBarLayout barLayout;
    private RecyclerView navigationList;
    /**
     * Arrays.asList gives a fixed-size list. The order here is both the display order and the
     * index used in onItemChildClick.
     */
    private List<NavigationItem> navigationItemList = Arrays.asList(
            new NavigationItem("群组列表", ChatGroupActivity.class),
            new NavigationItem("测试IMEI", DeviceActivity.class),
            new NavigationItem("测试WebView", WebViewActivity.class)
    );

    /**
     * Built as a field initializer over the same list, so it exists before onCreate attaches it.
     */
    private NavigationAdapter mAdapter = new NavigationAdapter(navigationItemList);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);
        barLayout = findViewById(R.id.bar_layout);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setDisplayShowTitleEnabled(false);
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        // Tints the up-arrow icon white. The icon is present because home-as-up was enabled just
        // above.
        toolbar.getNavigationIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        toolbar.setTitle("功能导航");

        navigationList = findViewById(R.id.navigation_list);
        navigationList.setLayoutManager(new LinearLayoutManager(this));
        navigationList.setAdapter(mAdapter);
        // Child clicks fire only for views registered through addOnClickListener in convert, which
        // here is the title text.
        mAdapter.setOnItemChildClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves like the back button, and super still handles the item.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // The position comes from the adapter, which shares navigationItemList, so it indexes the
        // right entry.
        NavigationItem item = navigationItemList.get(position);

        startActivity(new Intent(this, item.clazz));
    }

    private static class NavigationItem {
        String title;
        Class clazz;

        NavigationItem(String title, Class clazz) {
            this.title = title;
            this.clazz = clazz;
        }
    }

    private static class NavigationAdapter extends BaseQuickAdapter<NavigationItem, BaseViewHolder> {

        NavigationAdapter(List<NavigationItem> navigationItemList) {
            super(R.layout.list_item_navigation, navigationItemList);
        }

        @Override
        protected void convert(BaseViewHolder helper, NavigationItem item) {
            // Binds the title text and registers that same view for the child-click callback.
            helper.setText(R.id.tv_title, item.title)
            .addOnClickListener(R.id.tv_title);
        }
    }
}
