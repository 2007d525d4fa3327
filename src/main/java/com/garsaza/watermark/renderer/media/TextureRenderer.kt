package com.garsaza.watermark.renderer.media

import android.graphics.Bitmap
import android.opengl.GLES20
import android.opengl.GLUtils

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import java.nio.IntBuffer

/**
 * Draws a bitmap as a quad filling the viewport with GLES 2.0. Construction, draw and release all
 * need the same GL context current on the calling thread.
 */
class TextureRenderer {
    private val vertexShaderCode = "precision highp float;" +
            "attribute vec3 vertexPosition;" +
            "attribute vec2 uvs;" +
            "varying vec2 varUvs;" +
            "uniform mat4 mvp;" +
            "void main()" +
            "{" +
            "   varUvs = uvs;" +
            "   gl_Position = mvp * vec4(vertexPosition, 1.0);" +
            "}"

    private val fragmentShaderCode = "precision mediump float;" +
            "varying vec2 varUvs;" +
            "uniform sampler2D texSampler;" +
            "void main()" +
            "{" +
            "   gl_FragColor = texture2D(texSampler, varUvs);" +
            "}"

    private var vertexHandle = 0
    private var uvsHandle = 0
    private var mvpHandle = 0
    private var samplerHandle = 0

    private var program = 0

    /**
     * Interleaved per vertex as x, y, z, u, v: 5 floats, 20 bytes. draw relies on this 20-byte
     * stride and the 12-byte uv offset.
     */
    private var vertices = floatArrayOf(
        -1.0f, -1.0f, 0.0f, 0.0f, 0.0f,
        -1.0f, 1.0f,  0.0f, 0.0f, 1.0f,
        1.0f,  1.0f,  0.0f, 1.0f, 1.0f,
        1.0f,  -1.0f, 0.0f, 1.0f, 0.0f
    )

    /**
     * Two triangles, 2-1-0 and 0-3-2, covering the quad. The index buffer object holds them as
     * 2-byte values to match GL_UNSIGNED_SHORT in draw.
     */
    private var indices = intArrayOf(2, 1, 0, 0, 3, 2)

    private var bufferHandles = IntArray(2);

    var vertexBuffer: FloatBuffer

    var indexBuffer: IntBuffer

    private val textureHandle = IntArray(1);

    init {
        // Direct buffer in native byte order, because glBufferData reads raw memory; 20 floats * 4
        // = 80 bytes.
        var byteBuffer: ByteBuffer = ByteBuffer.allocateDirect(vertices.size * 4)
        byteBuffer.order(ByteOrder.nativeOrder())
        vertexBuffer = byteBuffer.asFloatBuffer()
        vertexBuffer.put(vertices)
        // Rewound so glBufferData reads from the first element.
        vertexBuffer.position(0)

        byteBuffer = ByteBuffer.allocateDirect(indices.size * 4)
        byteBuffer.order(ByteOrder.nativeOrder())
        indexBuffer = byteBuffer.asIntBuffer()
        indexBuffer.put(indices)
        indexBuffer.position(0)

        val shortIndexBuffer = ByteBuffer.allocateDirect(indices.size * 2)
            .order(ByteOrder.nativeOrder()).asShortBuffer()
        for (index in indices) shortIndexBuffer.put(index.toShort())
        shortIndexBuffer.position(0)

        val vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexShaderCode)
        val fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderCode)

        program = GLES20.glCreateProgram()
        GLES20.glAttachShader(program, vertexShader)
        GLES20.glAttachShader(program, fragmentShader)
        GLES20.glLinkProgram(program)
        GLES20.glDeleteShader(vertexShader)
        GLES20.glDeleteShader(fragmentShader)

        vertexHandle = GLES20.glGetAttribLocation(program, "vertexPosition")
        uvsHandle = GLES20.glGetAttribLocation(program, "uvs")

        mvpHandle = GLES20.glGetUniformLocation(program, "mvp")
        samplerHandle = GLES20.glGetUniformLocation(program, "texSampler")

        GLES20.glGenBuffers(2, bufferHandles, 0);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferHandles[0]);

        GLES20.glBufferData(
            GLES20.GL_ARRAY_BUFFER,
            vertices.size * 4,
            vertexBuffer,
            GLES20.GL_DYNAMIC_DRAW
        );

        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, bufferHandles[1]);

        GLES20.glBufferData(
            GLES20.GL_ELEMENT_ARRAY_BUFFER,
            indices.size * 2,
            shortIndexBuffer,
            GLES20.GL_DYNAMIC_DRAW
        );

        GLES20.glGenTextures(1, textureHandle, 0);

        // Blend state belongs to the context, so it stays on for every later draw in that context.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

    }

    private fun loadShader(type: Int, shaderCode: String): Int {
        val shader = GLES20.glCreateShader(type)
        GLES20.glShaderSource(shader, shaderCode)
        GLES20.glCompileShader(shader)
        return shader
    }

    /* Call this one per frame */
    fun draw(width: Int, height: Int, bitmap: Bitmap, mvpMatrix: FloatArray) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        // Set the viewport
        GLES20.glViewport(0, 0, width, height);

        // Select the program
        GLES20.glUseProgram(program);

        // Set the uniform mvp matrix
        GLES20.glUniformMatrix4fv(mvpHandle, 1, false, mvpMatrix, 0);

        // Activate unit
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

        // Bind the texture
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle[0]);

        // Upload the image into the texture
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT,1) // 按 1 字节对齐上传像素数据
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0)

        // Finally set the min filter
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
            GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);

        // Finally set the mag filter
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
            GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);

        // Bind the geometry Vertex Buffer Object that represents the quad that
        // will be shown onto the screen showing the texture
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferHandles[0]);

        // Bind the Index Buffer Object
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, bufferHandles[1]);

        // Enable the vertex position attribute
        GLES20.glEnableVertexAttribArray(vertexHandle); // 启动一个指定索引的通用数组

        // Setup the stride and offset related to the vertex position attribute
        GLES20.glVertexAttribPointer(vertexHandle, 3, GLES20.GL_FLOAT, false,
            5 * 4, 0);

        // Enable the texture coordinate attribute
        GLES20.glEnableVertexAttribArray(uvsHandle);

        // Setup the stride and offset related to the texture coordinate attribute
        GLES20.glVertexAttribPointer(uvsHandle, 2, GLES20.GL_FLOAT, false,
            5 * 4, 3 * 4);

        // Draw the texture into the geometry
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, indices.size, GLES20.GL_UNSIGNED_SHORT, 0)
    }

    /**
     * Needs the context that created these objects to be current.
     */
    fun release() {
        GLES20.glDeleteTextures(1, textureHandle, 0);
        GLES20.glDeleteBuffers(2, bufferHandles, 0);
        GLES20.glDeleteProgram(program);
    }

    companion object {
        private const val TAG = "TextureRenderer"
    }
}
