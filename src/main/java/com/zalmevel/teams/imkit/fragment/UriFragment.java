package com.zalmevel.teams.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

/**
 * A fragment set up from the Uri that opened its screen (the activity intent's data), once its
 * views exist.
 */
public abstract class UriFragment extends BaseFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentActivity activity = getActivity();
        Uri uri = activity == null ? null : activity.getIntent().getData();
        initFragment(uri);
    }

    protected abstract void initFragment(Uri uri);
}
