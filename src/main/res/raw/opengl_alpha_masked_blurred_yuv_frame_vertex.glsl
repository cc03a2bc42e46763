// Places the frame quad and passes its texture coordinates on.
uniform mat4 mvpMatrix;

attribute vec4 vertex;
attribute vec2 texCoord;

varying vec2 vTexCoord;

void main() {
    gl_Position = mvpMatrix * vertex;
    vTexCoord = texCoord;
}
