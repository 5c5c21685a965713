/*
 * Finds the demo's launcher through a package-manager query for ACTION_MAIN with the demo's
 * launcher category, limited to this package, and requires exactly one match. The matched activity
 * is built with that intent and its visible texts are read. The test checks the login button and,
 * as the first text, the saved environment. The decor view is then drawn with native graphics into
 * a bitmap and written as a PNG next to the resources file the build names in
 * test_config.properties. collectTexts also lists the hint of an empty field, so the form's
 * placeholders appear in the printed list.
 */
package com.zalmevel.teams.im.ettalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Starts the im.ettalk demo the way Android does: creates EtTalkApplication, starts the activity
 * that the manifest marks with the demo's launcher category, prints the texts the screen shows and
 * writes a screenshot (ettalk-start.png) into the build directory.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EtTalkApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EtTalkStartTest {

    @Test
    public void startsTheDemoLauncherScreen() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof EtTalkApplication);
        // Limiting the query to the app's package keeps activities of other packages with the same
        // category out of the single expected match.
        Intent main = new Intent(Intent.ACTION_MAIN)
                .addCategory("com.zalmevel.teams.im.ettalk.category.DEMO_LAUNCHER")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        assertEquals(1, launchers.size());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launchers.get(0).activityInfo.name);

        // Built with the main intent, so the launcher starts as it would from the system's launch
        // request.
        Activity activity = Robolectric.buildActivity(launcher, main).setup().visible().get();
        View decor = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(decor, texts);
        System.out.println("im.ettalk demo started " + launcher.getSimpleName() + ", showing: " + texts);
        assertTrue(texts.contains("登录"));
        // the login's title: the saved environment (formal where none is saved)
        assertEquals("formal", texts.get(0));

        // The decor can still be 0 by 0 wide and high, and createBitmap rejects a zero size, so
        // each side is at least 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The build writes test_config.properties next to its classes, naming its resources.ap_.
        Properties config = new Properties();
        try (InputStream in = EtTalkStartTest.class.getClassLoader().getResourceAsStream("com/android/tools/test_config.properties")) {
            config.load(in);
        }
        // The screenshot goes to the directory of the file that android_resource_apk names; if the
        // config resource or that property is absent, the load or new File throws and the test
        // fails here.
        File buildDir = new File(config.getProperty("android_resource_apk")).getParentFile();
        File png = new File(buildDir, "ettalk-start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
        assertTrue(png.length() > 0);
    }

    /**
     * Walks the visible tree like the other text walks, but a TextView with empty or null text
     * adds its hint instead. An unfilled EditText is therefore listed by its placeholder, and a
     * view with both text and hint adds only the text.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
            CharSequence hint = ((TextView) view).getHint();
            if ((text == null || text.length() == 0) && hint != null) {
                texts.add(hint.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
