#version 150

uniform sampler2D Sampler1;
uniform sampler2D DataSampler;
uniform mat4 Transform;
uniform vec3 Offset;
uniform vec4 Clock;

out vec2 texCoord0;
out vec4 vertexColor;
out float fogDistance;

const vec2 CORNER[6] = vec2[](vec2(0, 0), vec2(1, 0), vec2(1, 1), vec2(0, 0), vec2(1, 1), vec2(0, 1));

// Three crossed quads a ball, 16 balls. Rows: position and alpha (0 for a free slot); rolling axis
// (x, z), angle and light; velocity a second and the time it was packed; radius, seed, spin rate.
// Position and angle run on from the packed time.
void main() {
    int ball = gl_VertexID / 18;
    int plane = gl_VertexID / 6 % 3;
    vec2 corner = CORNER[gl_VertexID % 6] * 2.0 - 1.0;
    vec4 a = texelFetch(DataSampler, ivec2(ball, 0), 0);
    vec4 b = texelFetch(DataSampler, ivec2(ball, 1), 0);
    vec4 c = texelFetch(DataSampler, ivec2(ball, 2), 0);
    vec4 d = texelFetch(DataSampler, ivec2(ball, 3), 0);
    if (a.w <= 0.0) {
        gl_Position = vec4(2.0, 2.0, 2.0, 1.0);
        return;
    }
    float since = Clock.x - c.w;
    vec3 local = plane == 0 ? vec3(corner, 0.0) : plane == 1 ? vec3(corner.x, 0.0, corner.y) : vec3(0.0, corner);
    vec3 axis = normalize(vec3(b.x, 0.0, b.y) + vec3(0.0, 1.0e-4, 0.0));
    float angle = b.z + d.z * since + d.y * 6.2831853;
    local = local * cos(angle) + cross(axis, local) * sin(angle) + axis * dot(axis, local) * (1.0 - cos(angle));
    vec3 pos = a.xyz + c.xyz * since + local * d.x;
    texCoord0 = CORNER[gl_VertexID % 6];
    vertexColor = vec4(texture(Sampler1, (vec2(floor(b.w / 16.0), mod(b.w, 16.0)) + 0.5) / 16.0).rgb, a.w);
    fogDistance = length(pos + Offset);
    gl_Position = Transform * vec4(pos, 1.0);
}
