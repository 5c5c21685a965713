/*
 * Shows which other device type is logged in to the account and lets the user sign that client
 * out. initFragment reads the numeric device type from the Uri, turns it into display text with
 * IMUtils, and fills the info label and the button. Pressing the button opens a confirmation
 * dialog whose positive action calls kickPc. kickPc asks TalriLiaClient to sign out that device
 * type, then broadcasts success and closes the activity. The close button just finishes the
 * activity with a fade.
 */
package com.zalmevel.teams.imkit.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.flyco.roundview.RoundTextView;
import com.zalmevel.teams.imkit.R;
import com.zalmevel.teams.imkit.utils.ThemeUtils;
import com.zalmevel.teams.imlib.TalriLiaClient;
import com.zalmevel.teams.imlib.callback.Callback;
import com.zalmevel.teams.imlib.common.IMUtils;
import com.zalmevel.teams.imlib.module.ErrorMsg;
import com.zalmevel.teams.utils.ResourcesUtils;

public class OtherLoginClientFragment extends UriFragment {

    private TextView tvOtherLoginClientInfo;
    private RoundTextView tvKickOtherLoginClient;
    /**
     * Set by initFragment and later sent to kickOfflineByType; it stays 0 if initFragment never
     * receives a Uri.
     */
    private int deviceType;
    /**
     * Starts empty, so a dialog shown before initFragment runs has no device text in its title.
     */
    private String typeTxt = "";

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.et_fragment_other_login_client, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        this.tvOtherLoginClientInfo = view.findViewById(R.id.et_tv_other_login_info);
        this.tvKickOtherLoginClient = view.findViewById(R.id.et_tv_kick_other_login_client);
        // Tints the button's background with the theme's primary color through the RoundTextView
        // delegate.
        this.tvKickOtherLoginClient.getDelegate().setBackgroundColor(ThemeUtils.getPrimaryColor(mContext));

        this.tvKickOtherLoginClient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showKickConfirmDialog();
            }
        });

        view.findViewById(R.id.et_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
                // Must follow finish so the fade animations replace the default exit transition.
                getActivity().overridePendingTransition(R.anim.et_animation_alpha_in, R.anim.et_animation_alpha_out);
            }
        });
        // The base call comes after the views are looked up and the listeners are set, so anything
        // it triggers can already use them.
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void initFragment(Uri uri) {
        if (uri != null) {
            // Integer.valueOf throws NumberFormatException if "type" is missing or not a number.
            deviceType = Integer.valueOf(uri.getQueryParameter("type"));
            typeTxt = IMUtils.getDeviceTypeTxt(deviceType);
            tvOtherLoginClientInfo.setText(typeTxt + ResourcesUtils.getString(R.string.et_logged_in_client));
            // The button text is built from three parts: the exit string, the device text and the
            // login-client string.
            tvKickOtherLoginClient.setText(ResourcesUtils.getString(R.string.et_exit) + typeTxt + ResourcesUtils.getString(R.string.et_login_client));
        }
    }

    private void showKickConfirmDialog() {
        new MaterialDialog.Builder(mContext)
                .title(ResourcesUtils.getString(R.string.et_exit_confirm) + typeTxt + ResourcesUtils.getString(R.string.et_login_client) + "?")
                .positiveText(R.string.et_exit)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        kickPc();
                    }
                })
                .negativeText(R.string.et_cancel)
                .show();
    }

    private void kickPc() {
        compositeCallbackWrapper.add(TalriLiaClient.getInstance().kickOfflineByType(deviceType, new Callback() {
            @Override
            public void onSuccess() {
                // The broadcast is sent before finishing, so listeners learn of the sign-out even
                // though this screen closes; on error the screen stays open and shows the message.
                Intent intent = new Intent("com.zalmevel.teams.ACTION_KICK_PC_SUCCESS");
                mContext.sendBroadcast(intent);
                getActivity().finish();
            }

            @Override
            public void onError(ErrorMsg error) {
                showMessage(error.getErrorMsg());
            }
        }));
    }

}
