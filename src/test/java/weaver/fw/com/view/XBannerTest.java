/*
 * Builds an XBanner with two image URLs and auto-play on. The first slide should be loaded through
 * the loadImage callback, and a tap on it should pass its model to the click listener. Auto-play
 * should move the pager on within 3.1 s and leave it still once stopped.
 */
package weaver.fw.com.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import weaver.fw.com.view.banner.XBanner;

/** The portal's slide banner: slides are filled by the adapter, taps reach the listener, auto-play moves on. */
@RunWith(RobolectricTestRunner.class)
public class XBannerTest {

    @Test
    public void slidesAreFilledTappedAndPlayedInTurn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        XBanner banner = new XBanner(activity);
        // A fixed 400x200 size lets the banner lay out, so the pager creates its slide views.
        activity.setContentView(banner, new ViewGroup.LayoutParams(400, 200));
        final List<Integer> loaded = new ArrayList<>();
        final List<Object> tapped = new ArrayList<>();
        banner.setAutoPlayAble(true);
        banner.setData(Arrays.asList("http://a", "http://b"), null);
        banner.loadImage((b, model, view, position) -> loaded.add(position));
        banner.setOnItemClickListener((b, model, position) -> tapped.add(model));
        // Runs the posted work so the pager holds its slide views before they are read.
        shadowOf(Looper.getMainLooper()).idle();

        ViewPager pager = (ViewPager) banner.getChildAt(0);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(Integer.valueOf(0), loaded.get(0));
        View slide = pager.getChildAt(0);
        assertEquals(ImageView.class, slide.getClass());
        slide.performClick();
        assertEquals(Arrays.asList((Object) "http://a"), tapped);

        // 3100 ms of looper time gives one auto-play step, to item 1. After stopAutoPlay, 6100 ms
        // more, about twice that wait, still leaves item 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(1, pager.getCurrentItem());
        banner.stopAutoPlay();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6100));
        assertEquals(1, pager.getCurrentItem());
    }
}
