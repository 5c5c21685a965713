package com.zalmevel.platform.fragment;

import android.os.Bundle;
import android.view.View;

/**
 * A page of the main screen's pager. When the page is shown (its view exists and the pager makes
 * it visible) it loads its data the first time (firstLoadData) and is told on every show
 * (onViwePagerFragmentResume, with true on the first).
 */
public class BaseViewPagerFragment extends BaseFragment {

    private boolean viewCreated;
    private boolean loaded;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
        if (getUserVisibleHint()) {
            onPageShown();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewCreated = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && viewCreated) {
            onPageShown();
        }
    }

    private void onPageShown() {
        boolean first = !loaded;
        if (first) {
            loaded = true;
            firstLoadData();
        }
        onViwePagerFragmentResume(first);
    }

    /** Loads the page's data; called the first time the page is shown. */
    public void firstLoadData() {
    }

    /**
     * The page is shown.
     *
     * @param firstVisible true the first time, false when it is shown again
     */
    public void onViwePagerFragmentResume(boolean firstVisible) {
    }

    /** Address of the web page this page shows now; "" when it shows none. */
    public String getCurrentUrl() {
        return "";
    }
}
