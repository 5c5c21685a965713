/*
 * Checks the pen-stroke models. A fountain-pen stroke survives a JSON round trip through Gson, and
 * malformed JSON reads back as null. A stroke built from view coordinates stores page coordinates,
 * and a mark-pen stroke answers a hit test at its points.
 */
package com.nj.wellsign.sdk.quill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;

import com.google.gson.Gson;
import com.nj.wellsign.sdk.quill.input.smoothing.PointSmoother;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FountainPenStrokeTest {

    @Test
    public void aStoredStrokeReadsBackWithItsPointsColourAndThickness() {
        FountainPenStroke stroke = new FountainPenStroke();
        stroke.setDocPoints(Arrays.asList(new PointF(10, 20), new PointF(30, 40), new PointF(50, 60)));
        stroke.pressures = Arrays.asList(0.5f, 0.6f, 0.7f);
        stroke.penColor = Color.RED;
        stroke.docPenThickness = 3f;

        // The stroke goes out through toJson and back through fromJson with a fresh Gson, and each
        // stored field is compared below.
        FountainPenStroke read = FountainPenStroke.fromJson(stroke.toJson(), new Gson());

        assertEquals(BaseStroke.ElementConfig.FOUNTAINPEN, read.type);
        assertEquals(Color.RED, read.penColor);
        assertEquals(3f, read.docPenThickness, 0f);
        assertEquals(3, read.getDocPoints().size());
        assertEquals(50f, read.getDocPoints().get(2).x, 0f);
        assertEquals(Arrays.asList(0.5f, 0.6f, 0.7f), read.getPressures());
    }

    @Test
    public void aDamagedStrokeReadsAsNullSoTheLoaderSkipsIt() {
        // A colour given as a string and plain text both yield null rather than an exception.
        assertNull(FountainPenStroke.fromJson("{\"pen_color\":\"1\"}", new Gson()));
        assertNull(FountainPenStroke.fromJson("not json", new Gson()));
    }

    @Test
    public void aStrokeWrittenOnAZoomedPageKeepsItsSamplesInPageUnits() {
        // Written at zoom 2 on a page panned by (100, 50), as AbstractPenHandler creates it.
        FountainPenStroke stroke = new FountainPenStroke(BaseStroke.ElementConfig.FOUNTAINPEN, 3f, Color.BLACK,
                new ViewTransform(100, 50, 2), Arrays.asList(110f, 130f, 150f), Arrays.asList(60f, 80f, 100f),
                Arrays.asList(1f, 1f, 1f), PointSmoother.SmootherConfig.NONE);

        // view = page * zoom + pan, so (110, 60) lies at (5, 5) on the page
        assertEquals(Arrays.asList(5f, 15f, 25f), stroke.xCoords);
        // Worked through: x (110-100)/2=5, (130-100)/2=15, (150-100)/2=25, and y (60-50)/2=5,
        // (80-50)/2=15, (100-50)/2=25.
        assertEquals(Arrays.asList(5f, 15f, 25f), stroke.yCoords);
    }

    @Test
    public void aMarkPenLineNotYetSavedIsHitAtItsPoints() {
        MarkPenStroke stroke = new MarkPenStroke(BaseStroke.ElementConfig.MARKPEN, 10f, Color.RED, 0.5f, null,
                Arrays.asList(10f, 30f), Arrays.asList(20f, 40f));

        // The rectangle 0..15 by 0..25 holds the first point (10, 20) but not (30, 40), so the hit
        // comes from that point alone.
        assertTrue(stroke.hitTest(new RectF(0, 0, 15, 25)));
    }
}
