/*
 * Test screen for avatar rendering and notifications. Each random handler submits work to the
 * client's executor and picks one system, group or user entry from fixed arrays. It builds that
 * entry's avatar bitmap off the UI thread, posts a notification using it as the large icon, and
 * shows it in the image view on the UI thread. The capture button's callbacks are all empty.
 */
package com.zalmevel.teams.im.ettalk;

import android.app.Notification;
import android.app.NotificationManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.zalmevel.teams.imkit.utils.AvatarDisplay;
import com.zalmevel.teams.imkit.widget.CaptureAnimateButton;
import com.zalmevel.teams.imkit.widget.FrescoView;
import com.zalmevel.teams.imlib.TalriLiaClient;
import com.zalmevel.teams.imlib.module.User;
import com.zalmevel.teams.utils.PositiveRandom;

public class TestWidgetActivity extends AppCompatActivity implements CaptureAnimateButton.CaptureListener {

    /**
     * System group ids passed to getSystemGroupAvatarBitmap; randomSys picks one by index.
     */
    private long[] sysIds = new long[]{110L,
            101L,
            103L,
            108L,
            107L};

    /**
     * Every User shares the same first argument and has a distinct second one; randomUser picks
     * one by index.
     */
    private User[] users = {
            new User("874152850186305536", "6998772918973396336"),
            new User("874152850186305536", "4526353565195833355"),
            new User("874152850186305536", "6998644569720147656"),
            new User("874152850186305536", "4973017400426050511"),
            new User("874152850186305536", "4531323434040232161"),
            new User("874152850186305536", "4527003117631986692")};

    private String[] groupIds = new String[]{"1498635933300167","1547025572311451","1547187145271804","1545209662280193"};

    private FrescoView imageView;
    private PositiveRandom mRandom;

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_widget);

        // One generator is shared by the three random handlers, whose work runs on executor
        // threads.
        mRandom = new PositiveRandom();

        CaptureAnimateButton button =(CaptureAnimateButton) findViewById(R.id.capture_btn);
        button.setListener(this);
        button.setDurationLimit(60);

        initFrescoView();

        ImageView svg1 = (ImageView) findViewById(R.id.svg1);
        // Both image views show the same drawable, loaded once as a Drawable object and once by
        // resource id.
        svg1.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_bug_report_black_24dp));

        ImageView svg2 = (ImageView) findViewById(R.id.svg2);
        svg2.setImageResource(R.drawable.ic_bug_report_black_24dp);

    }

    private void initFrescoView() {
        imageView = (FrescoView) findViewById(R.id.image_view);
    }

    @Override
    public void recordStart() {

    }

    @Override
    public void recordZoom(float length) {

    }

    @Override
    public void recordError() {
    }

    @Override
    public void recordEnd() {
    }

    @Override
    public void takePictures() {

    }

    public void testInterface(View view) {

    }

    public void randomSys(View view) {
        TalriLiaClient.getInstance().getExecutorService().submit(new Runnable() {
            @Override public void run() {

                // The modulo keeps the index inside the array whenever nextNonNegative returns
                // zero or more: 7 with five ids gives index 2, which is 103.
                final Bitmap avatarBitmap = AvatarDisplay.getSystemGroupAvatarBitmap(sysIds[mRandom.nextNonNegative() %
                        sysIds.length]);
                // Here both the notification and the image update run on the UI thread, whereas
                // randomGroup and randomUser post the notification from the executor thread.
                runOnUiThread(new Runnable() {
                    @Override public void run() {
                        showNotify(avatarBitmap);
                        imageView.setImageBitmap(avatarBitmap);
                    }
                });
            }
        });
    }

    public void randomGroup(View view) {

        TalriLiaClient.getInstance().getExecutorService().submit(new Runnable() {
            @Override public void run() {

                final Bitmap bitmap = AvatarDisplay.getGroupAvatarBitmap(groupIds[mRandom.nextNonNegative() %
                        groupIds.length],0);

                showNotify(bitmap);

                runOnUiThread(new Runnable() {
                   @Override public void run() {
                       imageView.setImageBitmap(bitmap);
                   }
               });
            }
        });
    }

    public void randomUser(View view) {
        TalriLiaClient.getInstance().getExecutorService().submit(new Runnable() {
            @Override public void run() {

                final Bitmap avatarBitmap = AvatarDisplay.getPersonalAvatarBitmap(users[mRandom.nextNonNegative() %
                        users.length]);

                showNotify(avatarBitmap);

                runOnUiThread(new Runnable() {
                    @Override public void run() {
                        imageView.setImageBitmap(avatarBitmap);
                    }
                });
            }
        });

    }

    private void showNotify(Bitmap bigIcon) {
        // On Android 8 and later the notification is posted to the channel with this id, which is
        // given both here and to setChannelId.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "com.zalmevel.teams.im.ettalk");
        // DEFAULT_ALL requests the default sound, vibration and lights, and auto-cancel dismisses
        // the notification when tapped.
        builder.setContentTitle("title")
                .setContentText("message")
                .setSmallIcon(R.drawable.ic_launcher_small)
                .setLargeIcon(bigIcon)
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true)
                .setChannelId("com.zalmevel.teams.im.ettalk")
                .setWhen(System.currentTimeMillis());
        NotificationManager manager = ((NotificationManager) getSystemService(NOTIFICATION_SERVICE));
        // The fixed id 1 makes each call replace the previous notification instead of adding
        // another.
        manager.notify(1,builder.build());
    }

}
