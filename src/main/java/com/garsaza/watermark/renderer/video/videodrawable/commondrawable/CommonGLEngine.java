/*
 * Draws an external OES texture onto a quad with a fixed shader program, either as is or with
 * pixels near a key colour made transparent. The constructor compiles and links the shaders,
 * uploads positions and texture coordinates into one vertex buffer, and looks up every attribute
 * and uniform location. After that, drawTexture is called per frame and release once at the end.
 * All of these need the same GL context current. The OES texture itself belongs to the caller.
 */
package com.garsaza.watermark.renderer.video.videodrawable.commondrawable;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import androidx.annotation.IntRange;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws an external OES texture, optionally keying out a chosen color (matting).
 */
public class CommonGLEngine {
    private static final String TAG = "CommonGLEngine";

    public static final String POSITION_ATTRIBUTE = "aPosition";
    public static final String TEXTURE_MATRIX_UNIFORM = "uTextureMatrix";
    public static final String TEXTURE_COORD_ATTRIBUTE = "aTextureCoordinate";
    public static final String TEXTURE_A_SAMPLER_UNIFORM = "uATextureSampler";            // A
    public static final String I_FILTER_R_UNIFORM = "iFilterR";
    public static final String I_FILTER_G_UNIFORM = "iFilterG";
    public static final String I_FILTER_B_UNIFORM = "iFilterB";
    public static final String I_FILTER_T_UNIFORM = "iFilterT";
    public static final String I_MATTING_UNIFORM = "matting";


    /**
     * Positions pass through in clip space. Texture coordinates are multiplied by the
     * SurfaceTexture transform before sampling.
     */
    public static final String vertexShaderCode =
            "" +
                    "attribute vec4 " + POSITION_ATTRIBUTE + ";\n" +
                    "uniform mat4 " + TEXTURE_MATRIX_UNIFORM + ";\n" +
                    "attribute vec4 " + TEXTURE_COORD_ATTRIBUTE + ";\n" +
                    "varying vec2 vTextureCoord;\n" +
                    "void main()\n" +
                    "{\n" +
                    "  vTextureCoord = (" + TEXTURE_MATRIX_UNIFORM + " * " + TEXTURE_COORD_ATTRIBUTE + ").xy;\n" +
                    "  gl_Position = " + POSITION_ATTRIBUTE + ";\n" +
                    "}";

    /**
     * When matting is above 99, a pixel whose red-mean weighted RGB distance from the key colour
     * is below the threshold gets alpha 0; every other pixel keeps alpha 1. Example key
     * {0,255,0,10}: iFilterG=1 and iFilterT=30/255≈0.118. Pure green gives diff 0 and becomes
     * transparent, while (0,0.9,0) gives sqrt(4·0.01)=0.2 and stays opaque.
     */
    public static final String fragmentShaderCode =
            "" +
                    "#extension GL_OES_EGL_image_external : require\n" +
                    "precision mediump float;\n" +
                    "uniform samplerExternalOES " + TEXTURE_A_SAMPLER_UNIFORM + ";\n" +
                    "varying vec2 vTextureCoord;\n" +
                    "uniform float " + I_FILTER_R_UNIFORM + ";     \n" +
                    "uniform float " + I_FILTER_G_UNIFORM + ";     \n" +
                    "uniform float " + I_FILTER_B_UNIFORM + ";     \n" +
                    "uniform float " + I_FILTER_T_UNIFORM + ";     \n" +
                    "uniform float " + I_MATTING_UNIFORM + ";     \n" +
                    "uniform vec2  vFilterCoord;   \n" +
                    "void main()\n" +
                    "{\n" +
                    "  vec4 vAColor = texture2D(" + TEXTURE_A_SAMPLER_UNIFORM + ", vTextureCoord); \n" +
                    "  float alpha = 1.0;                                          \n" +
                    "  if (" + I_MATTING_UNIFORM + " > 99.0) {                                     \n" +
                    "       float rmean = (" + I_FILTER_R_UNIFORM + " + vAColor.r)/2.0;                   \n" +
                    "       float R = " + I_FILTER_R_UNIFORM + " - vAColor.r;                        \n" +
                    "       float G = " + I_FILTER_G_UNIFORM + " - vAColor.g;                          \n" +
                    "       float B = " + I_FILTER_B_UNIFORM + " - vAColor.b;                           \n" +
                    "       float diff = sqrt((((512.0 + rmean) * R * R) / 256.0) + 4.0 * G * G + (((767.0 - rmean) * B * B) / 256.0)); \n" +
                    "       if (diff < " + I_FILTER_T_UNIFORM + ") {     \n" +
                    "           alpha = 0.0;                                                                                         \n" +
                    "       }                                                                                                         \n" +
                    "  }                                                                                                     \n" +
                    "  gl_FragColor = vec4(vAColor.r, vAColor.g, vAColor.b, alpha);                                           \n" +
                    "}";

    static final int COORDS_PER_VERTEX = 2;

    /**
     * Two triangles, (1,1),(-1,1),(-1,-1) and (1,1),(-1,-1),(1,-1), together cover all of clip
     * space.
     */
    static float vertexData[] = {
            /**
             * x,y
             * @see RectUtils#getCornersFromRect(android.graphics.RectF)
             * vertex{0,0,1,0,1,1,0,1}       common texture index
             * vertex{-1,1,-1,-1,1,-1,1,1}   common texture position
             */
            1f, 1f, -1f, 1f, -1f, -1f,
            1f, 1f, -1f, -1f, 1f, -1f
    };

    /**
     * Each coordinate is (position + 1) / 2 of the default vertex at the same index. Custom vertex
     * data is paired with these same coordinates by index.
     */
    static float textureData[] = {
            /**
             * x,y
             */
            1f, 1f, 0f, 1f, 0f, 0f,
            1f, 1f, 0f, 0f, 1f, 0f
    };
    protected FloatBuffer vertexBuffer;
    private FloatBuffer textureBuffer;
    /**
     * Both always point at the static defaults and only set byte sizes and offsets. The position
     * bytes actually uploaded come from vertexBuffer.
     */
    private float[] mTextureData;
    private float[] mVertexData;

    private int vboId = -1;
    private int vertexShader = -1;
    private int fragmentShader = -1;
    private int mShaderProgram = -1;// ShaderProgram id

    /**
     * Owned by the caller; release does not delete it.
     */
    private int mOESTextureId;

    /**
     * Deletes the vertex buffer, the program and both shaders, with the creating context current.
     */
    public void release() {
        destroyVBO();
        GLES20.glDeleteProgram(mShaderProgram);
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
    }

    private void createVBO() {
        int[] ids = new int[1];
        GLES20.glGenBuffers(1, ids, 0);
        vboId = ids[0];
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vboId);

        // One buffer holds 12 position floats followed by 12 texture floats: 96 bytes, with
        // texture data starting at byte 48. Storage is allocated empty first, then each half is
        // filled.
        int length = mVertexData.length * 4 + mTextureData.length * 4;
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, length, null, GLES20.GL_STATIC_DRAW);

        GLES20.glBufferSubData(GLES20.GL_ARRAY_BUFFER, 0, mVertexData.length * 4, vertexBuffer);
        GLES20.glBufferSubData(GLES20.GL_ARRAY_BUFFER, mVertexData.length * 4, mTextureData.length * 4, textureBuffer);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }

    private void destroyVBO() {
        int[] ids = new int[1];
        ids[0] = vboId;
        GLES20.glDeleteBuffers(1, ids, 0);
    }

    private void useVboDraw() {
        // Each attribute pointer captures the buffer bound when it is set, so unbinding afterwards
        // leaves it valid. Both attributes use an 8-byte stride, and texture coordinates start
        // after the 48 position bytes.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vboId);
        GLES20.glVertexAttribPointer(aPositionLocation, COORDS_PER_VERTEX,
                GLES20.GL_FLOAT, false,
                Float.BYTES * COORDS_PER_VERTEX, 0);

        GLES20.glVertexAttribPointer(aTextureCoordLocation, COORDS_PER_VERTEX,
                GLES20.GL_FLOAT, false,
                Float.BYTES * COORDS_PER_VERTEX, mVertexData.length * 4);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }

    private int aPositionLocation = -1;
    private final int vertexStride = COORDS_PER_VERTEX * 4;
    // texture wrap
    private int aTextureCoordLocation = -1;
    private int uTextureMatrixLocation = -1;
    private int uATextureSamplerLocation = -1;

    private int iFilterRLocation = -1;
    private int iFilterGLocation = -1;
    private int iFilterBLocation = -1;
    private int iFilterTLocation = -1;
    private int iMattingLocation = -1;

    /**
     * Vertex data that is null or shorter than 12 floats falls back to the default quad. Longer
     * arrays have only their first 12 floats uploaded. A location reads -1 for any name the linked
     * program does not expose.
     */
    public CommonGLEngine(int textureId, float[] vertexData) {
        mOESTextureId = textureId;
        mVertexData = CommonGLEngine.vertexData;
        mTextureData = CommonGLEngine.textureData;
        if (vertexData == null || vertexData.length < mVertexData.length) {
            vertexData = mVertexData;
        }

        vertexBuffer = createBuffer(vertexData);
        textureBuffer = createBuffer(CommonGLEngine.textureData);

        vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexShaderCode);
        fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderCode);
        mShaderProgram = linkProgram(vertexShader, fragmentShader);
        createVBO();

        aPositionLocation = GLES20.glGetAttribLocation(mShaderProgram, POSITION_ATTRIBUTE);
        aTextureCoordLocation = GLES20.glGetAttribLocation(mShaderProgram, TEXTURE_COORD_ATTRIBUTE);
        uTextureMatrixLocation = GLES20.glGetUniformLocation(mShaderProgram, TEXTURE_MATRIX_UNIFORM);

        uATextureSamplerLocation = GLES20.glGetUniformLocation(mShaderProgram, TEXTURE_A_SAMPLER_UNIFORM);

        iFilterRLocation = GLES20.glGetUniformLocation(mShaderProgram, I_FILTER_R_UNIFORM);
        iFilterGLocation = GLES20.glGetUniformLocation(mShaderProgram, I_FILTER_G_UNIFORM);
        iFilterBLocation = GLES20.glGetUniformLocation(mShaderProgram, I_FILTER_B_UNIFORM);
        iFilterTLocation = GLES20.glGetUniformLocation(mShaderProgram, I_FILTER_T_UNIFORM);
        iMattingLocation = GLES20.glGetUniformLocation(mShaderProgram, I_MATTING_UNIFORM);
    }

    public FloatBuffer createBuffer(float[] data) {
        // A direct buffer in native byte order lets GL read the floats as stored. The position is
        // reset to 0 so uploads start at the first float.
        FloatBuffer buffer = ByteBuffer.allocateDirect(data.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) buffer.put(data, 0, data.length)).position(0);
        return buffer;
    }

    public void drawTexture(float[] textureMatrix){
        drawTexture(textureMatrix,false,null);
    }

    /**
     * clear -> texture -> vbo -> actual draw
     */
    public void drawTexture(float[] textureMatrix, boolean isFilter, @IntRange int[] filter) {
        // 0. Specifies the program object to be used by the current rendering state.
        GLES20.glUseProgram(mShaderProgram);
        // 1. cleanup
        {
            // Clearing to transparent black gives alpha 0 outside the quad, for example the
            // corners of the bounding box when the quad is rotated by 45 degrees.
            GLES20.glClearColor(0, 0, 0, 0);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        }
        // 2. Enable a handle to the triangle vertices
        {
            // Enable a handle to the triangle vertices
            GLES20.glEnableVertexAttribArray(aPositionLocation);
            GLES20.glEnableVertexAttribArray(aTextureCoordLocation);
        }
        // 3. input texture
        {
            // The OES texture is bound to unit 0, and the sampler is set to read unit 0.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mOESTextureId);
            GLES20.glUniform1i(uATextureSamplerLocation, 0);
            GLES20.glUniformMatrix4fv(uTextureMatrixLocation, 1, false, textureMatrix, 0);
        }
        // 4. draw vbo
        {
            useVboDraw();
        }
        // 5. draw actual
        {
            // Filtering needs at least four entries. R, G and B in 0..255 become 0..1, and the
            // threshold is scaled by 3/255, so 10 becomes about 0.118. Setting matting to 100
            // passes the shader's > 99 test and 0 fails it. filter, which is null in the
            // one-argument overload, is only read in the filtering branch.
            if (isFilter) {
                GLES20.glUniform1f(iFilterRLocation, filter[0] / 255f);
                GLES20.glUniform1f(iFilterGLocation, filter[1] / 255f);
                GLES20.glUniform1f(iFilterBLocation, filter[2] / 255f);
                GLES20.glUniform1f(iFilterTLocation, filter[3] * 3f / 255f);
                GLES20.glUniform1f(iMattingLocation, 100.0f);
            } else {
                GLES20.glUniform1f(iMattingLocation, 0f);
            }

            GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
        }
        // 6. Disable vertex array
        {
            // Both arrays are disabled again so the enabled state does not carry over to other
            // draws in this context.
            GLES20.glDisableVertexAttribArray(aPositionLocation);
            GLES20.glDisableVertexAttribArray(aTextureCoordLocation);
        }
    }

    /**
     * Throws with the current GL error code if no program object can be created. Otherwise the
     * linked program is left in use.
     */
    public int linkProgram(int vertexShader, int fragmentShader) {
        // Create an empty OpenGL ES program
        int programObjectId = GLES20.glCreateProgram();
        if (programObjectId == 0) {
            throw new RuntimeException("Create Program Failed!" + GLES20.glGetError());
        }
        // Add the vertex shader to program
        GLES20.glAttachShader(programObjectId, vertexShader);
        // Add the fragment shader to program
        GLES20.glAttachShader(programObjectId, fragmentShader);
        // Creates OpenGL ES program executables
        GLES20.glLinkProgram(programObjectId);
        GLES20.glUseProgram(programObjectId);// tells OpenGL to use this program when rendering.
        return programObjectId;
    }

    /**
     * Throws with the current GL error code if creation returns 0. Otherwise it returns the id
     * after compiling the source.
     */
    public int loadShader(int type, String shaderCode) {
        int shader = GLES20.glCreateShader(type);
        if (shader == 0) {
            throw new RuntimeException("Create Shader Failed!" + GLES20.glGetError());
        }
        GLES20.glShaderSource(shader, shaderCode);
        GLES20.glCompileShader(shader);
        return shader;
    }
}
