/*
 * Builds a unit cube around the origin for drawing a skybox: eight corner positions go into a
 * vertex array, and thirty-six byte indices describe twelve triangles, two per face. Callers bind
 * the position attribute with bindData and then call draw, which issues one indexed draw from the
 * index buffer.
 */
package Helper;

import android.opengl.GLES20;

import java.nio.ByteBuffer;

public class Skybox {

    private static final int POSITION_COMPONENT_COUNT = 3;

    private final VertexArray vertexArray;
    private final ByteBuffer indexArray;

    public Skybox() {
        vertexArray = new VertexArray(new float[] {
            -1,  1,  1,
            1,  1,  1,
            -1, -1,  1,
            1, -1,  1,
            -1,  1, -1,
            1,  1, -1,
            -1, -1, -1,
            1, -1, -1
        });

        indexArray = ByteBuffer.allocateDirect(6 * 2 * 3)
                .put(new byte[] {
            // Front
            1, 3, 0,
            0, 3, 2,

            // Back
            4, 6, 5,
            5, 6, 7,

            // Left
            0, 2, 4,
            4, 2, 6,

            // Right
            5, 7, 1,
            1, 7, 3,

            // Top
            5, 1, 4,
            4, 1, 0,

            // Bottom
            6, 2, 7,
            7, 2, 3
        });

        // put advances the position to 36, so rewinding lets glDrawElements read from the first
        // index.
        indexArray.position(0);
    }

    public void bindData(SkyboxShaderProgram skyboxProgram) {
        vertexArray.setVertexAttribPointer(
                0,
                skyboxProgram.getPositionAttributeLocation(),
                POSITION_COMPONENT_COUNT,
                0);
    }

    public void draw() {
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6 * 2 * 3, GLES20.GL_UNSIGNED_BYTE, indexArray);
    }
}
