// Stand-in for ARCore (com.google.ar:core, a device service not served here and not rebuilt): a
// position in the AR world, as a translation.
package com.google.ar.core;

public final class Pose {

    private final float x;
    private final float y;
    private final float z;

    private Pose(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static Pose makeTranslation(float x, float y, float z) {
        return new Pose(x, y, z);
    }

    public void toMatrix(float[] matrix, int offset) {
        android.opengl.Matrix.setIdentityM(matrix, offset);
        matrix[offset + 12] = x;
        matrix[offset + 13] = y;
        matrix[offset + 14] = z;
    }
}
