package com.dalvavex.szt.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.dalvavex.szt.struct.PersonTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import weaver.fw.com.R;

@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest
{
    @Test
    public void aFailedLivenessCheckShowsTheFailureWithoutAskingTheServer()
    {
        // The intent AuthActivity builds when the check has failed.
        PersonTask person = new PersonTask();
        person.setStrPersonName("张三");
        person.setStrPersonId("110101199001011234");
        person.setbBodySuccess(false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class);
        intent.putExtra("person", person);
        intent.putExtra("certtype", "个人移动证书_ALDEREL");
        ResultActivity activity = Robolectric.buildActivity(ResultActivity.class, intent).setup().get();

        assertEquals("认证失败", ((TextView) activity.findViewById(R.id.auth_result)).getText().toString());
        TextView description = activity.findViewById(R.id.auth_result_description);
        assertEquals("活体检测未通过", description.getText().toString());
    }
}
