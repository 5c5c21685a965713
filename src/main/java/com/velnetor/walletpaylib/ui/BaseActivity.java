package com.velnetor.walletpaylib.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the wallet screens: lays out getLayoutId(), then finds the views, sets the listeners
 * and fills the data, in that order. The user's wallet token comes in the intent ("userToken").
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    protected Activity context;
    protected String userToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        userToken = getIntent().getStringExtra("userToken");
        setContentView(getLayoutId());
        initView();
        initListener();
        initData(savedInstanceState);
    }

    public abstract int getLayoutId();

    public abstract void initView();

    public void initListener() {
    }

    protected abstract void initData(Bundle savedInstanceState);

    @Override
    public void onClick(View view) {
    }
}
