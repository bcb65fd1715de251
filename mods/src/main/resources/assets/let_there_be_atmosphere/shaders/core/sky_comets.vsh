#version 150

uniform mat4 Transform;
uniform float Visible;
uniform vec4 Path[16];
uniform vec4 Axis[16];
uniform vec4 Look[16];
uniform vec3 HeadColor[16];
uniform vec3 TrailColor[16];

out vec2 texCoord0;
out vec4 vertexColor;
flat out int head;

const vec2 CORNER[6] = vec2[](vec2(0, 0), vec2(1, 0), vec2(1, 1), vec2(0, 0), vec2(1, 1), vec2(0, 1));

vec3 turn(vec3 v, vec3 axis, float angle) {
    return v * cos(angle) + cross(axis, v) * sin(angle) + axis * dot(axis, v) * (1.0 - cos(angle));
}

// Fifteen quads a comet, 100 blocks out on the sky: 14 sections of a tapering tail ribbon, then the
// head. A comet runs along the great circle about its Axis from its start direction (Path.xyz),
// Path.w along; the tail reaches Axis.w back. Look: fade, width, head size, 0 for a dead slot.
void main() {
    int comet = gl_VertexID / 90;
    int section = gl_VertexID / 6 % 15;
    vec2 corner = CORNER[gl_VertexID % 6];
    vec4 look = Look[comet];
    if (look.w <= 0.0) {
        gl_Position = vec4(2.0, 2.0, 2.0, 1.0);
        return;
    }
    vec3 axis = normalize(Axis[comet].xyz);
    vec3 front = normalize(turn(Path[comet].xyz, axis, Path[comet].w));
    vec3 pos;
    head = section == 14 ? 1 : 0;
    if (section == 14) {
        vec3 ahead = cross(axis, front);
        pos = front * 100.0 + (ahead * (corner.x - 0.5) + axis * (corner.y - 0.5)) * look.z;
        texCoord0 = corner;
        vertexColor = vec4(HeadColor[comet], look.x * Visible);
    } else {
        float u = (float(section) + corner.x) / 14.0;
        pos = turn(front, axis, -u * Axis[comet].w) * 100.0 + axis * (corner.y - 0.5) * look.y * (1.0 - u);
        texCoord0 = vec2(u, corner.y);
        vertexColor = vec4(TrailColor[comet], look.x * Visible * (1.0 - u));
    }
    gl_Position = Transform * vec4(pos, 1.0);
}
