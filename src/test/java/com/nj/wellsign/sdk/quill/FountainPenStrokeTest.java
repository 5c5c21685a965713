package com.nj.wellsign.sdk.quill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Color;
import android.graphics.PointF;

import com.google.gson.Gson;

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
        assertNull(FountainPenStroke.fromJson("{\"pen_color\":\"1\"}", new Gson()));
        assertNull(FountainPenStroke.fromJson("not json", new Gson()));
    }
}
