/*
 * Draws one textured square tube at a position, rotation and scale set by its owner. create builds
 * the 24-vertex interleaved buffer, while loadShaders and loadTexture must run on the GL thread
 * before the first draw. draw writes the model and MVP matrices into the renderer's shared arrays,
 * then binds the program, uniforms and three attributes read from the one buffer. Because those
 * arrays are shared, each tunnel's draw overwrites the previous tunnel's matrices.
 */
package com.wellelio.disjointedtunnels;

import Helper.ShaderProgram;
import Helper.TextureHelper;
import Helper.Vector3;
import Helper.VertexArray;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

/**
 * A square tube, open at both ends, spanning -1 to 1 on each axis before it is scaled; its four
 * walls are textured and lit from the eye, and seen from inside.
 */
public class Tunnel
{
	private static final int POSITION_COMPONENT_COUNT = 3;
	private static final int NORMAL_COMPONENT_COUNT = 3;
	private static final int TEXTURE_COORDINATES_COMPONENT_COUNT = 2;
	private static final int FLOATS_PER_VERTEX = POSITION_COMPONENT_COUNT
			+ NORMAL_COMPONENT_COUNT + TEXTURE_COORDINATES_COMPONENT_COUNT;
	/**
	 * Byte distance from one vertex to the next: 8 floats of 4 bytes, 32 bytes.
	 */
	private static final int STRIDE = FLOATS_PER_VERTEX * 4;
	/**
	 * Four walls of two triangles each, six vertices a wall.
	 */
	private static final int VERTEX_COUNT = 4 * 6;

	// The square's corners (x, y), in turn round it; wall i runs from corner i to corner i + 1.
	private static final float[] CORNERS = {1, 1, -1, 1, -1, -1, 1, -1};
	// Two triangles a wall: how far each vertex is along the wall and along the tube, 0 or 1.
	private static final float[] ALONG_WALL = {0, 1, 0, 0, 1, 1};
	/**
	 * Vertex v of a wall uses the pair (ALONG_WALL[v], ALONG_TUBE[v]): (0,0), (1,0), (0,1) and
	 * then (0,1), (1,0), (1,1), two triangles covering the unit square.
	 */
	private static final float[] ALONG_TUBE = {0, 0, 1, 1, 0, 1};

	Vector3 position;
	Vector3 scale;
	Vector3 rotation = new Vector3(0, 0, 0);
	/**
	 * draw never reads this; only the rotation angles affect the matrix.
	 */
	int rotateOn;
	/**
	 * Sent as one vec4 uniform, so it must hold at least four floats.
	 */
	float[] colour;

	private Context context;
	private Renderer renderer;
	private VertexArray vertexArray;
	private TunnelShaderProgram program;
	private int texture;
	/**
	 * Kept separately from the MVP product because the shader also receives the model-view matrix
	 * on its own.
	 */
	private final float[] modelViewMatrix = new float[16];

	/**
	 * Builds the geometry; needs no GL context.
	 */
	public void create(Context context, Renderer renderer)
	{
		this.context = context;
		this.renderer = renderer;
		float[] data = new float[VERTEX_COUNT * FLOATS_PER_VERTEX];
		int i = 0;
		for (int corner = 0; corner < CORNERS.length; corner += 2)
		{
			float ax = CORNERS[corner], ay = CORNERS[corner + 1];
			// The modulo wraps the last corner back to the first: at corner = 6 the end is
			// CORNERS[0], CORNERS[1] = (1, 1), closing the square.
			float bx = CORNERS[(corner + 2) % CORNERS.length], by = CORNERS[(corner + 3) % CORNERS.length];
			for (int v = 0; v < ALONG_WALL.length; v++)
			{
				float s = ALONG_WALL[v], t = ALONG_TUBE[v];
				// Position, the inward normal, texture coordinates.
				float[] vertex = {ax + (bx - ax) * s, ay + (by - ay) * s, t * 2f - 1f,
						-(ax + bx) / 2f, -(ay + by) / 2f, 0f,
						s, t};
				// Each vertex fills 8 floats, so the loop fills exactly 24 × 8 = 192.
				System.arraycopy(vertex, 0, data, i, FLOATS_PER_VERTEX);
				i += FLOATS_PER_VERTEX;
			}
		}
		vertexArray = new VertexArray(data);
	}

	/**
	 * Runs on the GL thread.
	 */
	public void loadShaders(int vertexShaderResourceId, int fragmentShaderResourceId)
	{
		program = new TunnelShaderProgram(context, vertexShaderResourceId, fragmentShaderResourceId);
	}

	/**
	 * Runs on the GL thread.
	 */
	public void loadTexture(int resourceId)
	{
		texture = TextureHelper.loadTexture(context, resourceId);
	}

	public void draw()
	{
		// Android's Matrix calls multiply on the right, so vertices are scaled first, then rotated
		// about z, y and x, then translated. For example, a scale of (2.5, 2.5, 10) gives a 5 by 5
		// by 20 tube.
		float[] model = renderer.mModelMatrix;
		Matrix.setIdentityM(model, 0);
		Matrix.translateM(model, 0, position.x, position.y, position.z);
		Matrix.rotateM(model, 0, rotation.x, 1f, 0f, 0f);
		Matrix.rotateM(model, 0, rotation.y, 0f, 1f, 0f);
		Matrix.rotateM(model, 0, rotation.z, 0f, 0f, 1f);
		Matrix.scaleM(model, 0, scale.x, scale.y, scale.z);
		Matrix.multiplyMM(modelViewMatrix, 0, renderer.mViewMatrix, 0, model, 0);
		// MVP = projection × (view × model); the inner product is kept for the u_MVMatrix uniform.
		Matrix.multiplyMM(renderer.mMVPMatrix, 0, renderer.mProjectionMatrix, 0, modelViewMatrix, 0);

		program.useProgram();
		program.setUniforms(modelViewMatrix, renderer.mMVPMatrix, colour, texture);
		// The three attributes start 0, 3 and 6 floats into each vertex, all with the 32-byte
		// stride.
		vertexArray.setVertexAttribPointer(0, program.aPositionLocation,
				POSITION_COMPONENT_COUNT, STRIDE);
		vertexArray.setVertexAttribPointer(POSITION_COMPONENT_COUNT, program.aNormalLocation,
				NORMAL_COMPONENT_COUNT, STRIDE);
		vertexArray.setVertexAttribPointer(POSITION_COMPONENT_COUNT + NORMAL_COMPONENT_COUNT,
				program.aTexCoordinateLocation, TEXTURE_COORDINATES_COMPONENT_COUNT, STRIDE);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, VERTEX_COUNT);
	}

	/**
	 * Looks up the tunnel shader's uniforms and attributes once after linking; GL gives -1 for any
	 * name the linked program does not use.
	 */
	private static class TunnelShaderProgram extends ShaderProgram
	{
		private final int uMVMatrixLocation;
		private final int uMVPMatrixLocation;
		private final int uColourLocation;
		private final int uTextureLocation;

		final int aPositionLocation;
		final int aNormalLocation;
		final int aTexCoordinateLocation;

		TunnelShaderProgram(Context context, int vertexShaderResourceId, int fragmentShaderResourceId)
		{
			super(context, vertexShaderResourceId, fragmentShaderResourceId);
			uMVMatrixLocation = GLES20.glGetUniformLocation(program, "u_MVMatrix");
			uMVPMatrixLocation = GLES20.glGetUniformLocation(program, "u_MVPMatrix");
			uColourLocation = GLES20.glGetUniformLocation(program, "u_Colour");
			uTextureLocation = GLES20.glGetUniformLocation(program, "u_Texture");
			aPositionLocation = GLES20.glGetAttribLocation(program, "a_Position");
			aNormalLocation = GLES20.glGetAttribLocation(program, "a_Normal");
			aTexCoordinateLocation = GLES20.glGetAttribLocation(program, "a_TexCoordinate");
		}

		void setUniforms(float[] mvMatrix, float[] mvpMatrix, float[] colour, int texture)
		{
			GLES20.glUniformMatrix4fv(uMVMatrixLocation, 1, false, mvMatrix, 0);
			GLES20.glUniformMatrix4fv(uMVPMatrixLocation, 1, false, mvpMatrix, 0);
			GLES20.glUniform4fv(uColourLocation, 1, colour, 0);
			// The sampler uniform is set to unit 0 to match the unit activated and bound here.
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
			GLES20.glUniform1i(uTextureLocation, 0);
		}
	}
}
