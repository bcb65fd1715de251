#version 150

uniform sampler2D DataSampler;
uniform mat4 Transform;
uniform vec4 Offset;
uniform vec4 Clock;
uniform vec3 Right;
uniform vec3 Up;

out vec2 local;
out float alpha;
flat out float sheet;

const vec2 CORNER[6] = vec2[](vec2(0, 0), vec2(1, 0), vec2(1, 1), vec2(0, 0), vec2(1, 1), vec2(0, 1));

float hash(float n) {
    return fract(sin(n) * 43758.5453);
}

// 49 quads a lit portal box (Clock.y boxes): a glowing sheet across the portal's plane, then 48
// sparks drifting out of it and back in turn. Rows: the box's min corner (and an axis), its max
// corner and seed; the time it was lit (-1 for none) and the time it broke (-1 while it burns). A
// new portal flares for a second; a broken one fades over 1.7 s. Offset: the anchor from the eye.
void main() {
    int box = gl_VertexID / 294;
    int quad = gl_VertexID / 6 % 49;
    vec2 corner = CORNER[gl_VertexID % 6];
    vec4 a = texelFetch(DataSampler, ivec2(box, 0), 0);
    vec4 b = texelFetch(DataSampler, ivec2(box, 1), 0);
    vec4 c = texelFetch(DataSampler, ivec2(box, 2), 0);
    if (float(box) >= Clock.y) {
        gl_Position = vec4(2.0, 2.0, 2.0, 1.0);
        return;
    }
    vec3 size = b.xyz - a.xyz;
    bool alongZ = size.x < size.z;
    vec3 wide = alongZ ? vec3(0.0, 0.0, size.z) : vec3(size.x, 0.0, 0.0);
    vec3 normal = alongZ ? vec3(1.0, 0.0, 0.0) : vec3(0.0, 0.0, 1.0);
    vec3 middle = a.xyz + (alongZ ? vec3(size.x, 0.0, 0.0) : vec3(0.0, 0.0, size.z)) * 0.5;
    float flare = c.x >= 0.0 ? max(1.0 - (Clock.x - c.x), 0.0) : 0.0;
    float fade = c.y >= 0.0 ? max(1.0 - (Clock.x - c.y) / 1.7, 0.0) : 1.0;
    vec3 pos;
    if (quad == 0) {
        pos = middle + wide * corner.x + vec3(0.0, size.y * corner.y, 0.0);
        alpha = (0.2 + 0.05 * sin(Clock.x * 3.0 + b.w * 6.28) + 0.5 * flare) * fade;
    } else {
        float n = b.w * 100.0 + float(quad);
        float t = fract(Clock.x * 0.4 + hash(n));
        vec3 start = middle + wide * hash(n + 1.0) + vec3(0.0, size.y * hash(n + 2.0), 0.0);
        pos = start + normal * (hash(n + 3.0) - 0.5) * 2.0 * t + (Right * (corner.x - 0.5) + Up * (corner.y - 0.5)) * 0.08;
        alpha = sin(t * 3.1415927) * (1.0 + flare) * fade;
    }
    local = corner * 2.0 - 1.0;
    sheet = quad == 0 ? 1.0 : 0.0;
    gl_Position = Transform * vec4(pos + Offset.xyz, 1.0);
}
