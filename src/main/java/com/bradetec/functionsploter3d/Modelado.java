/*
 * Builds a flat rectangular grid as an xyz vertex array plus a triangle index list, moves those
 * vertex arrays in place, and computes per-vertex normals from them. The usual path is
 * meshQuad_points and meshQuad_order with the same nx and ny, then any translate, rot or scale
 * calls on the points, then getNormal with the points and indices. The normals read the current
 * positions, so they must be recomputed after every transform. Every method is static and keeps no
 * state between calls.
 */
package com.bradetec.functionsploter3d;

/*
Esta calse sirve para modelar las mallas y hacer las transformaciones en los modelos.
 */

public class Modelado {

    /**
     * Vertices are written row by row from the top-left corner (-tamX/2, tamY/2), with x rising
     * along a row and y falling from row to row, so vertex k sits at index 3k.
     */
    public static float[] meshQuad_points(float tamX, float tamY, int nx, int ny) {
        /* Crea una malla rectangular centrada en 0,0 con dimensiones tamX, tamY,
        dividida en nx por ny celdas. Cada vertice ocupa 3 componentes (x, y, z)
        y tiene una componente z = 0.
         */
        float[] red = new float[(nx + 1) * (ny + 1) * 3];

        // nx cells give nx+1 columns, so a step of tamX/nx puts the last column at +tamX/2; for
        // tamX=2 and nx=2 the columns are at -1, 0 and 1.
        float vx = tamX / nx;
        float vy = tamY / ny;

        float X = -tamX * 0.5f;
        float Y = tamY * 0.5f;

        for (int i = 0; i < red.length; ) {

            red[i] = X;
            i++;
            red[i] = Y;
            i++;
            red[i] = 0;
            i++;

            // i/3 counts the vertices written so far; with nx=2, after the third vertex 3 % 3 ==
            // 0, so X goes back to the left edge and Y drops one row.
            if ((i/3) % (nx + 1) == 0) {
                X = -tamX * 0.5f;
                Y -= vy;
            } else {
                X += vx;
            }
        }
        return red;
    }

    /**
     * Each grid cell whose top-left vertex is i gives two triangles, (i, i+nx+1, i+1) and (i+1,
     * i+nx+1, i+nx+2), where i+nx+1 is the vertex just below i. On the flat grid both triangles
     * wind so that getNormal gives +z.
     */
    public static short[] meshQuad_order(int nx, int ny) {
        int[] Orden = new int[nx * ny * 3 * 2];
        short[] orden;
        int n = 0;
        for (int i = 0; i < ((nx + 1) * (ny + 1)); i++) {
            // The last vertex in a row starts no cell, so the loop moves past it to the first
            // vertex of the next row.
            if ((i + 1) % (nx + 1) == 0) {
                i++;
            }
            // Once nx*ny cells are written, n equals the array length and this test fails. With
            // nx=2 and ny=1, cells 0 and 1 fill all 12 slots, and at i=3 the loop stops before the
            // bottom row.
            if (n + 5 < Orden.length) {
                Orden[n] = i;
                n++;
                Orden[n] = i + nx + 1;
                n++;
                Orden[n] = i + 1;
                n++;
                Orden[n] = i + 1;
                n++;
                Orden[n] = i + nx + 1;
                n++;
                Orden[n] = i + nx + 2;
                n++;
            } else {
                // Setting i to the vertex count ends the loop.
                i = (nx + 1) * (ny + 1);
            }
        }
        // The narrowing to short wraps once a vertex index goes past 32767, which happens when
        // (nx+1)*(ny+1) is above 32768; getNormal and GL read the indices back as unsigned.
        orden = new short[nx * ny * 3 * 2];
        for (int i = 0; i < orden.length; i++) {
            orden[i] = (short) Orden[i];
        }
        return orden;
    }

    public static void translate(float[] points, float x, float y, float z) {
        // The array length must be a multiple of 3, or the i+1 and i+2 accesses run past the end.
        for (int i = 0; i < points.length; i=i+3){
            points[i] += x;
            points[i+1] += y;
            points[i+2] += z;
        }
    }
    public static void rotX(float[] points, double alpha) {
        float cos = (float) Math.cos(alpha);
        float sen = (float) Math.sin(alpha);
        float y;
        float z;
        // Rotates about the X axis; with alpha = π/2, (0,1,0) becomes (0,0,1).
        for (int i = 0; i < points.length; i=i+3){
            y = points[i+1];
            z = points[i+2];

            points[i+1] = cos*y - sen*z;
            points[i+2] = sen*y + cos*z;

        }
    }
    public static void rotY(float[] points, double alpha) {
        float cos = (float) Math.cos(alpha);
        float sen = (float) Math.sin(alpha);
        float x;
        float z;
        // With alpha = π/2, (1,0,0) becomes (0,0,1), so positive angles turn +X toward +Z.
        for (int i = 0; i < points.length; i=i+3){
            x = points[i];
            z = points[i+2];

            points[i] = cos*x - sen*z;
            points[i+2] = sen*x + cos*z;

        }
    }
    public static void rotZ(float[] points, double alpha) {
        float cos = (float) Math.cos(alpha);
        float sen = (float) Math.sin(alpha);
        float x;
        float y;
        // With alpha = π/2, (1,0,0) becomes (0,1,0).
        for (int i = 0; i < points.length; i=i+3){
            x = points[i];
            y = points[i+1];

            points[i] = cos*x - sen*y;
            points[i+1] = sen*x + cos*y;

        }
    }
    public static void scale(float[] points, float x, float y, float z) {
        // Multiplicar x con todos puntos x
        // x = i
        // y = i+1
        // z = i+2
        // idx 0 1 2 3 4 5 6 7 8 9
        for (int i = 0; i < points.length; i=i+3){
            points[i] *= x;
            points[i+1] *= y;
            points[i+2] *= z;
        }
    }
    public static float[] getNormal(float[] points) {
        // Devuelve un vector normal (sin normalizar) a partir de un triangulo.
        // points es de la forma (pX, pY, pZ, qX, qY, qZ, rX, rY, rZ)
        //          ^--- p ---^  ^--- q ---^  ^--- r ---^
        float[] U = new float[]{ points[0+3] - points[0], points[0+3+1] - points[0+1], points[0+3+2] - points[0+2]};
        float[] V = new float[]{ points[0+6] - points[0+3], points[0+6+1] - points[0+3+1], points[0+6+2] - points[0+3+2]};
        float[] normal = new float[]{
                U[1]*V[2]-U[2]*V[1],
                -U[0]*V[2]+U[2]*V[0],
                U[0]*V[1]-U[1]*V[0]
        };
        return normal;
    }

    /**
     * Returns one unit normal per vertex, in a new array the same length as points.
     */
    public static float[] getNormal(float[] points, short[]order) {

        float [] normal = new float[points.length]; // Para las normales
        float[] U = new float[3];
        float[] V = new float[3];
        for (int i = 0; i < order.length; i=i+3) {
            // The mask turns each short back into an index from 0 to 65535 before it is multiplied
            // by 3.
            U[0] = points[(order[i+1]&0xFFFF)*3] - points[(order[i]&0xFFFF)*3];
            U[1] = points[(order[i+1]&0xFFFF)*3+1] - points[(order[i]&0xFFFF)*3+1];
            U[2] = points[(order[i+1]&0xFFFF)*3+2] - points[(order[i]&0xFFFF)*3+2];

            V[0] = points[(order[i+2]&0xFFFF)*3] - points[(order[i+1]&0xFFFF)*3];
            V[1] = points[(order[i+2]&0xFFFF)*3+1] - points[(order[i+1]&0xFFFF)*3+1];
            V[2] = points[(order[i+2]&0xFFFF)*3+2] - points[(order[i+1]&0xFFFF)*3+2];

            // The face normal is added to all three corners without first being normalized. Its
            // length is twice the triangle's area, so larger triangles weigh more in the vertex
            // average.
            normal[(order[i]&0xFFFF)*3] = normal[(order[i]&0xFFFF)*3] + U[1]*V[2] - U[2]*V[1];
            normal[(order[i]&0xFFFF)*3+1] = normal[(order[i]&0xFFFF)*3+1] - U[0]*V[2] + U[2]*V[0];
            normal[(order[i]&0xFFFF)*3+2] = normal[(order[i]&0xFFFF)*3+2] + U[0]*V[1] - U[1]*V[0];

            normal[(order[i+1]&0xFFFF)*3] = normal[(order[i+1]&0xFFFF)*3] + U[1]*V[2] - U[2]*V[1];
            normal[(order[i+1]&0xFFFF)*3+1] = normal[(order[i+1]&0xFFFF)*3+1] - U[0]*V[2] + U[2]*V[0];
            normal[(order[i+1]&0xFFFF)*3+2] = normal[(order[i+1]&0xFFFF)*3+2] + U[0]*V[1] - U[1]*V[0];

            normal[(order[i+2]&0xFFFF)*3] = normal[(order[i+2]&0xFFFF)*3] + U[1]*V[2] - U[2]*V[1];
            normal[(order[i+2]&0xFFFF)*3+1] = normal[(order[i+2]&0xFFFF)*3+1] - U[0]*V[2] + U[2]*V[0];
            normal[(order[i+2]&0xFFFF)*3+2] = normal[(order[i+2]&0xFFFF)*3+2] + U[0]*V[1] - U[1]*V[0];
        }


        // Unit vector
        float norma;
        // A vertex used by no triangle keeps length 0, and 0/0 makes its normal NaN. On an
        // untransformed grid every vertex comes out as (0,0,1).
        for (int i = 0; i < normal.length; i=i+3) {
            norma = (float) Math.sqrt(normal[i]*normal[i] + normal[i+1]*normal[i+1] + normal[i+2]*normal[i+2]);
            normal[i] /= norma;
            normal[i+1] /= norma;
            normal[i+2] /= norma;
        }


        return normal;
    }

    /**
     * Does the same work as the method above, but writes into the caller's array, which needs one
     * entry per entry of points.
     */
    public static void getNormal(float[] normal, float[] points, short[]order) {
        // The face sums below are added on top of what is already in the array, so old values must
        // be cleared first.
        for (int i = 0; i < normal.length; i++) {
            normal[i] = 0;
        }

        float[] U = new float[3];
        float[] V = new float[3];
        for (int i = 0; i < order.length; i=i+3) {
            U[0] = points[(order[i+1]&0xFFFF)*3] - points[(order[i]&0xFFFF)*3];
            U[1] = points[(order[i+1]&0xFFFF)*3+1] - points[(order[i]&0xFFFF)*3+1];
            U[2] = points[(order[i+1]&0xFFFF)*3+2] - points[(order[i]&0xFFFF)*3+2];

            V[0] = points[(order[i+2]&0xFFFF)*3] - points[(order[i+1]&0xFFFF)*3];
            V[1] = points[(order[i+2]&0xFFFF)*3+1] - points[(order[i+1]&0xFFFF)*3+1];
            V[2] = points[(order[i+2]&0xFFFF)*3+2] - points[(order[i+1]&0xFFFF)*3+2];

            normal[(order[i]&0xFFFF)*3] = normal[(order[i]&0xFFFF)*3] + U[1]*V[2] - U[2]*V[1];
            normal[(order[i]&0xFFFF)*3+1] = normal[(order[i]&0xFFFF)*3+1] - U[0]*V[2] + U[2]*V[0];
            normal[(order[i]&0xFFFF)*3+2] = normal[(order[i]&0xFFFF)*3+2] + U[0]*V[1] - U[1]*V[0];

            normal[(order[i+1]&0xFFFF)*3] = normal[(order[i+1]&0xFFFF)*3] + U[1]*V[2] - U[2]*V[1];
            normal[(order[i+1]&0xFFFF)*3+1] = normal[(order[i+1]&0xFFFF)*3+1] - U[0]*V[2] + U[2]*V[0];
            normal[(order[i+1]&0xFFFF)*3+2] = normal[(order[i+1]&0xFFFF)*3+2] + U[0]*V[1] - U[1]*V[0];

            normal[(order[i+2]&0xFFFF)*3] = normal[(order[i+2]&0xFFFF)*3] + U[1]*V[2] - U[2]*V[1];
            normal[(order[i+2]&0xFFFF)*3+1] = normal[(order[i+2]&0xFFFF)*3+1] - U[0]*V[2] + U[2]*V[0];
            normal[(order[i+2]&0xFFFF)*3+2] = normal[(order[i+2]&0xFFFF)*3+2] + U[0]*V[1] - U[1]*V[0];
        }


        // Unit vector
        float norma;
        for (int i = 0; i < normal.length; i=i+3) {
            norma = (float) Math.sqrt(normal[i]*normal[i] + normal[i+1]*normal[i+1] + normal[i+2]*normal[i+2]);
            normal[i] /= norma;
            normal[i+1] /= norma;
            normal[i+2] /= norma;
        }
    }
}
