/*
 * Plain JUnit tests of Modelado's static mesh helpers: grid vertices, the triangle index list,
 * in-place transforms, and triangle and per-vertex normals.
 */
package com.bradetec.functionsploter3d;

import static org.junit.Assert.*;

import org.junit.Test;

public class ModeladoTest {
    private static final float EPS = 1e-6f;

    @Test
    public void gridGoesRowByRowFromTheTopLeft() {
        // A 4 by 2 area in 2 by 1 cells gives 3 by 2 vertices, with rows from y=1 down to y=-1, x
        // from -2 to 2, and every z at 0.
        assertArrayEquals(new float[]{
                -2, 1, 0, 0, 1, 0, 2, 1, 0,
                -2, -1, 0, 0, -1, 0, 2, -1, 0}, Modelado.meshQuad_points(4, 2, 2, 1), EPS);
    }

    @Test
    public void orderGivesTwoTrianglesPerCell() {
        // Rows are 3 vertices wide, so the first cell uses vertices 0, 1, 3 and 4; in a 2 by 2
        // grid the last cell uses 4, 5, 7 and 8.
        assertArrayEquals(new short[]{0, 3, 1, 1, 3, 4, 1, 4, 2, 2, 4, 5}, Modelado.meshQuad_order(2, 1));
        short[] order = Modelado.meshQuad_order(2, 2);
        assertEquals(24, order.length);
        assertArrayEquals(new short[]{4, 7, 5, 5, 7, 8}, java.util.Arrays.copyOfRange(order, 18, 24));
    }

    @Test
    public void transformsMoveEveryPoint() {
        float[] p = {1, 2, 3, 0, 1, 0};
        // Both points in the array are moved, then scaled per axis.
        Modelado.translate(p, 1, -1, 2);
        assertArrayEquals(new float[]{2, 1, 5, 1, 0, 2}, p, EPS);
        Modelado.scale(p, 2, 3, -1);
        assertArrayEquals(new float[]{4, 3, -5, 2, 0, -2}, p, EPS);

        float[] x = {0, 1, 0}, y = {1, 0, 0}, z = {1, 0, 0};
        // A quarter turn takes y to z about x, x to z about y, and x to y about z.
        Modelado.rotX(x, Math.PI / 2);
        Modelado.rotY(y, Math.PI / 2);
        Modelado.rotZ(z, Math.PI / 2);
        assertArrayEquals(new float[]{0, 0, 1}, x, EPS);
        assertArrayEquals(new float[]{0, 0, 1}, y, EPS);
        assertArrayEquals(new float[]{0, 1, 0}, z, EPS);
    }

    @Test
    public void normalsFollowTheWindingAndAreSummedPerVertex() {
        assertArrayEquals(new float[]{0, 0, 1}, Modelado.getNormal(new float[]{0, 0, 0, 1, 0, 0, 1, 1, 0}), EPS);
        // Triangle normals are unnormalized cross products of the two edges from the first point:
        // (2,2,0)x(2,0,0)=(0,0,-4).
        assertArrayEquals(new float[]{0, 0, -4}, Modelado.getNormal(new float[]{0, 0, 0, 2, 2, 0, 2, 0, 0}), EPS);

        // One cell, triangles (0,2,1) and (1,2,3), with vertex 0 raised to z=2.
        float[] points = Modelado.meshQuad_points(2, 2, 1, 1);
        points[2] = 2;
        short[] order = Modelado.meshQuad_order(1, 1);
        float a = (float) (1 / Math.sqrt(3)), b = (float) (1 / Math.sqrt(6));
        // Per vertex, the unnormalized normals of the touching triangles are summed and then
        // normalized. Vertex 0 gets only (4,-4,4) from (0,2,1), vertex 3 only the flat (0,0,4),
        // and vertices 1 and 2 get (4,-4,8), which is (b,-b,2b).
        float[] expected = {a, -a, a, b, -b, 2 * b, b, -b, 2 * b, 0, 0, 1};
        assertArrayEquals(expected, Modelado.getNormal(points, order), EPS);
        // The array is filled with 9s to show that this overload overwrites it instead of adding
        // to it.
        float[] normal = {9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9};
        Modelado.getNormal(normal, points, order);
        assertArrayEquals(expected, normal, EPS);

        // 201 by 201 vertices: indices past 32767 are stored as negative shorts.
        points = Modelado.meshQuad_points(2, 2, 200, 200);
        order = Modelado.meshQuad_order(200, 200);
        normal = Modelado.getNormal(points, order);
        assertArrayEquals(new float[]{0, 0, 1}, java.util.Arrays.copyOfRange(normal, normal.length - 3, normal.length), EPS);
        Modelado.getNormal(normal, points, order);
        assertArrayEquals(new float[]{0, 0, 1}, java.util.Arrays.copyOfRange(normal, normal.length - 3, normal.length), EPS);
    }
}
