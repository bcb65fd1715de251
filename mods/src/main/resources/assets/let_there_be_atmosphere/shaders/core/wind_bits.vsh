#version 150

uniform sampler2D Sampler1;
uniform sampler2D DataSampler;
uniform mat4 Transform;
uniform vec3 Right;
uniform vec3 Up;
uniform vec3 Offset;
uniform vec4 Clock;

out vec2 local;
out vec4 vertexColor;
out float fogDistance;

const vec2 CORNER[6] = vec2[](vec2(0, 0), vec2(1, 0), vec2(1, 1), vec2(0, 0), vec2(1, 1), vec2(0, 1));
// Per kind (fleck, leaf, grass, streak): width and length of the card, in blocks.
const vec2 SIZE[4] = vec2[](vec2(0.04, 0.04), vec2(0.08, 0.06), vec2(0.02, 0.12), vec2(0.015, 0.8));

// One card a slot facing the camera. Rows: position and birth; kind, swirl phase, light
// (block * 16 + sky), life; colour and size; velocity (x, z). A streak lies along its velocity.
void main() {
    int slot = gl_VertexID / 6;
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
    int kind = clamp(int(b.x), 0, 3);
    float phase = b.y * 6.2831853 + age * 4.0;
    vec3 pos = a.xyz + vec3(cos(phase), sin(phase * 0.7), sin(phase)) * 0.15;
    vec3 along = kind == 3 && length(d.xz) > 0.0 ? normalize(vec3(d.x, 0.0, d.z)) : Up;
    vec3 across = kind == 3 ? normalize(cross(along, Right + Up)) : Right;
    pos += (across * (corner.x - 0.5) * SIZE[kind].x + along * (corner.y - 0.5) * SIZE[kind].y) * c.w;
    local = corner * 2.0 - 1.0;
    float life = age / b.w;
    vec3 light = texture(Sampler1, (vec2(floor(b.z / 16.0), mod(b.z, 16.0)) + 0.5) / 16.0).rgb;
    vertexColor = vec4(c.rgb * light, min(life * 6.0, 1.0) * min((1.0 - life) * 3.0, 1.0) * (kind == 3 ? 0.35 : 1.0));
    fogDistance = length(pos + Offset);
    gl_Position = Transform * vec4(pos, 1.0);
}
