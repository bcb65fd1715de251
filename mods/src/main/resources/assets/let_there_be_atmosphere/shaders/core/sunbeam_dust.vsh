#version 150

uniform sampler2D LitSampler;
uniform sampler2D HeightSampler;
uniform mat4 Transform;
uniform vec4 Slope;
uniform vec4 Camera;
uniform vec4 Anchor;
uniform vec3 Right;
uniform vec3 Up;

out vec2 local;
out float alpha;

const vec2 CORNER[6] = vec2[](vec2(0, 0), vec2(1, 0), vec2(1, 1), vec2(0, 0), vec2(1, 1), vec2(0, 1));

float hash(float n) {
    return fract(sin(n) * 43758.5453);
}

// Dust motes in a 12 x 7 x 12 box around the eye, wrapped as the air drifts (Anchor: drift within the
// box, clock); a mote shows only in sunlit indoor air, twinkling slowly.
void main() {
    float n = float(gl_VertexID / 6);
    vec2 corner = CORNER[gl_VertexID % 6];
    vec3 box = vec3(12.0, 7.0, 12.0);
    vec3 pos = mod(vec3(hash(n), hash(n + 0.3), hash(n + 0.7)) * box - Anchor.xyz, box) - box * 0.5;
    vec3 q = Camera.xyz + pos;
    int column = int(floor((q.x - Slope.x * q.y - Slope.y) * 16.0));
    float blocked = column >= 0 && column < int(Slope.w) ? texelFetch(LitSampler, ivec2(column, int(q.z)), 0).r : 1.0e4;
    float roof = texelFetch(HeightSampler, ivec2(int(floor(q.x)) + 48, int(q.z)), 0).r;
    alpha = q.y >= blocked && q.y < roof && length(pos) < Camera.w ? 0.5 + 0.5 * sin(Anchor.w * 1.3 + n) : 0.0;
    local = corner * 2.0 - 1.0;
    gl_Position = Transform * vec4(pos + (Right * local.x + Up * local.y) * 0.02, 1.0);
}
