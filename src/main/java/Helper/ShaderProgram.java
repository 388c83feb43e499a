/*
 * Turns two raw GLSL resources into one linked GL program. Each source is read whole as UTF-8
 * text, compiled by its type, attached and linked, and any compile or link failure throws a
 * RuntimeException, after the info log is written when LoggerConfig.ON is set. The program handle
 * is stored before the subclass constructor body runs, so subclasses can look up locations in it
 * right after super returns.
 */
package Helper;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import java.util.Scanner;

/**
 * Compiles and links the program from a vertex and a fragment shader stored as raw resources;
 * subclasses look up their uniform and attribute locations in it.
 */
public class ShaderProgram {

    private static final String TAG = "ShaderProgram";

    protected final int program;

    protected ShaderProgram(Context context, int vertexShaderResourceId,
            int fragmentShaderResourceId) {
        final int vertexShader = compileShader(GLES20.GL_VERTEX_SHADER,
                readTextFileFromResource(context, vertexShaderResourceId));
        final int fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER,
                readTextFileFromResource(context, fragmentShaderResourceId));

        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);

        // GL reports the status through a one-element array; 0 there means the link failed.
        final int[] linkStatus = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
        if (LoggerConfig.ON) {
            Log.v(TAG, "Results of linking program:\n" + GLES20.glGetProgramInfoLog(program));
        }
        // The check comes after logging, so the link log is written even when linking fails and
        // the exception follows.
        if (linkStatus[0] == 0) {
            throw new RuntimeException("Linking of program failed.");
        }
    }

    public void useProgram() {
        GLES20.glUseProgram(program);
    }

    /**
     * Returns the shader name only when it compiled; a bad source throws here, so the constructor
     * never creates a program from it.
     */
    private static int compileShader(int type, String shaderCode) {
        final int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, shaderCode);
        GLES20.glCompileShader(shader);

        final int[] compileStatus = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compileStatus, 0);
        if (LoggerConfig.ON) {
            Log.v(TAG, "Results of compiling source:\n" + shaderCode + "\n:"
                    + GLES20.glGetShaderInfoLog(shader));
        }
        if (compileStatus[0] == 0) {
            throw new RuntimeException("Compilation of shader failed.");
        }
        return shader;
    }

    private static String readTextFileFromResource(Context context, int resourceId) {
        // The \A delimiter matches only at the start of input, so next() returns the whole
        // resource as one token; an empty resource has no token, which is why hasNext falls back
        // to an empty string.
        final Scanner scanner = new Scanner(context.getResources().openRawResource(resourceId),
                "UTF-8").useDelimiter("\\A");
        final String text = scanner.hasNext() ? scanner.next() : "";
        scanner.close();
        return text;
    }
}
