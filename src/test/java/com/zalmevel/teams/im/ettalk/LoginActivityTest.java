package com.zalmevel.teams.im.ettalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.zalmevel.teams.im.ettalk.model.ServerEnum;
import com.zalmevel.teams.im.ettalk.network.RetrofitHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        assertEquals(ServerEnum.formal.host, RetrofitHelper.getHost());
    }
}
