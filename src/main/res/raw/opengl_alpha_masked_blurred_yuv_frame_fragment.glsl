// Draws an NV21 frame blurred inside blurArea and nothing outside it. The alpha of the mask,
// stretched over blurArea, times uAlpha gives the opacity of the blur.
precision mediump float;

uniform sampler2D textureY;
uniform sampler2D textureVu;
uniform sampler2D textureAlphaMask;
// Texture coordinates: left, top, right, bottom.
uniform vec4 blurArea;
// Distance between two blur samples in texture coordinates.
uniform vec2 blurStep;
uniform float uAlpha;

varying vec2 vTexCoord;

void main() {
    if (vTexCoord.x < blurArea.x || vTexCoord.y < blurArea.y
            || blurArea.z < vTexCoord.x || blurArea.w < vTexCoord.y) {
        discard;
    }
    // 5x5 box average of Y and VU; the conversion to RGB is linear, so averaging first is the same.
    float y = 0.0;
    vec2 vu = vec2(0.0);
    for (int i = -2; i <= 2; i++) {
        for (int j = -2; j <= 2; j++) {
            vec2 coord = vTexCoord + vec2(float(i), float(j)) * blurStep;
            y += texture2D(textureY, coord).r;
            vu += texture2D(textureVu, coord).ra;
        }
    }
    y = y / 25.0;
    vu = vu / 25.0 - 0.5;
    float mask = texture2D(textureAlphaMask, (vTexCoord - blurArea.xy) / (blurArea.zw - blurArea.xy)).a;
    gl_FragColor = vec4(y + 1.402 * vu.x, y - 0.344 * vu.y - 0.714 * vu.x, y + 1.772 * vu.y,
            mask * uAlpha);
}
