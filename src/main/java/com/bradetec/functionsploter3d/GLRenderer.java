/*
 * Drives the OpenGL ES 2.0 frame loop for the axes and the plotted surfaces. onSurfaceCreated sets
 * global GL state and builds the GPU objects with Ejes.init, Function.init and Function.init2 in
 * that order, and onSurfaceChanged sets the projection. onDrawFrame first re-uploads Function's
 * vertex buffers when cambiarBuffer is set, then rebuilds the camera matrices from MainActivity's
 * z, angleX and angleY and draws the axes before the surfaces.
 */
package com.bradetec.functionsploter3d;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLRenderer implements GLSurfaceView.Renderer {
    boolean depth24=false;
    final float[] view=new float[16];
    final float[] projection=new float[16];
    final float[] viewProj=new float[16];
    final float[] viewGiro=new float[16];
    /**
     * Set from another thread to ask for a re-upload; volatile so the GL thread sees the write.
     */
    static volatile boolean cambiarBuffer;

    public void onSurfaceCreated(GL10 unused,EGLConfig config){
        if(GLES20.glGetString(GLES20.GL_EXTENSIONS).contains("depth24")){
            depth24=true;
        }
        GLES20.glClearColor(0.0f,0.0f,0.0f,1.0f);
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        GLES20.glClearDepthf(1.0f);
        // Reset here because the init calls below upload the current buffers anyway.
        cambiarBuffer=false;
        Ejes.init();
        Function.init();
        Function.init2();
    }

    public void onDrawFrame(GL10 unused){

        if(cambiarBuffer) {
            // Cleared before the upload, so a plot that lands during it is uploaded next frame.
            cambiarBuffer = false;
            // New names each time; the index buffer is left alone, so the index layout must stay
            // fixed.
            GLES20.glDeleteBuffers(3, Function.vbo, 0);
            GLES20.glGenBuffers(3, Function.vbo, 0);
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, Function.vbo[Function.POINTS]);
            GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, Function.pointsBuffer.capacity() * 4, Function.pointsBuffer, GLES20.GL_STATIC_DRAW);
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, Function.vbo[Function.NORMAL]);
            GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, Function.normalBuffer.capacity() * 4, Function.normalBuffer, GLES20.GL_STATIC_DRAW);

            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, Function.vbo[Function.IM]);
            GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, Function.imBuffer.capacity() * 4, Function.imBuffer, GLES20.GL_STATIC_DRAW);


            GLES20.glDeleteBuffers(2, Function.vbo2, 0);
            GLES20.glGenBuffers(2, Function.vbo2, 0);
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, Function.vbo2[0]);
            GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, Function.pointsBuffer2.capacity() * 4, Function.pointsBuffer2, GLES20.GL_STATIC_DRAW);
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, Function.vbo2[1]);
            GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, Function.normalBuffer2.capacity() * 4, Function.normalBuffer2, GLES20.GL_STATIC_DRAW);
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        }

        // Width shrinks with camera distance: with heightPixels 1800 and z -20, 6/90*1800/20 gives
        // 6, and distances below 1 count as 1.
        float line_size=6.0f/90.0f*MainActivity.display.heightPixels/Math.max(-MainActivity.z,1.0f);
        GLES20.glLineWidth(line_size);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT+GLES20.GL_DEPTH_BUFFER_BIT);
        Matrix.setIdentityM(view,0);
        Matrix.translateM(view,0,0.0f,0.0f,MainActivity.z);
        // rotateM multiplies on the right, so vertices turn about Y first, then about X, then are
        // translated by z; viewGiro repeats the rotations without the translation for lighting.
        Matrix.rotateM(view,0,MainActivity.angleX,1.0f,0.0f,0.0f);
        Matrix.rotateM(view,0,MainActivity.angleY,0.0f,1.0f,0.0f);
        Matrix.setIdentityM(viewGiro,0);
        Matrix.rotateM(viewGiro,0,MainActivity.angleX,1.0f,0.0f,0.0f);
        Matrix.rotateM(viewGiro,0,MainActivity.angleY,0.0f,1.0f,0.0f);
        Matrix.multiplyMM(viewProj,0,projection,0,view,0);
        Ejes.draw(viewProj);
        Function.draw(viewProj,viewGiro);
    }

    public void onSurfaceChanged(GL10 unused,int width,int height){
        GLES20.glViewport(0, 0, width, height);
        float ratio=(float)width/height;
        // tan(30 degrees): half-height of the view volume at the near plane
        float f=0.57735026f;
        // Near plane 1, far plane 2000; scaling the width by ratio keeps the image from
        // stretching.
        Matrix.frustumM(projection,0,-ratio*f,ratio*f,-f,f,1.0f,2000.0f);
    }
}
