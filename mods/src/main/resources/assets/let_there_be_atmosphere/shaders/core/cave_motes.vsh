#version 150

uniform sampler2D Sampler1;
uniform sampler2D DataSampler;
uniform mat4 Transform;
uniform vec3 Right;
uniform vec3 Up;
uniform vec3 Offset;
uniform vec4 Clock;
uniform vec4 Sprites[17];

out vec2 texCoord0;
out vec4 vertexColor;
out float fogDistance;

const vec2 CORNER[6] = vec2[](vec2(0, 0), vec2(1, 0), vec2(1, 1), vec2(0, 0), vec2(1, 1), vec2(0, 1));
// Per kind (dust, glint, spore, splash, ember, ash, pop, droplet, steam, firefly, silt, pollen):
// first sprite, sprite frames over its life, size, rise in blocks a second, glows in the dark.
const int FIRST[12] = int[](0, 3, 1, 11, 15, 2, 11, 11, 16, 15, 0, 1);
const int FRAMES[12] = int[](3, 8, 1, 4, 1, 1, 4, 1, 1, 1, 3, 1);
const float SIZE[12] = float[](0.05, 0.08, 0.06, 0.15, 0.06, 0.06, 0.12, 0.05, 0.3, 0.08, 0.04, 0.05);
const float RISE[12] = float[](0.02, 0.0, 0.05, 0.0, 0.8, -0.3, 0.3, -4.0, 0.6, 0.1, -0.05, 0.0);
const float GLOW[12] = float[](0.0, 1.0, 0.0, 0.0, 1.0, 0.0, 1.0, 0.0, 0.0, 1.0, 0.0, 0.0);

// One quad a ring slot: row 0 of the data is the offset from the anchor and the birth time, row 1 the
// kind, seed, packed light (block * 16 + sky) and lifetime.
void main() {
    int slot = gl_VertexID / 6;
    vec2 corner = CORNER[gl_VertexID % 6];
    vec4 a = texelFetch(DataSampler, ivec2(slot, 0), 0);
    vec4 b = texelFetch(DataSampler, ivec2(slot, 1), 0);
    float age = Clock.x - a.w;
    int kind = clamp(int(b.x), 0, 11);
    if (b.w <= 0.0 || age < 0.0 || age > b.w) {
        gl_Position = vec4(2.0, 2.0, 2.0, 1.0);
        return;
    }
    float life = age / b.w;
    // Dust and silt pick a sprite by seed; the others step through theirs over their life.
    float pick = kind == 0 || kind == 10 ? fract(b.y) : life;
    int frame = FIRST[kind] + min(int(pick * float(FRAMES[kind])), FRAMES[kind] - 1);
    vec4 sprite = Sprites[frame];
    texCoord0 = mix(sprite.xy, sprite.zw, corner);
    vec3 pos = a.xyz + vec3(0.0, RISE[kind] * age, 0.0) + (Right * (corner.x - 0.5) + Up * (corner.y - 0.5)) * SIZE[kind];
    vec2 light = vec2(max(floor(b.z / 16.0), 15.0 * GLOW[kind]), mod(b.z, 16.0));
    vertexColor = vec4(texture(Sampler1, (light + 0.5) / 16.0).rgb, min(life * 8.0, 1.0) * min((1.0 - life) * 4.0, 1.0));
    fogDistance = length(pos + Offset);
    gl_Position = Transform * vec4(pos, 1.0);
}
