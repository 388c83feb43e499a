/*
 * Wraps the skybox shader pair and looks up the matrix uniform, the cube-map sampler uniform and
 * the position attribute once, at construction. setUniforms uploads the matrix and binds the
 * cube-map texture to unit 0, and Skybox.bindData reads the attribute location.
 */
package Helper;

import android.content.Context;
import android.opengl.GLES20;

import com.wellelio.disjointedtunnels.R;

public class SkyboxShaderProgram extends ShaderProgram {

    // Uniform locations
    private final int uMatrixLocation;
    private final int uTextureUnitLocation;

    // Attribute locations
    private final int aPositionLocation;

    public SkyboxShaderProgram(Context context) {
        super(context, R.raw.skybox_vertex_shader, R.raw.skybox_fragment_shader);

        uMatrixLocation = GLES20.glGetUniformLocation(program, "u_Matrix");
        uTextureUnitLocation = GLES20.glGetUniformLocation(program, "u_TextureUnit");
        aPositionLocation = GLES20.glGetAttribLocation(program, "a_Position");
    }

    public void setUniforms(float[] matrix, int textureId) {
        GLES20.glUniformMatrix4fv(uMatrixLocation, 1, false, matrix, 0);
        // Unit 0 is selected before binding so that the cube map lands on the unit the sampler is
        // told to use.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_CUBE_MAP, textureId);
        GLES20.glUniform1i(uTextureUnitLocation, 0);
    }

    public int getPositionAttributeLocation() {
        return aPositionLocation;
    }
}
