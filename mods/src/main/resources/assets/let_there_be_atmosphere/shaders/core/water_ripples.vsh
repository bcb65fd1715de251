#version 150

uniform sampler2D Sampler1;
uniform sampler2D DataSampler;
uniform mat4 Transform;
uniform vec3 Offset;
uniform vec4 Clock;

out vec2 cell;
out vec4 vertexColor;
out float fogDistance;

const vec2 CORNER[6] = vec2[](vec2(0, 0), vec2(1, 0), vec2(1, 1), vec2(0, 0), vec2(1, 1), vec2(0, 1));

// One quad a water column, 16 (4 x 4) a tile. The tile's row of the data: corner (x, z) from the
// anchor, tint and 1 while in use; then per column its surface height, wet flag and light
// (block * 16 + sky). cell is the place in the height texture: 8 cells a block, tiles of 34 x 34
// (a one-cell halo) in rows of eight.
void main() {
    int tile = gl_VertexID / 96;
    int column = gl_VertexID / 6 % 16;
    vec2 corner = CORNER[gl_VertexID % 6];
    vec4 head = texelFetch(DataSampler, ivec2(0, tile), 0);
    vec4 col = texelFetch(DataSampler, ivec2(1 + column, tile), 0);
    if (head.w <= 0.0 || col.y <= 0.0) {
        gl_Position = vec4(2.0, 2.0, 2.0, 1.0);
        return;
    }
    vec2 block = vec2(column % 4, column / 4) + corner;
    vec3 pos = vec3(head.x + block.x, col.x, head.y + block.y);
    cell = vec2(tile % 8, tile / 8) * 34.0 + 1.0 + block * 8.0;
    vec3 tint = vec3(floor(head.z / 65536.0), mod(floor(head.z / 256.0), 256.0), mod(head.z, 256.0)) / 255.0;
    vec3 light = texture(Sampler1, (vec2(floor(col.z / 16.0), mod(col.z, 16.0)) + 0.5) / 16.0).rgb;
    vertexColor = vec4(tint * light, 1.0);
    fogDistance = length(pos + Offset);
    gl_Position = Transform * vec4(pos, 1.0);
}
