/*
 * Stand-in for VTM's org.oscim.utils.TessJNI, the polygon tessellator of vtm-jni, whose native library can't load
 * on a JVM. Same class name, so it shadows the vtm class (the app's classes come first). Only what MeshBucket
 * calls while a vector layer's worker builds its polygons: it is made, given contours, tessellated and disposed.
 * Its triangles are only drawn by the GL renderer, which the MapView stand-in doesn't run, so it makes none.
 */
package org.oscim.utils;

public class TessJNI {

    public TessJNI(int bucketSize) {
    }

    public void addContour2D(int[] index, float[] contour) {
    }

    /** Done, with no triangles: MeshBucket then copies no elements or vertices. */
    public boolean tesselate() {
        return true;
    }

    public int getElementCount() {
        return 0;
    }

    public int getVertexCount() {
        return 0;
    }

    public void dispose() {
    }
}
