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

// Two crossed quads a fish (six slots), nose along its flight. Rows: launch point and birth;
// velocity (the rise being gravity * life / 2) and life; kind (a column of the six-column sheet),
// light (block * 16 + sky), size, phase. Vertices past the six fish draw nothing.
void main() {
    int slot = gl_VertexID / 12;
    vec2 corner = CORNER[gl_VertexID % 6];
    vec4 a = texelFetch(DataSampler, ivec2(slot, 0), 0);
    vec4 b = texelFetch(DataSampler, ivec2(slot, 1), 0);
    vec4 c = texelFetch(DataSampler, ivec2(slot, 2), 0);
    float age = Clock.x - a.w;
    if (slot >= 6 || b.w <= 0.0 || age < 0.0 || age > b.w) {
        gl_Position = vec4(2.0, 2.0, 2.0, 1.0);
        return;
    }
    float gravity = 2.0 * b.y / b.w;
    vec3 pos = a.xyz + vec3(b.x * age, b.y * age - 0.5 * gravity * age * age, b.z * age);
    vec3 nose = normalize(vec3(b.x, b.y - gravity * age, b.z) + vec3(1.0e-4, 0.0, 0.0));
    vec3 level = normalize(cross(nose, vec3(0.0, 1.0, 0.0)) + vec3(0.0, 0.0, 1.0e-4));
    vec3 side = gl_VertexID / 6 % 2 == 0 ? normalize(cross(level, nose)) : level;
    side *= 1.0 + 0.1 * sin(age * 20.0 + c.w * 6.2831853);
    pos += (nose * (corner.x - 0.5) + side * (corner.y - 0.5) * 0.4) * c.z * 0.5;
    texCoord0 = vec2((c.x + corner.x) / 6.0, 1.0 - corner.y);
    vertexColor = vec4(texture(Sampler1, (vec2(floor(c.y / 16.0), mod(c.y, 16.0)) + 0.5) / 16.0).rgb, 1.0);
    fogDistance = length(pos + Offset);
    gl_Position = Transform * vec4(pos, 1.0);
}
