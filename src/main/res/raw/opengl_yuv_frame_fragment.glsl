// Converts an NV21 frame to RGB: Y in a luminance texture, interleaved V and U in a
// luminance-alpha texture (V in the luminance, U in the alpha).
precision mediump float;

uniform sampler2D textureY;
uniform sampler2D textureVu;
uniform float uAlpha;

varying vec2 vTexCoord;

void main() {
    float y = texture2D(textureY, vTexCoord).r;
    vec4 vu = texture2D(textureVu, vTexCoord);
    float v = vu.r - 0.5;
    float u = vu.a - 0.5;
    gl_FragColor = vec4(y + 1.402 * v, y - 0.344 * u - 0.714 * v, y + 1.772 * u, uAlpha);
}
