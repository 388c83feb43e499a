precision mediump float;

uniform vec4 u_Colour;
uniform sampler2D u_Texture;

varying vec3 v_Position;
varying vec3 v_Normal;
varying vec2 v_TexCoordinate;

void main()
{
    float distance = length(v_Position);
    float diffuse = abs(dot(normalize(v_Normal), -v_Position / distance));
    // Fades with distance, never quite to black.
    diffuse = diffuse / (1.0 + 0.002 * distance * distance) + 0.2;
    gl_FragColor = u_Colour * diffuse * texture2D(u_Texture, v_TexCoordinate);
}
