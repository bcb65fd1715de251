#version 150

uniform sampler2D Sampler1;
uniform sampler2D DataSampler;
uniform mat4 Transform;
uniform vec3 Offset;
uniform vec4 Clock;
uniform vec3 Right;
uniform vec3 Up;

out vec2 texCoord0;
out vec4 vertexColor;
out float fogDistance;

const vec2 CORNER[6] = vec2[](vec2(0, 0), vec2(1, 0), vec2(1, 1), vec2(0, 0), vec2(1, 1), vec2(0, 1));

float hash(float n) {
    return fract(sin(n) * 43758.5453);
}

// 22 quads a waterfall foot: a foam ring lying on the water, then 21 spray puffs facing the camera
// that rise and fade in turn, as many as the intensity times Clock.w (the amount) allows. Rows:
// position and light + 1 (0 for a free slot); intensity, drop height (up to 3), face, tall flag.
// The sheet holds the ring on its left half and a puff on its right.
void main() {
    int slot = gl_VertexID / 132;
    int quad = gl_VertexID / 6 % 22;
    vec2 corner = CORNER[gl_VertexID % 6];
    vec4 a = texelFetch(DataSampler, ivec2(slot, 0), 0);
    vec4 b = texelFetch(DataSampler, ivec2(slot, 1), 0);
    float seed = float(slot) * 31.0 + float(quad);
    if (a.w <= 0.0 || (quad > 0 && hash(seed) > b.x * Clock.w)) {
        gl_Position = vec4(2.0, 2.0, 2.0, 1.0);
        return;
    }
    vec3 base = a.xyz + vec3(0.5, 0.0, 0.5);
    vec3 pos;
    float alpha;
    if (quad == 0) {
        pos = base + vec3(corner.x - 0.5, 0.02, corner.y - 0.5) * (1.5 + b.x);
        alpha = b.x;
    } else {
        float life = fract(Clock.x * 0.7 + hash(seed + 1.0));
        float angle = hash(seed + 2.0) * 6.2831853;
        vec3 spread = vec3(cos(angle), 0.0, sin(angle)) * (0.3 + 0.6 * life);
        float size = (0.4 + 0.6 * life) * (1.0 + b.w);
        pos = base + spread + vec3(0.0, life * b.y * 0.5, 0.0) + (Right * (corner.x - 0.5) + Up * (corner.y - 0.5)) * size;
        alpha = b.x * (1.0 - life);
    }
    texCoord0 = vec2((quad == 0 ? 0.0 : 0.5) + corner.x * 0.5, 1.0 - corner.y);
    float light = a.w - 1.0;
    vertexColor = vec4(texture(Sampler1, (vec2(floor(light / 16.0), mod(light, 16.0)) + 0.5) / 16.0).rgb, alpha);
    fogDistance = length(pos + Offset);
    gl_Position = Transform * vec4(pos, 1.0);
}
