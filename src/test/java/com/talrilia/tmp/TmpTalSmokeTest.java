package com.talrilia.tmp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.talrilia.imkit.RongIM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TmpTalSmokeTest {
    @Test
    public void all() throws Exception {
        RongIM.init(RuntimeEnvironment.getApplication(), "smoke");
        weaver.fw.com.WeaverApplication.application.setServerAddress("http://127.0.0.1:9/emp");
        String[] names = "imkit.activity.AnnotationWithZoneActivity,imkit.activity.CollectVoiceDetailActivity,imkit.activity.ConversationSetFileActivity,imkit.activity.ConversationSetPictureActivity,imkit.activity.ConversationSetSearchActivity,imkit.activity.CreateDiscussionPluginActivity,imkit.activity.DiscussionFlagActivity,imkit.activity.FileDownLoadActivity,imkit.activity.IappPdfActivity,imkit.activity.MessageSearchActivity,imkit.activity.MessageSearchAttributeActivity,imkit.activity.MessageSearchDetailActivity,imkit.activity.MessageSearchMoreActivity,imkit.activity.MessageSearchResultActivity,imkit.activity.MoreReadDetailActivity,imkit.activity.MoreVoice2TextActivity,imkit.activity.MsgReadDetailActivity,imkit.activity.ResendListActivity,imkit.activity.SelectPictureActivity,imkit.activity.SelectPictureBucketActivity,imkit.activity.VoiceToTextActivity,imkit.activity.WeaverLocationActivity,voice.VideoChatViewActivity,voice.VoiceChatViewActivity".split(",");
        for (String n : names) {
            try {
                Class<? extends Activity> c = Class.forName("com.talrilia." + n).asSubclass(Activity.class);
                Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
                i.putExtra("server", "http://127.0.0.1:9/emp");
                i.putExtra("targetId", "bob");
                Activity a = Robolectric.buildActivity(c, i).setup().get();
                for (int k = 0; k < 10; k++) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idle(); }
                System.out.println("SMOKE OK " + n + (a.isFinishing() ? " (finishing)" : ""));
            } catch (Throwable t) {
                Throwable r = t; while (r.getCause() != null) r = r.getCause();
                StackTraceElement at = null;
                for (StackTraceElement e : r.getStackTrace()) if (e.getClassName().startsWith("com.talrilia") || e.getClassName().startsWith("weaver") || e.getClassName().startsWith("com.zalmevel")) { at = e; break; }
                System.out.println("SMOKE FAIL " + n + " " + r + " at " + at);
            }
        }
    }
}
