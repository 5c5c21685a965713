/*
 * Opens the photo-upload screen with no extras and checks that it shows the ID-card prompt and
 * starts with its next button disabled.
 */
package com.drabetec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import weaver.fw.com.R;

@RunWith(RobolectricTestRunner.class)
public class PictureUploadActivityTest
{
    @Test
    public void asksForTheIdCardAndKeepsNextLockedUntilAPhotoIsTaken()
    {
        PictureUploadActivity activity = Robolectric.buildActivity(PictureUploadActivity.class).setup().get();

        assertEquals("请将身份证人像面放在框内", ((TextView) activity.findViewById(R.id.textView1)).getText().toString());
        Button next = activity.findViewById(R.id.btn_next);
        // Locked means two things here: the button ignores clicks and is drawn at half opacity,
        // 0.5 within a tolerance of 0.001.
        assertFalse(next.isClickable());
        assertEquals(0.5f, next.getAlpha(), 0.001f);
    }
}
