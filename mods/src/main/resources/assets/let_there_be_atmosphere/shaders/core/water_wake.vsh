#version 150

uniform sampler2D Sampler1;
uniform sampler2D DataSampler;
uniform mat4 Transform;
uniform vec3 Offset;
uniform vec4 Clock;
uniform vec4 WakeFog;
uniform vec3 Right;
uniform vec3 Up;

out vec2 local;
out float ring;
out vec4 vertexColor;
out float fogDistance;

const vec2 CORNER[6] = vec2[](vec2(0, 0), vec2(1, 0), vec2(1, 1), vec2(0, 0), vec2(1, 1), vec2(0, 1));

vec3 unpack(float rgb) {
    return vec3(floor(rgb / 65536.0), mod(floor(rgb / 256.0), 256.0), mod(rgb, 256.0)) / 255.0;
}

// Two quads a slot. WakeFog.w 0 draws crowns: rows position and birth; width, height, light, tint;
// seed, turn. A crown is a splash column facing the camera over a ring spreading on the water, both
// gone in 0.6 s. WakeFog.w 1 draws drops: position and birth; velocity and size; light, tint, life.
// A drop is one card facing the camera, falling at 14 blocks a second squared.
void main() {
    int slot = gl_VertexID / 12;
    bool second = gl_VertexID / 6 % 2 == 1;
    vec2 corner = CORNER[gl_VertexID % 6];
    local = corner * 2.0 - 1.0;
    vec4 a = texelFetch(DataSampler, ivec2(slot, 0), 0);
    vec4 b = texelFetch(DataSampler, ivec2(slot, 1), 0);
    vec4 c = texelFetch(DataSampler, ivec2(slot, 2), 0);
    float age = Clock.x - a.w;
    bool drop = WakeFog.w > 0.5;
    float life = drop ? c.z : 0.6;
    if (age < 0.0 || age > life || (drop && second)) {
        gl_Position = vec4(2.0, 2.0, 2.0, 1.0);
        return;
    }
    float t = age / life;
    vec3 pos;
    if (drop) {
        pos = a.xyz + b.xyz * age - vec3(0.0, 7.0 * age * age, 0.0) + (Right * local.x + Up * local.y) * b.w * 0.5;
    } else if (second) {
        float turn = c.y;
        vec2 spread = mat2(cos(turn), sin(turn), -sin(turn), cos(turn)) * local * b.x * (0.3 + t);
        pos = a.xyz + vec3(spread.x, 0.02, spread.y);
    } else {
        pos = a.xyz + Right * local.x * b.x * 0.4 + vec3(0.0, (corner.y * b.y) * sin(t * 3.1415927), 0.0);
    }
    ring = !drop && second ? 1.0 : 0.0;
    float packed = drop ? c.x : b.z;
    vec3 light = texture(Sampler1, (vec2(floor(packed / 16.0), mod(packed, 16.0)) + 0.5) / 16.0).rgb;
    vertexColor = vec4(unpack(drop ? c.y : b.w) * light, 0.8 * (1.0 - t));
    fogDistance = length(pos + Offset);
    gl_Position = Transform * vec4(pos, 1.0);
}
