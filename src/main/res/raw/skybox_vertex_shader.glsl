uniform mat4 u_Matrix;
attribute vec3 a_Position;
varying vec3 v_Position;

void main()
{
    v_Position = a_Position;
    // Cube maps look up with a left-handed z.
    v_Position.z = -v_Position.z;
    gl_Position = u_Matrix * vec4(a_Position, 1.0);
    // Depth 1: the sky lies behind everything.
    gl_Position = gl_Position.xyww;
}
