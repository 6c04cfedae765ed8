/*
 * Builds and draws three colored coordinate axes, each an arrow-tipped line plus a small letter
 * glyph past its tip, with a minimal OpenGL ES 2.0 shader pair. The static initializer runs once
 * when the class loads. It passes the vertex arrays through Modelado.scale, and the third axis and
 * its glyph also through Modelado.rotY, then copies every array into direct native-order buffers.
 * init must then run with a GL context current to compile, link and cache the handles, and draw
 * uses them with a caller-supplied view-projection matrix.
 */
package com.bradetec.functionsploter3d;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Funciones para la creacion y visualizacion de los ejes
 */
public class Ejes {
	/**
	 * Red axis along the third coordinate: vertices 0-3 form two parallel segments 0.005 apart
	 * that thicken the line, vertex 4 is the tip at 3 and vertices 5 and 6 are the arrowhead barbs
	 * at 2.9.
	 */
	static final float[] ejeX= {
			0,0.0025f,0,
			0,0.0025f,3,
			0,-0.0025f,0,
			0,-0.0025f,3,
			0,0,3,
			0,0.05f,2.9f,
			0,-0.05f,2.9f
	};

	/**
	 * Same layout as ejeX but running along the first coordinate, drawn green with the same index
	 * list ordenEje2.
	 */
	static final float[] ejeY= {
			0,0.0025f,0,
			3,0.0025f,0,
			0,-0.0025f,0,
			3,-0.0025f,0,
			3,0,0,
			2.9f,0.05f,0,
			2.9f,-0.05f,0
	};

	/**
	 * Blue axis along the second coordinate with a single shaft segment; vertex 1 is both the
	 * shaft end and the tip where the barbs at indices 2 and 3 meet.
	 */
	static final float[] ejeZ= {
		0,0,0,
		0,3,0,
		0.05f,2.9f,0,
		-0.05f,2.9f,0
	};

	/**
	 * GL_LINES index pairs over ejeZ: 0-1 shaft, 1-2 and 1-3 barbs.
	 */
	static final short ordenEje[]={0,1,1,2,1,3};
	/**
	 * GL_LINES index pairs for ejeX and ejeY: 0-1 and 2-3 the doubled shaft, 4-5 and 4-6 the
	 * barbs.
	 */
	static final short ordenEje2[]={0,1,2,3,4,5,4,6};
	/**
	 * Applies only the viewProj uniform with no model matrix, so any placement of the axes must
	 * already be in the vertex arrays.
	 */
	private static final String vertexShaderCode =
			"uniform mat4 viewProj;" +
					"attribute vec4 pos;" +
					"void main(){" +
					"gl_Position=viewProj*pos;" +
					"}";
	/**
	 * Every fragment takes the uniform color, which draw switches once per axis.
	 */
	private static final String fragmentShaderCode =
			"precision mediump float;" +
					"uniform vec4 color;" +
					"void main(){" +
					"gl_FragColor=color;" +
					"}";

	/**
	 * Drawn unindexed as GL_LINES, so its four vertices make two crossing strokes just past the
	 * red tip.
	 */
	static final float[] X= {
			0,0.05f,3.15f,
			0,-0.05f,3.25f,
			0,-0.05f,3.15f,
			0,0.05f,3.25f
	};

	/**
	 * Two strokes: 0-1 the long diagonal, and 2-3 a short arm starting at that diagonal's midpoint
	 * (3.2, 0).
	 */
	static final float[] Y={
			3.25f,0.05f,0,
			3.15f,-0.05f,0,
			3.2f,0,0,
			3.15f,0.05f,0
	};

	/**
	 * Joined by Zorden into a three-stroke zigzag 0-1, 1-2, 2-3.
	 */
	static final float[] Z={
			0.05f,3.15f,0,
			-0.05f,3.15f,0,
			0.05f,3.25f,0,
			-0.05f,3.25f,0
	};

	static final short Zorden[] ={0,1,1,2,2,3};
	static final float[] rojo={1,0,0,1};
	static final float[] verde={0,0.75f,0,1};
	static final float[] azul={0,0,1,1};

	/**
	 * Filled once in the static initializer and read by GL on every draw call.
	 */
	static final FloatBuffer ejeXBuffer;
	static final FloatBuffer ejeYBuffer;
	static final FloatBuffer ejeZBuffer;
	static final FloatBuffer XBuffer;
	static final FloatBuffer YBuffer;
	static final FloatBuffer ZBuffer;
	static final ShortBuffer ordenEjeBuffer;
	static final ShortBuffer ordenEje2Buffer;
	static final ShortBuffer ZordenBuffer;
	static final FloatBuffer rojoBuffer;
	static final FloatBuffer verdeBuffer;
	static final FloatBuffer azulBuffer;

	/**
	 * Set only by init, so draw must not run before init.
	 */
	static private int posHandle;
	static private int viewProjHandle;
	static private int colorHandle;
	static private int program;

	static {
		// Scaling runs before the buffers are filled, because put copies the current values and
		// later changes to the arrays never reach GL.
		Modelado.scale(ejeX,4,4,4);
		Modelado.scale(ejeY,4,4,4);
		Modelado.scale(ejeZ,4,4,4);
		Modelado.scale(X,4,4,4);
		Modelado.scale(Y,4,4,4);
		Modelado.scale(Z,4,4,4);

		// Each buffer is sized as element count times element size, 4 bytes per float and 2 per
		// short. The position is reset to 0 after put because GL reads from the buffer's current
		// position.
		ByteBuffer bb=ByteBuffer.allocateDirect(ejeX.length*4);
		bb.order(ByteOrder.nativeOrder());
		ejeXBuffer=bb.asFloatBuffer();
		ejeXBuffer.put(ejeX);
		((Buffer) ejeXBuffer).position(0);

		bb=ByteBuffer.allocateDirect(ejeY.length*4);
		bb.order(ByteOrder.nativeOrder());
		ejeYBuffer=bb.asFloatBuffer();
		ejeYBuffer.put(ejeY);
		((Buffer) ejeYBuffer).position(0);

		// Only the blue axis and its glyph are rotated, by a quarter of pi about Y, after scaling.
		// The red and green data were already copied unrotated.
		Modelado.rotY(ejeZ,-Math.PI/4);
		bb=ByteBuffer.allocateDirect(ejeZ.length*4);
		bb.order(ByteOrder.nativeOrder());
		ejeZBuffer=bb.asFloatBuffer();
		ejeZBuffer.put(ejeZ);
		((Buffer) ejeZBuffer).position(0);

		bb=ByteBuffer.allocateDirect(X.length*4);
		bb.order(ByteOrder.nativeOrder());
		XBuffer=bb.asFloatBuffer();
		XBuffer.put(X);
		((Buffer) XBuffer).position(0);

		bb=ByteBuffer.allocateDirect(Y.length*4);
		bb.order(ByteOrder.nativeOrder());
		YBuffer=bb.asFloatBuffer();
		YBuffer.put(Y);
		((Buffer) YBuffer).position(0);

		Modelado.rotY(Z,-Math.PI/4);
		bb=ByteBuffer.allocateDirect(Z.length*4);
		bb.order(ByteOrder.nativeOrder());
		ZBuffer=bb.asFloatBuffer();
		ZBuffer.put(Z);
		((Buffer) ZBuffer).position(0);

		bb=ByteBuffer.allocateDirect(ordenEje.length*2);
		bb.order(ByteOrder.nativeOrder());
		ordenEjeBuffer=bb.asShortBuffer();
		ordenEjeBuffer.put(ordenEje);
		((Buffer) ordenEjeBuffer).position(0);

		bb=ByteBuffer.allocateDirect(ordenEje2.length*2);
		bb.order(ByteOrder.nativeOrder());
		ordenEje2Buffer=bb.asShortBuffer();
		ordenEje2Buffer.put(ordenEje2);
		((Buffer) ordenEje2Buffer).position(0);

		bb=ByteBuffer.allocateDirect(Zorden.length*2);
		bb.order(ByteOrder.nativeOrder());
		ZordenBuffer=bb.asShortBuffer();
		ZordenBuffer.put(Zorden);
		((Buffer) ZordenBuffer).position(0);

		bb=ByteBuffer.allocateDirect(rojo.length*4);
		bb.order(ByteOrder.nativeOrder());
		rojoBuffer=bb.asFloatBuffer();
		rojoBuffer.put(rojo);
		((Buffer) rojoBuffer).position(0);

		bb=ByteBuffer.allocateDirect(verde.length*4);
		bb.order(ByteOrder.nativeOrder());
		verdeBuffer=bb.asFloatBuffer();
		verdeBuffer.put(verde);
		((Buffer) verdeBuffer).position(0);

		bb=ByteBuffer.allocateDirect(azul.length*4);
		bb.order(ByteOrder.nativeOrder());
		azulBuffer=bb.asFloatBuffer();
		azulBuffer.put(azul);
		((Buffer) azulBuffer).position(0);

	}

	/**
	 * Agrega al programa los shaders necesarios para el dibujado de los ejes
	 * correspondientes
	 */
	public static void init(){

		int vertexShader=GLES20.glCreateShader(GLES20.GL_VERTEX_SHADER);

		// Failures creating or compiling a shader are only logged and execution continues, while
		// failures creating or linking the program end the process.
		if(vertexShader==0){
			Log.e("EJES","Creating vertexShader");
		}

		GLES20.glShaderSource(vertexShader,vertexShaderCode);
		GLES20.glCompileShader(vertexShader);
		// This one-element array is reused for both compile statuses and the link status.
		int[] compiled =new int [1];
		GLES20.glGetShaderiv(vertexShader, GLES20.GL_COMPILE_STATUS, compiled, 0);
		if(compiled[0]==0){
			Log.e("EJES","Compiling vertexShader");
		}

		int fragmentShader=GLES20.glCreateShader(GLES20.GL_FRAGMENT_SHADER);

		if(fragmentShader==0){
			Log.e("EJES","Creating fragmentShader");
		}

		GLES20.glShaderSource(fragmentShader,fragmentShaderCode);
		GLES20.glCompileShader(fragmentShader);
		GLES20.glGetShaderiv(fragmentShader, GLES20.GL_COMPILE_STATUS, compiled, 0);
		if(compiled[0]==0){
			Log.e("EJES","Compiling fragmentShader");
		}

		program=GLES20.glCreateProgram();

		if(program==0){
			Log.e("EJES","Creating program");
			System.exit(-1);
		}

		GLES20.glAttachShader(program,vertexShader);
		GLES20.glAttachShader(program,fragmentShader);
		GLES20.glLinkProgram(program);
		GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, compiled, 0);
		if(compiled[0]==0){
			Log.e("EJES","compiling program");
			System.exit(-1);
		}
		posHandle=GLES20.glGetAttribLocation(program,"pos");
		viewProjHandle=GLES20.glGetUniformLocation(program,"viewProj");
		colorHandle=GLES20.glGetUniformLocation(program,"color");
	}

	/**
	 * Dibuja los ejes correspondientes
	 * @param viewProj La matriz viewProj calculada
	 */
	public static void draw(float [] viewProj ){
		// Each color block sets the color uniform, points the attribute at the shaft buffer and
		// draws it by index, then repoints the attribute at the glyph buffer and draws again.
		GLES20.glUseProgram(program);

		GLES20.glUniformMatrix4fv(viewProjHandle,1,false,viewProj,0);
		GLES20.glEnableVertexAttribArray(posHandle);
		GLES20.glUniform4fv(colorHandle,1,rojoBuffer);
		// Stride 12 is three 4-byte floats, matching the packed xyz layout.
		GLES20.glVertexAttribPointer(posHandle,3,GLES20.GL_FLOAT,false,12,ejeXBuffer);
		GLES20.glDrawElements(GLES20.GL_LINES,ordenEje2.length,GLES20.GL_UNSIGNED_SHORT,ordenEje2Buffer);
		GLES20.glVertexAttribPointer(posHandle,3,GLES20.GL_FLOAT,false,12,XBuffer );
		// X.length/3 is the vertex count: 12 floats give 4 vertices, which make two line segments.
		GLES20.glDrawArrays(GLES20.GL_LINES,0,X.length/3);

		GLES20.glUniform4fv(colorHandle,1,verdeBuffer);
		GLES20.glVertexAttribPointer(posHandle,3,GLES20.GL_FLOAT,false,12,ejeYBuffer);
		GLES20.glDrawElements(GLES20.GL_LINES,ordenEje2.length,GLES20.GL_UNSIGNED_SHORT,ordenEje2Buffer);
		GLES20.glVertexAttribPointer(posHandle,3,GLES20.GL_FLOAT,false,12,YBuffer);
		GLES20.glDrawArrays(GLES20.GL_LINES,0,Y.length/3);

		GLES20.glUniform4fv(colorHandle,1,azulBuffer);
		GLES20.glVertexAttribPointer(posHandle,3,GLES20.GL_FLOAT,false,12,ejeZBuffer);
		// The blue shaft uses ordenEje because ejeZ has only four vertices, and the indices 4 to 6
		// in ordenEje2 would run past them.
		GLES20.glDrawElements(GLES20.GL_LINES, ordenEje.length, GLES20.GL_UNSIGNED_SHORT, ordenEjeBuffer );
		GLES20.glVertexAttribPointer(posHandle,3,GLES20.GL_FLOAT,false,12,ZBuffer);
		// Unlike the other glyphs this one is indexed, so six indices reuse vertices to form three
		// connected strokes.
		GLES20.glDrawElements(GLES20.GL_LINES, Zorden.length, GLES20.GL_UNSIGNED_SHORT, ZordenBuffer );
		GLES20.glDisableVertexAttribArray(posHandle);

	}

}
