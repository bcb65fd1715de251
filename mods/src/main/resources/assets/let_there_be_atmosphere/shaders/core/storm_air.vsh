#version 150

uniform sampler2D Sampler1;
uniform sampler2D HeightSampler;
uniform mat4 Transform;
uniform vec4 Origin;
uniform vec4 Eye;
uniform vec4 Wind;
uniform vec4 Look;
uniform vec4 Counts;
uniform vec3 Right;
uniform vec3 Up;
uniform vec4 Origin2;
uniform vec4 Anchor;
uniform vec4 Reach;
uniform vec2 HeightCenter;
uniform vec4 Drift0;
uniform vec4 Drift1;
uniform vec4 Drift2;

out vec2 texCoord0;
out vec4 vertexColor;
out float fogDistance;

const vec2 CORNER[6] = vec2[](vec2(0, 0), vec2(1, 0), vec2(1, 1), vec2(0, 0), vec2(1, 1), vec2(0, 1));
// Per layer (fine, large, near, middle, far, streaks): size in blocks.
const float SIZE[6] = float[](0.06, 0.18, 1.5, 6.0, 20.0, 0.05);

// Blizzard snow or sandstorm dust in six layers of quads facing the camera, one after another as
// Counts and Reach (x, y) give: fine and large bits in a 56-block box, near puffs, middle and far
// veils in 56, 160 and 384-block boxes, and streaks along the wind (160). Each sits at a fixed
// place in its box, wrapped around the eye (Origin, Origin2: the eye's block wrapped) and carried
// by its drift (Drift0..2); bits fall at Wind.w. Look: sheet row (0 snow, 1 sand), size. Sheltered
// air (Anchor.w: the height texture is bound) under a roof shows nothing.
void main() {
    int quad = gl_VertexID / 6;
    vec2 corner = CORNER[gl_VertexID % 6];
    float ends[6] = float[](Counts.x, Counts.x + Counts.y, Counts.x + Counts.y + Counts.z, Counts.x + Counts.y + Counts.z + Counts.w,
            Counts.x + Counts.y + Counts.z + Counts.w + Reach.x, Counts.x + Counts.y + Counts.z + Counts.w + Reach.x + Reach.y);
    int layer = 0;
    while (layer < 5 && float(quad) >= ends[layer]) layer++;
    float n = float(quad) * 1.618;
    vec3 box = layer < 3 ? vec3(56.0, 28.0, 56.0) : layer == 4 ? vec3(384.0, 64.0, 384.0) : vec3(160.0, 48.0, 160.0);
    vec2 drift = layer == 0 ? Drift0.xy : layer == 1 ? Drift0.zw : layer == 2 ? Drift1.xy : layer == 3 ? Drift1.zw : layer == 4 ? Drift2.xy : Drift2.zw;
    vec2 wrapped = layer < 3 ? Origin.xz : layer == 4 ? Origin2.zw : Origin2.xy;
    vec3 start = vec3(fract(sin(n) * 43758.5), fract(sin(n + 1.0) * 24634.6), fract(sin(n + 2.0) * 12345.7)) * box;
    vec3 pos = mod(start + vec3(drift.x, -Wind.w * Origin.w * (layer < 2 ? 1.0 : 0.2), drift.y) - vec3(wrapped.x, Origin.y, wrapped.y), box) - box * 0.5;
    vec3 worldBlock = floor(pos + Eye.xyz) + vec3(Anchor.x, Anchor.z, Anchor.y);
    ivec2 column = ivec2(worldBlock.xz);
    bool near = all(lessThan(abs(floor(worldBlock.xz / 16.0) - HeightCenter), vec2(4.0)));
    float stop = near ? texelFetch(HeightSampler, ivec2(mod(vec2(column), 128.0)), 0).g : -1.0e9;
    if (Anchor.w > 0.5 && layer < 3 && worldBlock.y < stop) {
        gl_Position = vec4(2.0, 2.0, 2.0, 1.0);
        return;
    }
    float size = SIZE[layer] * Look.y;
    vec3 along = layer == 5 ? vec3(Wind.x, 0.0, Wind.y) * 2.5 * Wind.z / 15.0 : Up;
    vec3 across = layer == 5 ? Up * 0.05 : Right;
    vec2 q = corner - 0.5;
    pos += layer == 5 ? along * q.x + across * q.y : (Right * q.x + Up * q.y) * max(size, Eye.w * length(pos) * 2.0);
    texCoord0 = vec2((float(min(layer, 3)) + corner.x) / 4.0, (Look.x + 1.0 - corner.y) / 2.0);
    vertexColor = vec4(texture(Sampler1, vec2(0.5, 15.5) / 16.0).rgb, layer >= 3 ? 0.35 : 1.0);
    fogDistance = length(pos);
    gl_Position = Transform * vec4(pos + Eye.xyz, 1.0);
}
