package Helper;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class VertexArray {

    private static final int BYTES_PER_FLOAT = 4;

    private final FloatBuffer floatBuffer;

    public VertexArray(float[] vertexData) {
        // GL reads vertex data from a direct buffer in native byte order. put leaves the position
        // at the end.
        floatBuffer = ByteBuffer.allocateDirect(vertexData.length * BYTES_PER_FLOAT)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer()
                .put(vertexData);
    }

    /**
     * Points the attribute at this data, starting dataOffset floats in, and enables it; stride is
     * in bytes, 0 for tightly packed data.
     */
    public void setVertexAttribPointer(int dataOffset, int attributeLocation,
            int componentCount, int stride) {
        // GL takes the data from the buffer's current position, so dataOffset picks the
        // attribute's first float.
        floatBuffer.position(dataOffset);
        GLES20.glVertexAttribPointer(attributeLocation, componentCount, GLES20.GL_FLOAT,
                false, stride, floatBuffer);
        GLES20.glEnableVertexAttribArray(attributeLocation);
        // Reset so the next call starts from 0.
        floatBuffer.position(0);
    }
}
