/*
 * Builds LoginActivity without the demo application, since the class has no @Config. The first
 * test builds it from a new-task intent and checks the form and the api host. The second grants
 * phone-state and storage permissions and switches the password to visible. It then points the api
 * at a port with no listener, clicks login and polls the main looper until a toast appears.
 */
package com.zalmevel.teams.im.ettalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.zalmevel.teams.im.ettalk.model.ServerEnum;
import com.zalmevel.teams.im.ettalk.network.RetrofitHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/**
 * The demo's login opened inside the Weaver app, as its settings screen opens it (a new task,
 * without the demo's own application): the login form shows and the api points at the chosen
 * server.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void opensFromTheWeaverSettings() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();

        assertTrue(activity.findViewById(R.id.account) instanceof EditText);
        assertEquals("", ((EditText) activity.findViewById(R.id.password)).getText().toString());
        // RetrofitHelper's host is static state; just after setup it must equal the host of
        // ServerEnum.formal.
        assertEquals(ServerEnum.formal.host, RetrofitHelper.getHost());
    }

    @Test
    public void shownPasswordStaysATextFieldAndAnUnreachableServerIsTold() throws Exception {
        // Granted before the activity is built, so both permissions already hold while it starts
        // and while login runs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText password = activity.findViewById(R.id.password);
        ((CheckBox) activity.findViewById(R.id.checkbox_show_pwd)).setChecked(true);
        // Showing the password must set plain text with the visible-password variation, so the
        // field stays a single text input with its contents shown.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());

        // nothing listens on the discard port
        RetrofitHelper.setHOST("http://localhost:9/");
        ((EditText) activity.findViewById(R.id.account)).setText("alice");
        password.setText("alice123");
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, "登录", View.FIND_VIEWS_WITH_TEXT);
        // More than one view can hold the login text; the last one found in the tree is clicked.
        found.get(found.size() - 1).performClick();
        // The login answer comes back from another thread, so the loop sleeps 100 ms and drains
        // the main looper at most 100 times, about ten seconds, stopping as soon as any toast
        // exists. The failure text is then required.
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("登陆失败", ShadowToast.getTextOfLatestToast());
    }
}
