#version 150

uniform mat4 Transform;
uniform vec4 Eye;
uniform vec4 Boxes[4];
uniform vec4 Cams[4];
uniform vec4 Winds[4];
uniform vec3 Right;
uniform vec3 Up;
uniform vec4 Range;

out vec2 texCoord0;
out vec2 local;
flat out int ring;
out float viewDepth;
out float fogDistance;

const vec2 CORNER[6] = vec2[](vec2(0, 0), vec2(1, 0), vec2(1, 1), vec2(0, 0), vec2(1, 1), vec2(0, 1));
const float SIZE[4] = float[](0.08, 0.2, 8.0, 12.0);

float hash(float n) {
    return fract(sin(n) * 43758.5453);
}

// Four rings of quads facing the camera: embers, ash, fumes and murk (Range holds where the first
// three end). Each quad sits at a fixed place in its ring's box (Boxes), wrapped around the eye
// (Cams: the eye wrapped into the box) and carried by the wind (Winds: x, z, speed, seconds). The
// transform is relative to the eye's block; Eye.xyz is the eye within it, Eye.w a phase.
void main() {
    int quad = gl_VertexID / 6;
    ring = float(quad) < Range.x ? 0 : float(quad) < Range.y ? 1 : float(quad) < Range.z ? 2 : 3;
    vec2 corner = CORNER[gl_VertexID % 6];
    float n = float(quad) * 1.618;
    vec3 box = Boxes[ring].xyz;
    vec4 wind = Winds[ring];
    vec3 drift = vec3(wind.x, -0.05 * float(ring == 1), wind.y) * wind.z * wind.w;
    vec3 pos = mod(vec3(hash(n), hash(n + 0.1), hash(n + 0.2)) * box + drift - Cams[ring].xyz, box) - box * 0.5;
    pos.y += ring == 0 ? 0.3 * sin(Eye.w * 3.0 + n) : 0.0;
    local = corner * 2.0 - 1.0;
    vec3 world = pos + Eye.xyz + (Right * local.x + Up * local.y) * SIZE[ring];
    texCoord0 = vec2((float(ring) + corner.x) / 4.0, 1.0 - corner.y);
    fogDistance = length(pos);
    gl_Position = Transform * vec4(world, 1.0);
    viewDepth = gl_Position.w;
}
