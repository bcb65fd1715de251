#version 150

uniform sampler2D TileSampler;
uniform vec4 Tiles;

out vec2 texCoord;

const vec2 CORNER[6] = vec2[](vec2(0, 0), vec2(1, 0), vec2(1, 1), vec2(0, 0), vec2(1, 1), vec2(0, 1));

// One screen quad a tile that holds near water (Tiles: tiles across and down, a tile's size in
// texture coordinates); tiles without water draw nothing.
void main() {
    int tile = gl_VertexID / 6;
    ivec2 cell = ivec2(tile % int(Tiles.x), tile / int(Tiles.x));
    if (texelFetch(TileSampler, cell, 0).r <= 0.0) {
        gl_Position = vec4(2.0, 2.0, 2.0, 1.0);
        return;
    }
    texCoord = min((vec2(cell) + CORNER[gl_VertexID % 6]) * Tiles.zw, 1.0);
    gl_Position = vec4(texCoord * 2.0 - 1.0, 0.0, 1.0);
}
