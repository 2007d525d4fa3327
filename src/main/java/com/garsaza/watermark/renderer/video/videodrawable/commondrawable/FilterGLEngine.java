/*
 * Draws a texture through an OpenGL ES 2.0 program as one full-screen quad. The shader makes a
 * pixel transparent when its colour is close to a given key colour and a neighbouring pixel is
 * already transparent, so each draw strips key-coloured pixels only from the border of the visible
 * area. The constructor compiles and links the shaders, uploads the quad into one vertex buffer
 * object and caches attribute and uniform locations. drawTexture binds the texture, sets the
 * filter uniforms and draws, and release frees the GL objects. Every call issues GL commands, so
 * construction, drawing and release all need the same GL context current.
 */
package com.garsaza.watermark.renderer.video.videodrawable.commondrawable;

import android.opengl.GLES20;

import androidx.annotation.IntRange;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class FilterGLEngine {
    private static final String TAG = "FilterGLEngine";

    public static final String POSITION_ATTRIBUTE = "aPosition";

    public static final String TEXTURE_COORD_ATTRIBUTE = "aTextureCoordinate";

    public static final String TEXTURE_A_SAMPLER_UNIFORM = "uATextureSampler";

    /**
     * Size of one texel in texture coordinates, set from 1/width and 1/height, so the shader can
     * offset a sample to the adjacent pixel.
     */
    public static final String TEXTURE_STEP_UNIFORM = "uPixelStep";

    /**
     * Key colour channels in 0..1 and the match threshold, which drawTexture scales to 0..6.
     */
    public static final String I_FILTER_R_UNIFORM = "iFilterR";
    public static final String I_FILTER_G_UNIFORM = "iFilterG";
    public static final String I_FILTER_B_UNIFORM = "iFilterB";
    public static final String I_FILTER_T_UNIFORM = "iFilterT";

    /**
     * Passes position and texture coordinate straight through. The attributes get only two
     * components per vertex, and GL fills z with 0 and w with 1, so only .xy matters.
     */
    public static final String vertexShaderCode =
            "attribute vec4 aPosition;\n" +
                    "attribute vec4 aTextureCoordinate;\n" +
                    "varying vec2 vTextureCoord;\n" +
                    "void main()\n" +
                    "{\n" +
                    "  vTextureCoord = (aTextureCoordinate).xy;\n" +
                    "  gl_Position = aPosition;\n" +
                    "}";

    /**
     * For a pixel with alpha above 0, the shader samples all eight neighbours in a chain that
     * stops at the first one whose alpha is not above 0.1. The colour test runs only if that
     * stopping value is below 0.1. The test is a weighted colour distance; since channels are
     * 0..1, rmean moves 512 and 767 by at most 1, so the weights are about 2, 4 and 3 and the
     * distance tops out near sqrt(9) = 3. Any result alpha below 0.1 is written as transparent
     * black, otherwise the original rgb with that alpha.
     */
    public static final String fragmentShaderCode =
            "precision mediump float;\n" +
                    "uniform sampler2D " + TEXTURE_A_SAMPLER_UNIFORM + ";\n" +
                    "varying vec2 vTextureCoord;\n" +
                    "uniform vec2  " + TEXTURE_STEP_UNIFORM + ";   \n" +
                    "uniform float " + I_FILTER_R_UNIFORM + ";     \n" +
                    "uniform float " + I_FILTER_G_UNIFORM + ";     \n" +
                    "uniform float " + I_FILTER_B_UNIFORM + ";     \n" +
                    "uniform float " + I_FILTER_T_UNIFORM + ";     \n" +
                    "void main()\n" +
                    "{\n" +
                    "  vec4 vAColor = texture2D(" + TEXTURE_A_SAMPLER_UNIFORM + ", vTextureCoord); \n" +
                    "  float alpha = vAColor.a;                                          \n" +
                    "  if (alpha > 0.0) {                                                  \n" +
                    "      float edgeAlpha = texture2D(" + TEXTURE_A_SAMPLER_UNIFORM + ", vTextureCoord - " + TEXTURE_STEP_UNIFORM + ").a;          \n" +
                    "      if (edgeAlpha > 0.1)  {                                                              \n" +
                    "          edgeAlpha = texture2D(" + TEXTURE_A_SAMPLER_UNIFORM + ", vTextureCoord - vec2(" + TEXTURE_STEP_UNIFORM + ".x, 0.0)).a;          \n" +
                    "      }                                                                                  \n" +
                    "      if (edgeAlpha > 0.1)  {                                                              \n" +
                    "          edgeAlpha = texture2D(" + TEXTURE_A_SAMPLER_UNIFORM + ", vTextureCoord - vec2(" + TEXTURE_STEP_UNIFORM + ".x, -" + TEXTURE_STEP_UNIFORM + ".y)).a;          \n" +
                    "      }    \n" +
                    "      if (edgeAlpha > 0.1)  {                                                              \n" +
                    "          edgeAlpha = texture2D(" + TEXTURE_A_SAMPLER_UNIFORM + ", vTextureCoord - vec2(0.0, " + TEXTURE_STEP_UNIFORM + ".y)).a;          \n" +
                    "      }    \n" +
                    "      if (edgeAlpha > 0.1)  {                                                              \n" +
                    "          edgeAlpha = texture2D(" + TEXTURE_A_SAMPLER_UNIFORM + ", vTextureCoord + vec2(0.0, " + TEXTURE_STEP_UNIFORM + ".y)).a;          \n" +
                    "      }    \n" +
                    "      if (edgeAlpha > 0.1)  {                                                              \n" +
                    "           edgeAlpha = texture2D(" + TEXTURE_A_SAMPLER_UNIFORM + ", vTextureCoord + vec2(" + TEXTURE_STEP_UNIFORM + ".x, -" + TEXTURE_STEP_UNIFORM + ".y)).a;          \n" +
                    "      }     \n" +
                    "      if (edgeAlpha > 0.1)  {                                                              \n" +
                    "          edgeAlpha = texture2D(" + TEXTURE_A_SAMPLER_UNIFORM + ", vTextureCoord + vec2(" + TEXTURE_STEP_UNIFORM + ".x, 0.0)).a;          \n" +
                    "      }    \n" +
                    "      if (edgeAlpha > 0.1)  {                                                              \n" +
                    "          edgeAlpha = texture2D(" + TEXTURE_A_SAMPLER_UNIFORM + ", vTextureCoord + " + TEXTURE_STEP_UNIFORM + ").a;          \n" +
                    "      }    \n" +
                    "      if (edgeAlpha < 0.1) {          float rmean = (" + I_FILTER_R_UNIFORM + " + vAColor.r)/2.0;                   \n" +
                    "          float R = " + I_FILTER_R_UNIFORM + " - vAColor.r;                        \n" +
                    "          float G = " + I_FILTER_G_UNIFORM + " - vAColor.g;                          \n" +
                    "          float B = " + I_FILTER_B_UNIFORM + " - vAColor.b;                           \n" +
                    "          float diff = sqrt((((512.0 + rmean) * R * R) / 256.0) + 4.0 * G * G + (((767.0 - rmean) * B * B) / 256.0)); \n" +
                    "          if (diff < " + I_FILTER_T_UNIFORM + ") {                                                                                    \n" +
                    "              alpha = 0.0;                                                                                         \n" +
                    "          }                                                                                                         \n" +
                    "      }                                                                                                         \n" +
                    "  }                                                                                                         \n" +
                    "  if (alpha < 0.1) {                                                                                     \n" +
                    "      gl_FragColor = vec4(0.0, 0.0, 0.0, 0.0);                                                              \n" +
                    "  } else {                                                                                               \n" +
                    "      gl_FragColor = vec4(vAColor.r, vAColor.g, vAColor.b, alpha);                                           \n" +
                    "  }                                                                                                      \n" +
                    "}";

    /**
     * Both positions and texture coordinates use two floats per vertex.
     */
    static final int COORDS_PER_VERTEX = 2;

    /**
     * The two triangles share the diagonal from (1,1) to (-1,-1) and together cover all of clip
     * space.
     */
    static float[] vertexData = {  // in counterclockwise order:
            1f, 1f,
            -1f, 1f,
            -1f, -1f,
            1f, 1f,
            -1f, -1f,
            1f, -1f
    };
    /**
     * Each pair belongs to the vertex at the same index. Clip -1 maps to 0 and 1 to 1, so texture
     * row v=0 lands at the bottom of the viewport.
     */
    static float[] textureData = {
            1f, 1f,
            0f, 1f,
            0f, 0f,
            1f, 1f,
            0f, 0f,
            1f, 0f
    };
    /**
     * GL object names; all are replaced in the constructor, and -1 only marks not yet created.
     */
    private int vertexShader = -1;
    private int fragmentShader = -1;
    private int vboId = -1;
    private int mShaderProgram = -1;

    /**
     * glGetAttribLocation and glGetUniformLocation return -1 when the name is absent from the
     * linked program.
     */
    private int aPositionLocation = -1;
    private int aTextureCoordLocation = -1;
    private int uATextureSamplerLocation = -1;
    private int uTextureStepLocation = -1;
    private int iFilterRLocation = -1;
    private int iFilterGLocation = -1;
    private int iFilterBLocation = -1;
    private int iFilterTLocation = -1;

    /**
     * These hold references to the static arrays, not copies, so changes to the static arrays show
     * up here before construction.
     */
    private float[] mVertexData;
    private float[] mTextureData;
    protected FloatBuffer vertexBuffer;
    private FloatBuffer textureBuffer;
    private int mTextureId;
    /**
     * Example: a 1280-pixel-wide frame gives 1/1280 = 0.00078125. A zero size gives float infinity
     * rather than an exception.
     */
    private float mWidthStep;
    private float mHeightStep;

    /**
     * 2 floats * 4 bytes = 8 bytes between consecutive vertices, the tightly packed layout of each
     * half of the VBO.
     */
    private final int vertexStride = COORDS_PER_VERTEX * 4;

    /**
     * Order matters: the float buffers must exist before createVBO copies them, and the program
     * must be linked before its locations are queried.
     */
    public FilterGLEngine(int textureId, int frameWidth, int frameHeight) {
        this.mTextureId = textureId;
        this.mWidthStep = (1f / frameWidth);
        this.mHeightStep = (1f / frameHeight);
        mVertexData = vertexData;
        mTextureData = textureData;

        vertexBuffer = createBuffer(mVertexData);
        textureBuffer = createBuffer(mTextureData);

        vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexShaderCode);
        fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderCode);

        mShaderProgram = linkProgram(vertexShader, fragmentShader);

        // Also reads mVertexData and mTextureData lengths to lay out the buffer, so those fields
        // must already be set.
        createVBO();

        aPositionLocation = GLES20.glGetAttribLocation(mShaderProgram, POSITION_ATTRIBUTE);
        aTextureCoordLocation = GLES20.glGetAttribLocation(mShaderProgram, TEXTURE_COORD_ATTRIBUTE);

        uATextureSamplerLocation = GLES20.glGetUniformLocation(mShaderProgram, TEXTURE_A_SAMPLER_UNIFORM);

        uTextureStepLocation = GLES20.glGetUniformLocation(mShaderProgram, TEXTURE_STEP_UNIFORM);

        iFilterRLocation = GLES20.glGetUniformLocation(mShaderProgram, I_FILTER_R_UNIFORM);
        iFilterGLocation = GLES20.glGetUniformLocation(mShaderProgram, I_FILTER_G_UNIFORM);
        iFilterBLocation = GLES20.glGetUniformLocation(mShaderProgram, I_FILTER_B_UNIFORM);
        iFilterTLocation = GLES20.glGetUniformLocation(mShaderProgram, I_FILTER_T_UNIFORM);
    }

    /**
     * Builds one buffer holding all 12 position floats followed by all 12 texture floats.
     */
    private void createVBO() {
        int buffers[] = new int[1];
        GLES20.glGenBuffers(1, buffers, 0);
        vboId = buffers[0];

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vboId);

        // (12 + 12) * 4 = 96 bytes; glBufferData with null only reserves the storage.
        final int dataSize = (mVertexData.length + mTextureData.length) * 4;
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, dataSize, null, GLES20.GL_STATIC_DRAW);

        GLES20.glBufferSubData(GLES20.GL_ARRAY_BUFFER, 0, mVertexData.length * 4, vertexBuffer);
        // Texture coordinates start at byte 48, right after the positions; useVboDraw relies on
        // this same offset.
        GLES20.glBufferSubData(GLES20.GL_ARRAY_BUFFER, mVertexData.length * 4, mTextureData.length * 4, textureBuffer);

        // Unbinding keeps later client-side array calls from reading this buffer by accident.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }

    private void destroyVBO() {
        int buffers[] = new int[1];
        buffers[0] = vboId;
        GLES20.glDeleteBuffers(1, buffers, 0);
    }

    /**
     * glVertexAttribPointer records the buffer bound at call time, so the offsets stay tied to the
     * VBO after it is unbound again.
     */
    private void useVboDraw() {
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vboId);
        GLES20.glVertexAttribPointer(aPositionLocation, COORDS_PER_VERTEX,
                GLES20.GL_FLOAT, false,
                vertexStride, 0);

        // Offset 12 * 4 = 48 bytes, matching the upload in createVBO.
        GLES20.glVertexAttribPointer(aTextureCoordLocation, COORDS_PER_VERTEX,
                GLES20.GL_FLOAT, false,
                vertexStride, mVertexData.length * 4);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

    }

    /**
     * Builds a direct buffer in native byte order, as GL reads client data from native memory.
     */
    public FloatBuffer createBuffer(float[] vertexData) {
        // (# of coordinate values * 4 bytes per float)
        ByteBuffer bb = ByteBuffer.allocateDirect(vertexData.length * 4);
        // use the device hardware's native byte order
        bb.order(ByteOrder.nativeOrder());
        // create a floating point buffer from the ByteBuffer
        FloatBuffer floatBuffer = bb.asFloatBuffer();
        // add the coordinates to the FloatBuffer
        floatBuffer.put(vertexData, 0, vertexData.length);
        // set the buffer to read the first coordinate
        floatBuffer.position(0);
        return floatBuffer;
    }

    /**
     * Needs at least four entries: the first three are taken as red, green and blue on a 0..255
     * scale, the fourth as the threshold. Fewer entries throw ArrayIndexOutOfBoundsException.
     */
    public void drawTexture(@IntRange int[] yuvFilter) {
        // 使用 Program 程序
        GLES20.glUseProgram(mShaderProgram);
        // Clearing to fully transparent means removed pixels leave nothing from the previous frame
        // behind.
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);


        // 启用顶点的句柄
        GLES20.glEnableVertexAttribArray(aPositionLocation);
        GLES20.glEnableVertexAttribArray(aTextureCoordLocation);


        // The texture goes on unit 1, and the sampler uniform is set to 1 to match; the two must
        // change together.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureId);
        GLES20.glUniform1i(uATextureSamplerLocation, 1);

        useVboDraw();

        // glUniform applies to the current program, which is why glUseProgram runs first.
        GLES20.glUniform2f(uTextureStepLocation, mWidthStep, mHeightStep);
        GLES20.glUniform1f(iFilterRLocation, yuvFilter[0] / 255f);
        GLES20.glUniform1f(iFilterGLocation, yuvFilter[1] / 255f);
        GLES20.glUniform1f(iFilterBLocation, yuvFilter[2] / 255f);
        // Example: a fourth entry of 51 gives 6 * 51 / 255 = 1.2. A colour whose distance from the
        // key is below that becomes transparent if it borders a transparent pixel.
        GLES20.glUniform1f(iFilterTLocation, 6f * yuvFilter[3] / 255f);
        // Six vertices make the two triangles of the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);

        // 禁止顶点数组的句柄
        GLES20.glDisableVertexAttribArray(aPositionLocation);
        GLES20.glDisableVertexAttribArray(aTextureCoordLocation);
    }

    /**
     * 连接 program 对象
     */
    public int linkProgram(int vertexShaderId, int fragmentShaderId) {
        // 使用 GLES20 创建 program 对象
        int program = GLES20.glCreateProgram();
        // 判断是否创建成功
        if (program == 0) {
            // glCreateProgram returns 0 on failure; the message appends the current GL error code.
            throw new RuntimeException("Create Program Failed!" + GLES20.glGetError());
        }
        // 向 program 对象中添加 vertex shader
        GLES20.glAttachShader(program, vertexShaderId);
        // 向 program 对象中添加 fragment shader
        GLES20.glAttachShader(program, fragmentShaderId);
        // 连接 program 对象
        GLES20.glLinkProgram(program);
        // 使用 program 对象
        GLES20.glUseProgram(program);

        // The returned program is also left current by the glUseProgram call above.
        return program;
    }

    /**
     * 创建 shader 对象
     *
     * @param type         shader 类型
     * @param shaderSource shader 源代码
     */
    public int loadShader(int type, String shaderSource) {
        // 使用 GLES20 创建指定类型的 shader 对象
        int shader = GLES20.glCreateShader(type);
        // 判断是否创建成功
        if (shader == 0) {
            // glCreateShader returns 0 on failure, for instance without a current context.
            throw new RuntimeException("Create Shader Failed!" + GLES20.glGetError());
        }
        // 加载 shader 源代码到 shader 对象中
        GLES20.glShaderSource(shader, shaderSource);
        // 编译 shader
        GLES20.glCompileShader(shader);

        // The caller attaches this handle in linkProgram and deletes it in release.
        return shader;
    }

    /**
     * Deletes the VBO, the program and both shaders, and must run with the same GL context current.
     */
    public void release() {
        // The fields keep their old names afterward, so this instance must not draw again.
        destroyVBO();
        GLES20.glDeleteProgram(mShaderProgram);
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
    }
}
