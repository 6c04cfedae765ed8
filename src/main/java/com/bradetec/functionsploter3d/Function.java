/*
 * Builds a height-coloured surface mesh on the CPU and draws it with OpenGL ES 2.0 in up to two
 * passes. Static initialisers create two copies of the same grid (points and points2), compute
 * normals for each against the shared index list order, and copy every array into a direct
 * native-order buffer. init and then init2 must run on the GL thread with a current context: each
 * compiles a shader program, caches its handles and uploads its vertex buffers, and init2 replaces
 * the shared index buffer. draw then renders the first surface and, when MainActivity.complejo is
 * set, the second one, while GLRenderer can re-upload the vbo and vbo2 buffers between frames.
 */
package com.bradetec.functionsploter3d;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class Function {
    /**
     * Divisor for the shaders' tam uniform: draw passes 5.0f/tam, which is 0.5 at the starting
     * 10.0f, so changing tam rescales the depth used for the specular eye vector.
     */
    static float tam=10.0f;

    //-----------------------Shader1--------
    final static int[] vbo = new int[3];
    /**
     * Slot numbers into vbo, used by init, draw and GLRenderer's upload.
     */
    final static int POINTS=0;
    final static int NORMAL=1;
    final static int IM=2;

    /**
     * Passes object-space pos.y on as y so the colour follows the surface's own height whatever
     * the camera does, while normals and positions go through viewGiro for lighting. The normal is
     * extended with w=1.0, so any translation in viewGiro would shift normals; it must stay a pure
     * rotation, as GLRenderer builds it. v_pos.z becomes (z_rot - z)*tam, which with draw's
     * z=-MainActivity.z and tam=0.5 is 0.5*(z_rot + MainActivity.z).
     */
    private final static String vertexShaderCode =
                    "uniform mat4 viewProj;"+
                    "uniform mat4 viewGiro;"+
                    "attribute vec4 pos;"+
                    "varying vec3 v_pos;"+
                    "varying float y;"+
                    "attribute vec3 a_normal;"+
                    "varying vec3 v_normal;"+
                    "attribute float a_im;"+
                    "varying float v_im;"+
                    "uniform float z;"+
                    "uniform float tam;"+
                    "void main(){"+
                    "y=pos.y;"+
                    "v_im=a_im;"+
                    "v_normal=vec3(viewGiro*vec4(a_normal,1.0));"+
                    "v_pos=vec3(viewGiro*pos);"+
                    "v_pos.z=v_pos.z*tam-z*tam;"+
                    "gl_Position=viewProj*pos;"+
                    "}";

    /**
     * Discards a fragment whose interpolated a_im is exactly 1.0, so only triangles whose three
     * vertices all carry 1.0 in the im buffer vanish completely. Colour is a sum of Gaussians in
     * height y: at y=0 it is about (0.37, 1.0, 0.37), at y=10 about (1.0, 0.37, 0.02), and marron
     * grows only above y=10. Diffuse uses abs(dot) so both faces are lit, mapped into 0.25..1.0,
     * and a white specular term with exponent 32 is added to every channel.
     */
    private final static String fragmentShaderCode =
                    "precision mediump float;"+
                    "varying vec3 v_pos;"+
                    "varying float y;"+
                    "varying vec3 v_normal;"+
                    "const vec3 lightDirection=vec3(0.0,0.0,1.0);"+
                    "const float PI=3.1415926535897932384626433832795;"+
                    "varying float v_im;"+
                    "void main(){"+
                    "if(v_im==1.0){"+
                    "discard;"+
                    "}"+
                    "vec3 color=vec3(0.0);"+
                    "float y2=min(y-10.0,0.0);"+
                    "float y3=min(y+10.0,0.0);"+
                    "float marron=1.0-exp(-0.02*max(y-10.0,0.0));"+
                    "color.r=exp(-0.01*y2*y2)+0.66-0.66*exp(0.02*y3)-0.5*marron;"+
                    "color.g=exp(-0.01*y*y)+0.2*marron;"+
                    "y2=max(y+10.0,0.0);"+
                    "color.b=exp(-0.01*y2*y2);"+
                    "vec3 normal=normalize(v_normal);"+
                    "float diffuse=abs(dot(normal,lightDirection));"+
                    "diffuse=0.75*diffuse+0.25;"+
                    "vec3 lightReflect=normalize(reflect(lightDirection,normal));"+
                    "vec3 toEye=normalize(v_pos);"+
                    "float specular=pow(max(dot(lightReflect,toEye),0.0),32.0);"+
                    "gl_FragColor=vec4(color.rgb*diffuse+specular,1.0);"+
                    "}";

    /**
     * Shared by both programs: init2 deletes init's buffer and generates a new name into the same
     * slot, so after init2 ibo[0] refers to the second upload of the same order data.
     */
    private final static int[] ibo = new int[1];

    /**
     * Three floats per vertex, as draw reads them with size 3; the static block below transforms
     * this array in place before any copy is made.
     */
    final static float[] points=Modelado.meshQuad_points(20.0f,20.0f,100,100);
    /**
     * Triangle index list, three indices per triangle, shared by both surfaces and both normal
     * computations, so points2 must keep the same vertex count and layout as points. GL reads the
     * values as unsigned 16-bit, so a negative Java short addresses vertices 32768 to 65535.
     */
    final static short[] order=Modelado.meshQuad_order(100,100);
    final static float normal[];
    /**
     * One flag per vertex for a_im; a new float array is all zeros, so nothing is discarded until
     * a 1.0 is written into imBuffer and uploaded.
     */
    final static float[] im;
    /**
     * Direct buffers in native byte order, which glBufferData needs; put copies the arrays, so
     * later writes to points, normal or im do not reach these buffers, and GLRenderer uploads only
     * what the buffers hold.
     */
    final static FloatBuffer pointsBuffer;
    final static FloatBuffer normalBuffer;
    final static ShortBuffer orderBuffer;
    final static FloatBuffer imBuffer;

    static{
        // Order matters: the normals are computed from the already rotated points, and both steps
        // happen before the copy into pointsBuffer.
        Modelado.rotX(points,-Math.PI/2);
        normal=Modelado.getNormal(points,order);
        // points.length/3 vertices, e.g. 30 floats give 10 flags.
        im=new float[points.length/3];
        ByteBuffer bb = ByteBuffer.allocateDirect(points.length * 4);
        bb.order(ByteOrder.nativeOrder());
        pointsBuffer = bb.asFloatBuffer();
        pointsBuffer.put(points);
        // Rewinding after put makes GL read the buffer from its first element.
        pointsBuffer.position(0);

        bb = ByteBuffer.allocateDirect(normal.length * 4);
        bb.order(ByteOrder.nativeOrder());
        normalBuffer = bb.asFloatBuffer();
        normalBuffer.put(normal);
        normalBuffer.position(0);

        // Two bytes per short index, against four per float above.
        bb = ByteBuffer.allocateDirect(order.length * 2);
        bb.order(ByteOrder.nativeOrder());
        orderBuffer = bb.asShortBuffer();
        orderBuffer.put(order);
        orderBuffer.position(0);

        bb = ByteBuffer.allocateDirect(im.length*4);
        bb.order(ByteOrder.nativeOrder());
        imBuffer = bb.asFloatBuffer();
        imBuffer.put(im);
        imBuffer.position(0);
    }

    private static int program;
    private static int viewProjHandle, viewGiroHandle, zHandle, tamHandle;
    private static int posHandle,normalHandle,imHandle;
    /**
     * Must be called on the GL thread with a current context, before draw and before init2. Any
     * failure to create, compile or link logs a message under the FUNCTION tag and ends the whole
     * process with System.exit(-1) rather than returning.
     */
    public static void init(){
        int vertexShader = GLES20.glCreateShader(GLES20.GL_VERTEX_SHADER);
        if(vertexShader==0){
            Log.e("FUNCTION","Creating vertexShader");
            System.exit(-1);
        }
        GLES20.glShaderSource(vertexShader,vertexShaderCode);
        GLES20.glCompileShader(vertexShader);
        // Reused for every status query below; 0 means failure.
        int[] ok=new int[1];
        GLES20.glGetShaderiv(vertexShader,GLES20.GL_COMPILE_STATUS,ok,0);
        if(ok[0]==0){
            Log.e("FUNCTION","Compiling vertexShader");
            System.exit(-1);
        }

        int fragmentShader = GLES20.glCreateShader(GLES20.GL_FRAGMENT_SHADER);
        if(fragmentShader==0){
            Log.e("FUNCTION","Creating fragmentShader");
            System.exit(-1);
        }
        GLES20.glShaderSource(fragmentShader,fragmentShaderCode);
        GLES20.glCompileShader(fragmentShader);
        GLES20.glGetShaderiv(fragmentShader,GLES20.GL_COMPILE_STATUS,ok,0);
        if(ok[0]==0){
            Log.e("FUNCTION","Compiling fragmentShader");
            System.exit(-1);
        }

        program=GLES20.glCreateProgram();
        if(program==0){
            Log.e("FUNCTION","Creating program");
            System.exit(-1);
        }
        GLES20.glAttachShader(program,vertexShader);
        GLES20.glAttachShader(program,fragmentShader);
        GLES20.glLinkProgram(program);
        GLES20.glGetProgramiv(program,GLES20.GL_LINK_STATUS,ok,0);
        if(ok[0]==0){
            Log.e("FUNCTION","compiling program");
            System.exit(-1);
        }
        // Cached for draw; a name that is absent from the linked program, or unused by it, gives
        // -1.
        viewProjHandle=GLES20.glGetUniformLocation(program,"viewProj");
        viewGiroHandle=GLES20.glGetUniformLocation(program,"viewGiro");
        zHandle=GLES20.glGetUniformLocation(program,"z");
        tamHandle=GLES20.glGetUniformLocation(program,"tam");
        posHandle=GLES20.glGetAttribLocation(program,"pos");
        normalHandle=GLES20.glGetAttribLocation(program,"a_normal");
        imHandle=GLES20.glGetAttribLocation(program,"a_im");
        // Sizes are in bytes while capacity counts elements, hence 4 per float here and 2 per
        // short for the index buffer.
        GLES20.glGenBuffers(3,vbo,0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER,vbo[POINTS]);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER,pointsBuffer.capacity()*4,pointsBuffer,GLES20.GL_STATIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER,vbo[NORMAL]);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER,normalBuffer.capacity()*4,normalBuffer,GLES20.GL_STATIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER,vbo[IM]);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER,imBuffer.capacity()*4,imBuffer,GLES20.GL_STATIC_DRAW);
        // Unbinding keeps later buffer calls from landing in the last VBO bound here.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER,0);

        GLES20.glGenBuffers(1,ibo,0);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER,ibo[0]);
        GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER,orderBuffer.capacity()*2,orderBuffer,GLES20.GL_STATIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER,0);
    }

    //-----------------------Shader2--------
    final static int[] vbo2 = new int[2];

    /**
     * Mirror of the first fragment shader with each colour term turned into 1 minus it, so at y=0
     * the colour is about (0.63, 0.0, 0.63) instead of (0.37, 1.0, 0.37). It reads no v_im and
     * never discards, so the second surface has no hidden triangles.
     */
    private final static String fragmentShaderCode2 =
                    "precision mediump float;"+
                    "varying vec3 v_pos;"+
                    "varying float y;"+
                    "varying vec3 v_normal;"+
                    "const vec3 lightDirection=vec3(0.0,0.0,1.0);"+
                    "const float PI=3.1415926535897932384626433832795;"+
                    "void main(){"+
                    "vec3 color=vec3(0.0);"+
                    "float y2=min(y-10.0,0.0);"+
                    "float y3=min(y+10.0,0.0);"+
                    "float marron=1.0-exp(-0.02*max(y-10.0,0.0));"+
                    "color.r=1.0-exp(-0.01*y2*y2)-0.66+0.66*exp(0.02*y3)+0.5*marron;"+
                    "color.g=1.0-exp(-0.01*y*y)-0.2*marron;"+
                    "y2=max(y+10.0,0.0);"+
                    "color.b=1.0-exp(-0.01*y2*y2);"+
                    "vec3 normal=normalize(v_normal);"+
                    "float diffuse=abs(dot(normal,lightDirection));"+
                    "diffuse=0.75*diffuse+0.25;"+
                    "vec3 lightReflect=normalize(reflect(lightDirection,normal));"+
                    "vec3 toEye=normalize(v_pos);"+
                    "float specular=pow(max(dot(lightReflect,toEye),0.0),32.0);"+
                    "gl_FragColor=vec4(color.rgb*diffuse+specular,1.0);"+
                    "}";

    /**
     * A separate grid built with the same arguments as points, so it lines up with order while
     * having buffers of its own.
     */
    final static float[] points2=Modelado.meshQuad_points(20.0f,20.0f,100,100);
    final static float normal2[];
    final static FloatBuffer pointsBuffer2;
    final static FloatBuffer normalBuffer2;

    static{
        Modelado.rotX(points2,-Math.PI/2);
        // Normals come from points2 but from the first surface's index list, which holds only
        // while both grids share one layout.
        normal2=Modelado.getNormal(points2,order);
        ByteBuffer bb = ByteBuffer.allocateDirect(points2.length * 4);
        bb.order(ByteOrder.nativeOrder());
        pointsBuffer2 = bb.asFloatBuffer();
        pointsBuffer2.put(points2);
        pointsBuffer2.position(0);

        bb = ByteBuffer.allocateDirect(normal2.length * 4);
        bb.order(ByteOrder.nativeOrder());
        normalBuffer2 = bb.asFloatBuffer();
        normalBuffer2.put(normal2);
        normalBuffer2.position(0);
    }

    private static int program2;
    private static int viewProjHandle2, viewGiroHandle2, zHandle2, tamHandle2;
    /**
     * No im handle: the second fragment shader declares no a_im input.
     */
    private static int posHandle2,normalHandle2;
    /**
     * The same setup as init, but with the vertex shader shared and no im buffer. It deletes the
     * buffer made by init before it generates ibo[0] again.
     */
    public static void init2(){
        int vertexShader2 = GLES20.glCreateShader(GLES20.GL_VERTEX_SHADER);
        if(vertexShader2==0){
            Log.e("FUNCTION2","Creating vertexShader");
            System.exit(-1);
        }
        GLES20.glShaderSource(vertexShader2,vertexShaderCode);
        GLES20.glCompileShader(vertexShader2);
        int[] ok=new int[1];
        GLES20.glGetShaderiv(vertexShader2,GLES20.GL_COMPILE_STATUS,ok,0);
        if(ok[0]==0){
            Log.e("FUNCTION2","Compiling vertexShader");
            System.exit(-1);
        }

        int fragmentShader2 = GLES20.glCreateShader(GLES20.GL_FRAGMENT_SHADER);
        if(fragmentShader2==0){
            Log.e("FUNCTION2","Creating fragmentShader");
            System.exit(-1);
        }
        GLES20.glShaderSource(fragmentShader2,fragmentShaderCode2);
        GLES20.glCompileShader(fragmentShader2);
        GLES20.glGetShaderiv(fragmentShader2,GLES20.GL_COMPILE_STATUS,ok,0);
        if(ok[0]==0){
            Log.e("FUNCTION2","Compiling fragmentShader");
            System.exit(-1);
        }

        program2=GLES20.glCreateProgram();
        if(program2==0){
            Log.e("FUNCTION2","Creating program");
            System.exit(-1);
        }
        GLES20.glAttachShader(program2,vertexShader2);
        GLES20.glAttachShader(program2,fragmentShader2);
        GLES20.glLinkProgram(program2);
        GLES20.glGetProgramiv(program2,GLES20.GL_LINK_STATUS,ok,0);
        if(ok[0]==0){
            Log.e("FUNCTION2","compiling program");
            System.exit(-1);
        }
        viewProjHandle2=GLES20.glGetUniformLocation(program2,"viewProj");
        viewGiroHandle2=GLES20.glGetUniformLocation(program2,"viewGiro");
        zHandle2=GLES20.glGetUniformLocation(program2,"z");
        tamHandle2=GLES20.glGetUniformLocation(program2,"tam");
        posHandle2=GLES20.glGetAttribLocation(program2,"pos");
        normalHandle2=GLES20.glGetAttribLocation(program2,"a_normal");
        // vbo2[0] holds positions and vbo2[1] normals, the slots draw and GLRenderer both rely on.
        GLES20.glGenBuffers(2,vbo2,0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER,vbo2[0]);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER,pointsBuffer2.capacity()*4,pointsBuffer2,GLES20.GL_STATIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER,vbo2[1]);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER,normalBuffer2.capacity()*4,normalBuffer2,GLES20.GL_STATIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER,0);

        GLES20.glDeleteBuffers(1,ibo,0);
        GLES20.glGenBuffers(1,ibo,0);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER,ibo[0]);
        GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER,orderBuffer.capacity()*2,orderBuffer,GLES20.GL_STATIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER,0);
    }

    /**
     * Needs init and init2 to have run on the current context. Both passes get the same uniforms:
     * MainActivity.z negated for z, and 5/tam for tam.
     */
    public static void draw(float[] _viewProj, float[] _viewGiro){
        GLES20.glUseProgram(program);
        GLES20.glUniformMatrix4fv(viewProjHandle,1,false,_viewProj,0);
        GLES20.glUniformMatrix4fv(viewGiroHandle,1,false,_viewGiro,0);
        GLES20.glUniform1f(zHandle,-MainActivity.z);
        GLES20.glUniform1f(tamHandle,5.0f/tam);
        GLES20.glEnableVertexAttribArray(posHandle);
        GLES20.glEnableVertexAttribArray(normalHandle);
        GLES20.glEnableVertexAttribArray(imHandle);
        // Each attribute pointer records the buffer bound at the time of the call, so the array
        // binding can go back to 0 before drawing; stride 0 means tightly packed floats.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER,vbo[POINTS]);
        GLES20.glVertexAttribPointer(posHandle,3,GLES20.GL_FLOAT,false,0,0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER,vbo[NORMAL]);
        GLES20.glVertexAttribPointer(normalHandle,3,GLES20.GL_FLOAT,false,0,0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER,vbo[IM]);
        GLES20.glVertexAttribPointer(imHandle,1,GLES20.GL_FLOAT,false,0,0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER,0);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER,ibo[0]);
        // order.length indices make order.length/3 triangles, read from offset 0 of the bound
        // element buffer.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES,order.length,GLES20.GL_UNSIGNED_SHORT,0);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER,0);
        // Disabling keeps these arrays from staying on for whatever draws next, such as Ejes at
        // the start of the following frame.
        GLES20.glDisableVertexAttribArray(posHandle);
        GLES20.glDisableVertexAttribArray(normalHandle);
        GLES20.glDisableVertexAttribArray(imHandle);

        // Second pass with the inverted colouring over the same indices and depth buffer, so where
        // the surfaces overlap the nearer fragment wins.
        if(MainActivity.complejo) {
            GLES20.glUseProgram(program2);
            GLES20.glUniformMatrix4fv(viewProjHandle2, 1, false, _viewProj, 0);
            GLES20.glUniformMatrix4fv(viewGiroHandle2, 1, false, _viewGiro, 0);
            GLES20.glUniform1f(zHandle2, -MainActivity.z);
            GLES20.glUniform1f(tamHandle2, 5.0f / tam);
            GLES20.glEnableVertexAttribArray(posHandle2);
            GLES20.glEnableVertexAttribArray(normalHandle2);
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vbo2[0]);
            GLES20.glVertexAttribPointer(posHandle2, 3, GLES20.GL_FLOAT, false, 0, 0);
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vbo2[1]);
            GLES20.glVertexAttribPointer(normalHandle2, 3, GLES20.GL_FLOAT, false, 0, 0);
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
            GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, ibo[0]);
            GLES20.glDrawElements(GLES20.GL_TRIANGLES, order.length, GLES20.GL_UNSIGNED_SHORT, 0);
            GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
            GLES20.glDisableVertexAttribArray(posHandle2);
            GLES20.glDisableVertexAttribArray(normalHandle2);
        }

    }
}
