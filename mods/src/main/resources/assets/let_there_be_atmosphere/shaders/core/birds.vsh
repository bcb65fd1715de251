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

// Six quads a bird: the body lying and standing, then an inner and an outer wing each side,
// flapping. Rows: start and birth; heading, curve (turn a second), speed, life; place in the flock
// (back, side, up) and phase; species (a row of the five-row sheet; body in the left half, wing in
// the right), mode, size, burst.
void main() {
    int slot = gl_VertexID / 36;
    int part = gl_VertexID / 6 % 6;
    vec2 corner = CORNER[gl_VertexID % 6];
    vec4 a = texelFetch(DataSampler, ivec2(slot, 0), 0);
    vec4 b = texelFetch(DataSampler, ivec2(slot, 1), 0);
    vec4 c = texelFetch(DataSampler, ivec2(slot, 2), 0);
    vec4 d = texelFetch(DataSampler, ivec2(slot, 3), 0);
    float age = Clock.x - a.w;
    if (b.w <= 0.0 || age < 0.0 || age > b.w) {
        gl_Position = vec4(2.0, 2.0, 2.0, 1.0);
        return;
    }
    float heading = b.x + b.y * age;
    vec3 ahead = vec3(cos(heading), 0.0, sin(heading));
    vec3 right = vec3(-ahead.z, 0.0, ahead.x);
    vec3 arc = abs(b.y) > 1.0e-3 ? vec3(sin(heading) - sin(b.x), 0.0, cos(b.x) - cos(heading)) * b.z / b.y : ahead * b.z * age;
    vec3 pos = a.xyz + arc - ahead * c.x + right * c.y + vec3(0.0, c.z, 0.0);
    float flap = sin(Clock.x * 12.0 + c.w * 6.2831853) * 0.8;
    vec2 q = corner - 0.5;
    vec3 local;
    if (part == 0) local = ahead * q.x + right * q.y;
    else if (part == 1) local = ahead * q.x + vec3(0.0, q.y, 0.0);
    else {
        float side = part < 4 ? -1.0 : 1.0;
        float outer = part % 2 == 0 ? 0.0 : 1.0;
        float angle = flap * (1.0 + outer * 0.5);
        vec3 wing = right * side * cos(angle) + vec3(0.0, sin(angle), 0.0);
        local = ahead * q.x + wing * (corner.y + outer) * 0.5;
    }
    pos += local * d.z;
    texCoord0 = vec2((part < 2 ? 0.0 : 0.5) + corner.x * 0.5, (d.x + 1.0 - corner.y) / 5.0);
    vertexColor = vec4(texture(Sampler1, vec2(0.5, 15.5) / 16.0).rgb, min(age * 2.0, 1.0) * min((b.w - age) * 2.0, 1.0));
    fogDistance = length(pos + Offset);
    gl_Position = Transform * vec4(pos, 1.0);
}
