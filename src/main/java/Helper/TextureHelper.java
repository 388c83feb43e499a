/*
 * Creates GL texture objects from drawable resources, either one 2D image or the six faces of a
 * cube map, through one shared loader. The loader makes and binds a texture, sets linear filtering
 * and edge clamping, decodes each drawable, uploads it as mip level 0, recycles the bitmap and
 * unbinds the target before returning the texture name. Like all GL calls, it needs a current GL
 * context on the calling thread.
 */
package Helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

public class TextureHelper {

    public static int loadTexture(Context context, int resourceId) {
        return load(context, GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_2D, resourceId);
    }

    /**
     * Six drawables, in GL's face order: +x, -x, +y, -y, +z, -z.
     */
    public static int loadCubeMap(Context context, int[] cubeResources) {
        return load(context, GLES20.GL_TEXTURE_CUBE_MAP, GLES20.GL_TEXTURE_CUBE_MAP_POSITIVE_X,
                cubeResources);
    }

    /**
     * Makes one texture bound to target and uploads the i-th drawable to image target
     * firstImageTarget + i.
     */
    private static int load(Context context, int target, int firstImageTarget,
            int... resourceIds) {
        final int[] textureObjectIds = new int[1];
        GLES20.glGenTextures(1, textureObjectIds, 0);
        GLES20.glBindTexture(target, textureObjectIds[0]);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Turning inScaled off keeps each bitmap at its stored pixel size rather than scaling it
        // for the screen density.
        options.inScaled = false;
        for (int i = 0; i < resourceIds.length; i++) {
            final Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                    resourceIds[i], options);
            if (bitmap == null) {
                throw new RuntimeException("Resource " + resourceIds[i] + " could not be decoded.");
            }
            // The cube-map face targets are consecutive constants starting at +x, so adding i
            // steps through the six faces; a 2D load has one resource and uses only i = 0.
            GLUtils.texImage2D(firstImageTarget + i, 0, bitmap, 0);
            bitmap.recycle();
        }
        // Nothing is left bound to target afterwards, so a caller binds the returned name itself
        // before drawing.
        GLES20.glBindTexture(target, 0);
        return textureObjectIds[0];
    }
}
