#version 150

uniform mat4 Transform;
uniform vec4 Center[6];
uniform vec4 Size[6];
uniform vec3 AxisU;
uniform vec3 AxisV;

out vec2 offset;
flat out int slot;

const vec2 CORNER[6] = vec2[](vec2(0, 0), vec2(1, 0), vec2(1, 1), vec2(0, 0), vec2(1, 1), vec2(0, 1));

// One quad a batched glow: Center (position, and u of its cell), Size (half width and height,
// cos and sin of its turn) in the plane of AxisU and AxisV.
void main() {
    slot = gl_VertexID / 6;
    vec2 corner = CORNER[gl_VertexID % 6] * 2.0 - 1.0;
    vec4 size = Size[slot];
    offset = vec2(corner.x * size.x * size.z - corner.y * size.y * size.w, corner.x * size.x * size.w + corner.y * size.y * size.z);
    gl_Position = Transform * vec4(Center[slot].xyz + offset.x * AxisU + offset.y * AxisV, 1.0);
}
