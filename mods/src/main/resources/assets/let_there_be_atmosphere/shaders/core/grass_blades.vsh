#version 150

uniform sampler2D Sampler1;
uniform sampler2D DataSampler;
uniform mat4 Transform;
uniform vec3 Offset;
uniform vec4 Clock;
uniform vec4 Wind;
uniform vec4 Player;
uniform vec4 Push1;
uniform vec4 Push2;
uniform vec4 Push3;

out vec2 texCoord0;
out vec4 vertexColor;
out float fogDistance;

const vec2 CORNER[6] = vec2[](vec2(0, 0), vec2(1, 0), vec2(1, 1), vec2(0, 0), vec2(1, 1), vec2(0, 1));

float hash(float n) {
    return fract(sin(n) * 43758.5453);
}

vec2 away(vec3 root, vec4 push, float reach) {
    vec3 d = root - push.xyz;
    float near = 1.0 - clamp(length(d.xz) / reach, 0.0, 1.0);
    return abs(d.y) < 2.0 && push.w > 0.0 ? normalize(d.xz + 1.0e-4) * near * 0.5 : vec2(0.0);
}

// 12 blades a record (20 in the tall style, Clock.w 1). Record rows: ground position from the anchor
// and grass tint; light (block * 16 + sky), dice, density (the share of blades shown) and birth.
// The tip bends with the wind (Wind: clock, xz force, strength) and away from the player and pushers.
void main() {
    int blades = Clock.w > 0.5 ? 20 : 12;
    int record = gl_VertexID / (blades * 6);
    int blade = gl_VertexID / 6 % blades;
    vec2 corner = CORNER[gl_VertexID % 6];
    vec4 a = texelFetch(DataSampler, ivec2(record, 0), 0);
    vec4 b = texelFetch(DataSampler, ivec2(record, 1), 0);
    float seed = b.y * 97.0 + float(blade) * 7.31;
    if (b.y <= 0.0 || float(blade) >= b.z * float(blades)) {
        gl_Position = vec4(2.0, 2.0, 2.0, 1.0);
        return;
    }
    vec3 root = a.xyz + vec3(hash(seed), 0.0, hash(seed + 1.0));
    float grow = clamp(Clock.x - b.w, 0.0, 1.0) * (1.0 - smoothstep(Player.w * 0.8, Player.w, length(root - Player.xyz)));
    float height = (Clock.w > 0.5 ? 0.6 + 0.4 * hash(seed + 2.0) : 0.3 + 0.3 * hash(seed + 2.0)) * grow;
    float turn = hash(seed + 3.0) * 6.2831853;
    vec3 side = vec3(cos(turn), 0.0, sin(turn)) * 0.12;
    vec2 bend = Wind.yz * Wind.w * (0.6 + 0.4 * sin(Wind.x * 2.0 + root.x * 0.3 + root.z * 0.2)) * 0.3;
    bend += away(root, Player, 1.0) + away(root, Push1, Push1.w) + away(root, Push2, Push2.w) + away(root, Push3, Push3.w);
    vec3 pos = root + side * (corner.x - 0.5) + vec3(bend.x, 1.0, bend.y) * corner.y * height;
    texCoord0 = vec2(corner.x, 1.0 - corner.y);
    vec3 tint = vec3(floor(a.w / 65536.0), mod(floor(a.w / 256.0), 256.0), mod(a.w, 256.0)) / 255.0;
    vec3 light = texture(Sampler1, (vec2(floor(b.x / 16.0), mod(b.x, 16.0)) + 0.5) / 16.0).rgb;
    vertexColor = vec4(tint * light * mix(0.6, 1.0, corner.y), 1.0);
    fogDistance = length(pos + Offset);
    gl_Position = Transform * vec4(pos, 1.0);
}
