#version 150

uniform sampler2D Sampler1;
uniform sampler2D DataSampler;
uniform mat4 Transform;
uniform vec3 Offset;
uniform vec4 Clock;
uniform vec4 Origin;

out vec2 local;
out vec2 world;
flat out ivec2 land;
flat out float current;
out vec4 vertexColor;
out float fogDistance;

const vec2 CORNER[6] = vec2[](vec2(0, 0), vec2(1, 0), vec2(1, 1), vec2(0, 0), vec2(1, 1), vec2(0, 1));

// One quad a water column on its surface. Rows: position from the anchor and light + 1 (0 for a
// free slot); the land mask of the 5 x 5 columns around it (13 low bits, 12 high bits), the time
// it was revealed, the current (0 for none, else one of 16 directions).
void main() {
    int slot = gl_VertexID / 6;
    vec2 corner = CORNER[gl_VertexID % 6];
    vec4 a = texelFetch(DataSampler, ivec2(slot, 0), 0);
    vec4 b = texelFetch(DataSampler, ivec2(slot, 1), 0);
    if (a.w <= 0.0) {
        gl_Position = vec4(2.0, 2.0, 2.0, 1.0);
        return;
    }
    vec3 pos = a.xyz + vec3(corner.x, 0.0, corner.y);
    local = corner;
    world = Origin.xy + pos.xz;
    land = ivec2(b.xy);
    current = b.w;
    float light = a.w - 1.0;
    vec3 lit = texture(Sampler1, (vec2(floor(light / 16.0), mod(light, 16.0)) + 0.5) / 16.0).rgb;
    vertexColor = vec4(lit, clamp(Clock.x - b.z, 0.0, 1.0));
    fogDistance = length(pos + Offset);
    gl_Position = Transform * vec4(pos, 1.0);
}
