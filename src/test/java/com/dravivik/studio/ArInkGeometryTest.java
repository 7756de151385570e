/*
 * Checks that ArInkGeometry.fromScreen turns a touch, through a camera's inverse view-projection,
 * into (u, v) on a 0.8 by 0.6 plane, and gives null when nothing is hit. Each test builds its
 * camera with camera() and passes the touch, the view size and the plane size.
 */
package com.dravivik.studio;

import static org.junit.Assert.*;

import android.opengl.Matrix;

import kotlin.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ArInkGeometryTest {
    // Inverse view-projection of a camera at z = 2 facing (0, 0, targetZ).
    static float[] camera(float targetZ) {
        float[] projection = new float[16], view = new float[16], both = new float[16], inverse = new float[16];
        Matrix.perspectiveM(projection, 0, 60f, 4f / 3f, 0.1f, 100f);
        Matrix.setLookAtM(view, 0, 0f, 0f, 2f, 0f, 0f, targetZ, 0f, 1f, 0f);
        Matrix.multiplyMM(both, 0, projection, 0, view, 0);
        // invertM returns false for a singular matrix, so this assert stops a broken camera from
        // reaching fromScreen.
        assertTrue(Matrix.invertM(inverse, 0, both, 0));
        return inverse;
    }

    @Test
    public void centreTouchHitsPlaneCentre() {
        // (400, 300) is the centre of the 800 by 600 view, so the ray runs down the camera axis to
        // the plane's middle, u = v = 0.5.
        Pair<Float, Float> uv = ArInkGeometry.INSTANCE.fromScreen(camera(0f), 400f, 300f, 800, 600, 0.8f, 0.6f);
        assertEquals(0.5f, uv.getFirst(), 1e-4f);
        assertEquals(0.5f, uv.getSecond(), 1e-4f);
    }

    @Test
    public void missesGiveNull() {
        ArInkGeometry geometry = ArInkGeometry.INSTANCE;
        // Target z = 4 turns the camera away from the origin, so even the centre ray misses.
        assertNull(geometry.fromScreen(camera(4f), 400f, 300f, 800, 600, 0.8f, 0.6f));
        // A 60 degree vertical field at distance 2 shows a half-height of about 1.15, far past the
        // plane's 0.3, so the corner ray misses.
        assertNull(geometry.fromScreen(camera(0f), 0f, 0f, 800, 600, 0.8f, 0.6f));
        assertNull(geometry.fromScreen(camera(0f), 0f, 0f, 0, 600, 0.8f, 0.6f));
        assertNull(geometry.fromScreen(camera(0f), 400f, 300f, 800, 600, 0f, 0.6f));
    }
}
