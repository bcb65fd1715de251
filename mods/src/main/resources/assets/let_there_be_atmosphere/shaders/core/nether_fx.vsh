#version 150

uniform sampler2D DataSampler;
uniform mat4 Transform;
uniform vec4 Eye;
uniform vec3 Right;
uniform vec3 Up;
uniform vec4 Clock;

out vec2 texCoord0;
out float alpha;
flat out float ray;
out float fogDistance;

const vec2 CORNER[6] = vec2[](vec2(0, 0), vec2(1, 0), vec2(1, 1), vec2(0, 0), vec2(1, 1), vec2(0, 1));
// Per lava kind (crown, fragment, ring, orb, wisp): rise in blocks a second and growth over life.
const float RISE[5] = float[](0.5, -2.0, 0.0, 0.8, 1.2);
const float GROW[5] = float[](1.5, 1.0, 3.0, 1.0, 2.0);

// Clock.w 0 draws the 32 ray slots, 1 the 480 lava slots after them. Rows: position from the anchor
// (Eye is the eye from it) and birth; kind, seed, size, life. A ray is a tall shaft standing in the
// air, turned to the camera; a lava bit faces the camera and rises (or falls) as its kind does,
// drawn from its column of the five-column sheet.
void main() {
    bool lava = Clock.w > 0.5;
    int slot = gl_VertexID / 6 + (lava ? 32 : 0);
    vec2 corner = CORNER[gl_VertexID % 6];
    vec4 a = texelFetch(DataSampler, ivec2(slot, 0), 0);
    vec4 b = texelFetch(DataSampler, ivec2(slot, 1), 0);
    float age = Clock.x - a.w;
    if (b.w <= 0.0 || age < 0.0 || age > b.w) {
        gl_Position = vec4(2.0, 2.0, 2.0, 1.0);
        return;
    }
    float life = age / b.w;
    vec3 pos;
    if (lava) {
        int kind = clamp(int(b.x) - 1, 0, 4);
        float size = b.z * mix(1.0, GROW[kind], life);
        pos = a.xyz + vec3(0.0, RISE[kind] * age, 0.0) + (Right * (corner.x - 0.5) + Up * (corner.y - 0.5)) * size;
        texCoord0 = vec2((float(kind) + corner.x) / 5.0, 1.0 - corner.y);
    } else {
        vec3 across = normalize(vec3(Right.x, 0.0, Right.z) + vec3(1.0e-4, 0.0, 0.0));
        pos = a.xyz + across * (corner.x - 0.5) * b.z + vec3(0.0, (corner.y - 0.5) * b.z * 12.0, 0.0);
        texCoord0 = vec2(corner.x, 1.0 - corner.y);
    }
    ray = lava ? 0.0 : 1.0;
    alpha = sin(life * 3.1415927);
    fogDistance = length(pos - Eye.xyz);
    gl_Position = Transform * vec4(pos, 1.0);
}
