package com.talrilia.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * A fragment of the kit that shows what an address names, such as
 * "rong://weaver.fw.com/conversation/discussion?targetId=...". The address is kept in the
 * fragment's arguments, so it survives the fragment being made again; a fragment of a layout
 * that is given none shows the address its screen was opened with. initFragment is told it
 * once the view exists (again whenever setUri changes it).
 */
public abstract class UriFragment extends Fragment {
    public static final String RONG_URI = "RONG_URI";

    private Uri mUri;

    public void setUri(Uri uri) {
        mUri = uri;
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
            if (!isStateSaved()) setArguments(args);
        }
        args.putParcelable(RONG_URI, uri);
        if (getView() != null) {
            initFragment(uri);
        }
    }

    public Uri getUri() {
        if (mUri == null && getArguments() != null) {
            mUri = getArguments().getParcelable(RONG_URI);
        }
        if (mUri == null && getActivity() != null && getActivity().getIntent() != null) {
            // A fragment of a layout shows what its screen was opened with.
            mUri = getActivity().getIntent().getData();
        }
        return mUri;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Uri uri = getUri();
        if (uri != null) {
            initFragment(uri);
        }
    }

    /** Shows what uri names. */
    protected abstract void initFragment(Uri uri);
}
