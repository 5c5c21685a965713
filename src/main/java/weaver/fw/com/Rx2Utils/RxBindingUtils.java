/*
 * Sets a click listener that passes a click to the consumer only when the window has passed since
 * the last click it let through; an exception from the consumer is printed, not thrown.
 */
package weaver.fw.com.Rx2Utils;

import android.view.View;

import java.util.concurrent.TimeUnit;

import io.reactivex.functions.Consumer;

/** Click listeners that let one click through per time window, so a double tap acts once. */
public class RxBindingUtils {
    private static final long DEFAULT_WINDOW_MS = 1000;

    public static void setViewClicks(View view, Consumer<Object> consumer) {
        setViewClicks(view, DEFAULT_WINDOW_MS, TimeUnit.MILLISECONDS, consumer);
    }

    public static void setViewClicks(View view, long windowDuration, TimeUnit unit, final Consumer<Object> consumer) {
        final long windowMs = unit.toMillis(windowDuration);
        view.setOnClickListener(new View.OnClickListener() {
            private long last;

            @Override
            public void onClick(View v) {
                long now = android.os.SystemClock.elapsedRealtime();
                // last is 0 before the first click, so that click always passes. With 1000 ms and
                // clicks at 5000, 5600 and 6100 ms, 5600 is dropped and 6100 passes, because
                // dropped clicks leave last unchanged.
                if (last != 0 && now - last < windowMs) {
                    return;
                }
                last = now;
                try {
                    consumer.accept(v);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
