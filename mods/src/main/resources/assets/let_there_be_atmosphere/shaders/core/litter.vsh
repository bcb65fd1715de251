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

// One quad a slot. Rows: position from the anchor and birth; code (kind * 32 + style), seed, light
// (block * 16 + sky) and life (0 for a free slot, -1 for a piece that stays); tint, landing height,
// drift; speed, size. Kind 0 is a leaf falling at its speed to its landing height, kind 1 a piece
// lying on the ground (flowers stand). The sheet holds the 32 styles in 8 columns and 4 rows.
void main() {
    int slot = gl_VertexID / 6;
    vec2 corner = CORNER[gl_VertexID % 6];
    vec4 a = texelFetch(DataSampler, ivec2(slot, 0), 0);
    vec4 b = texelFetch(DataSampler, ivec2(slot, 1), 0);
    vec4 c = texelFetch(DataSampler, ivec2(slot, 2), 0);
    vec4 d = texelFetch(DataSampler, ivec2(slot, 3), 0);
    float age = Clock.x - a.w;
    if (b.w == 0.0 || (b.w > 0.0 && age > b.w)) {
        gl_Position = vec4(2.0, 2.0, 2.0, 1.0);
        return;
    }
    int code = int(b.x);
    int style = code % 32;
    vec3 pos = a.xyz;
    float turn = b.y * 6.2831853;
    if (code < 32) {
        float fall = min(age * d.x, max(a.y - c.y, 0.0));
        pos += vec3(c.z * age + 0.3 * sin(age * 2.0 + turn), -fall, c.w * age + 0.3 * cos(age * 1.7 + turn));
        turn += age * 1.5;
    }
    vec2 side = (corner - 0.5) * d.z;
    bool rooted = code - 32 >= 16 && code - 32 <= 24 || code - 32 == 27;
    vec3 along = vec3(cos(turn), 0.0, sin(turn));
    pos += rooted ? along * side.x + vec3(0.0, corner.y * d.z, 0.0) : along * side.x + vec3(-along.z, 0.0, along.x) * side.y;
    texCoord0 = (vec2(style % 8, style / 8) + vec2(corner.x, 1.0 - corner.y)) / vec2(8.0, 4.0);
    vec3 tint = vec3(floor(c.x / 65536.0), mod(floor(c.x / 256.0), 256.0), mod(c.x, 256.0)) / 255.0;
    vec3 light = texture(Sampler1, (vec2(floor(b.z / 16.0), mod(b.z, 16.0)) + 0.5) / 16.0).rgb;
    vertexColor = vec4(light * (c.x > 0.0 ? tint : vec3(1.0)), 1.0);
    fogDistance = length(pos + Offset);
    gl_Position = Transform * vec4(pos, 1.0);
}
