/*
 * Converts a screen touch into normalized (u, v) coordinates on a sizeX-by-sizeY plane at z = 0.
 * fromScreen unprojects the touch at both NDC depth ends, and intersect crosses that segment with
 * the plane, returning null on any miss.
 */
package com.dravivik.studio;

import android.opengl.Matrix;

import kotlin.Pair;

public final class ArInkGeometry {

    public static final ArInkGeometry INSTANCE = new ArInkGeometry();

    private ArInkGeometry() {
    }

    private static final float[] unproject(float[] inverse, float x, int width, float y, int height, float ndcZ) {
        float[] clip = new float[4];
        // x=0 maps to -1 and x=width maps to 1; y is flipped so the top row maps to +1.
        Matrix.multiplyMV(clip, 0, inverse, 0, new float[]{(((x / width) * 2) - 1.0f), (1.0f - ((y / height) * 2)), ndcZ, 1.0f}, 0);
        if (Math.abs(clip[3]) < 1.0E-6f) {
            return new float[]{Float.NaN, Float.NaN, Float.NaN};
        }
        return new float[]{clip[0] / clip[3], clip[1] / clip[3], clip[2] / clip[3]};
    }

    public final Pair<Float, Float> fromScreen(float[] inverse, float x, float y, int width, int height, float sizeX, float sizeY) {
        if (width <= 0 || height <= 0) {
            return null;
        }
        float[] near = unproject(inverse, x, width, y, height, -1.0f);
        float[] far = unproject(inverse, x, width, y, height, 1.0f);
        return intersect(near, far, sizeX, sizeY);
    }

    public final Pair<Float, Float> intersect(float[] near, float[] far, float sizeX, float sizeY) {
        float z = far[2] - near[2];
        if (!Float.isFinite(z) || Math.abs(z) < 1.0E-5f || sizeX <= 0.0f || sizeY <= 0.0f) {
            return null;
        }
        // t is the fraction of the way from near to far where z reaches 0; for example, near z=-1
        // and far z=3 give t=0.25.
        float t = (-near[2]) / z;
        if (!Float.isFinite(t) || t < 0.0f || t > 1.0f) {
            return null;
        }
        float x = near[0] + ((far[0] - near[0]) * t);
        float y = near[1] + ((far[1] - near[1]) * t);
        // Scales by plane size and shifts so the plane center maps to (0.5, 0.5), with v growing
        // as y falls.
        float u = (x / sizeX) + 0.5f;
        float v = 0.5f - (y / sizeY);
        if (!Float.isFinite(u) || !Float.isFinite(v) || u < 0.0f || u > 1.0f || v < 0.0f || v > 1.0f) {
            return null;
        }
        return new Pair<>(u, v);
    }
}
