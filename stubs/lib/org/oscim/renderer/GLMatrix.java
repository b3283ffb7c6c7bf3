/*
 * Stand-in for VTM's org.oscim.renderer.GLMatrix, whose matrix operations are native (vtm-jni) and can't load
 * on a JVM. Same class name and the members the vtm classes call; a plain Java 4x4 matrix, column-major as
 * OpenGL expects (element [col * 4 + row]), with android.opengl.Matrix's projections, inversion and rotation.
 * Shadows the vtm class because the app's classes come first.
 */
package org.oscim.renderer;

import android.opengl.Matrix;

import org.oscim.backend.GLAdapter;

import java.nio.FloatBuffer;

public class GLMatrix {

    private final float[] m = new float[16];
    private final float[] tmp = new float[16];

    public GLMatrix() {
        identity(m);
    }

    private static void identity(float[] a) {
        Matrix.setIdentityM(a, 0);
    }

    /** r = a * b; r may be a or b. */
    private static void mul(float[] a, float[] b, float[] r, float[] t) {
        for (int c = 0; c < 4; c++)
            for (int row = 0; row < 4; row++)
                t[c * 4 + row] = a[row] * b[c * 4] + a[4 + row] * b[c * 4 + 1]
                        + a[8 + row] * b[c * 4 + 2] + a[12 + row] * b[c * 4 + 3];
        System.arraycopy(t, 0, r, 0, 16);
    }

    public void set(float[] mat) {
        System.arraycopy(mat, 0, m, 0, 16);
    }

    public void get(float[] mat) {
        System.arraycopy(m, 0, mat, 0, 16);
    }

    public void copy(GLMatrix mat) {
        System.arraycopy(mat.m, 0, m, 0, 16);
    }

    /** Projects the point vec[0..2] (w = 1) in place, divided by the resulting w. */
    public void prj(float[] vec) {
        float x = vec[0], y = vec[1], z = vec[2];
        float w = 1f / (m[3] * x + m[7] * y + m[11] * z + m[15]);
        vec[0] = (m[0] * x + m[4] * y + m[8] * z + m[12]) * w;
        vec[1] = (m[1] * x + m[5] * y + m[9] * z + m[13]) * w;
        vec[2] = (m[2] * x + m[6] * y + m[10] * z + m[14]) * w;
    }

    /** Projects length 2D points (z = 0) starting at point offset, in place. */
    public void prj2D(float[] vec, int offset, int length) {
        prj2D(vec, offset, vec, offset, length);
    }

    /** Projects length 2D points from src (from point srcOffset) to dst (from point dstOffset). */
    public void prj2D(float[] src, int srcOffset, float[] dst, int dstOffset, int length) {
        for (int i = 0; i < length; i++) {
            float x = src[(srcOffset + i) * 2], y = src[(srcOffset + i) * 2 + 1];
            float w = 1f / (m[3] * x + m[7] * y + m[15]);
            dst[(dstOffset + i) * 2] = (m[0] * x + m[4] * y + m[12]) * w;
            dst[(dstOffset + i) * 2 + 1] = (m[1] * x + m[5] * y + m[13]) * w;
        }
    }

    /** this = this * rhs */
    public void multiplyRhs(GLMatrix rhs) {
        mul(m, rhs.m, m, tmp);
    }

    /** this = lhs * this */
    public void multiplyLhs(GLMatrix lhs) {
        mul(lhs.m, m, m, tmp);
    }

    /** this = lhs * rhs */
    public void multiplyMM(GLMatrix lhs, GLMatrix rhs) {
        mul(lhs.m, rhs.m, m, tmp);
    }

    /** Rotation by a degrees about the axis (x, y, z). */
    public void setRotation(float a, float x, float y, float z) {
        Matrix.setRotateM(m, 0, a, x, y, z);
    }

    public void setTranslation(float x, float y, float z) {
        identity(m);
        m[12] = x;
        m[13] = y;
        m[14] = z;
    }

    public void setScale(float x, float y, float z) {
        identity(m);
        m[0] = x;
        m[5] = y;
        m[10] = z;
    }

    /** Translation (tx, ty) and the same scale on x and y. */
    public void setTransScale(float tx, float ty, float scale) {
        identity(m);
        m[0] = scale;
        m[5] = scale;
        m[12] = tx;
        m[13] = ty;
    }

    public void setAsUniform(int location) {
        GLAdapter.gl.uniformMatrix4fv(location, 1, false, FloatBuffer.wrap(m));
    }

    public void setValue(int pos, float value) {
        m[pos] = value;
    }

    /** Pushes the depth a little, like glPolygonOffset: delta steps of 1/2048 on the z scale. */
    public void addDepthOffset(int delta) {
        m[10] *= 1 + delta / 2048f;
    }

    /** Perspective projection into m at offset. */
    public static void frustumM(float[] m, int offset, float left, float right, float bottom, float top,
                                float near, float far) {
        Matrix.frustumM(m, offset, left, right, bottom, top, near, far);
    }

    /** Orthographic projection into m at offset. */
    public static void orthoM(float[] m, int offset, float left, float right, float bottom, float top,
                              float near, float far) {
        Matrix.orthoM(m, offset, left, right, bottom, top, near, far);
    }

    /** inv = inverse(m); false (inv untouched) when m is singular. */
    public static boolean invertM(float[] inv, int invOffset, float[] m, int mOffset) {
        return Matrix.invertM(inv, invOffset, m, mOffset);
    }
}
