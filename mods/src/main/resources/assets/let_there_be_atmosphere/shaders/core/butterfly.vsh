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

// One flapping quad a slot, looping over its flower. Rows: position and birth; variant (whole part,
// a column of the four-column sheet) plus a fraction for the phase, light (block * 16 + sky), life.
void main() {
    int slot = gl_VertexID / 6;
    vec2 corner = CORNER[gl_VertexID % 6];
    vec4 a = texelFetch(DataSampler, ivec2(slot, 0), 0);
    vec4 b = texelFetch(DataSampler, ivec2(slot, 1), 0);
    float age = Clock.x - a.w;
    if (b.z <= 0.0 || age < 0.0 || age > b.z) {
        gl_Position = vec4(2.0, 2.0, 2.0, 1.0);
        return;
    }
    float phase = fract(b.x) * 6.2831853;
    float heading = phase + age * 0.8;
    vec3 pos = a.xyz + vec3(cos(heading) * 0.8, 0.3 * sin(age * 1.3 + phase), sin(heading) * 0.8);
    float flap = abs(cos(age * 18.0 + phase));
    vec3 across = vec3(-sin(heading), 0.0, cos(heading));
    vec3 along = vec3(cos(heading), 0.0, sin(heading));
    pos += (across * (corner.x - 0.5) * flap + along * (corner.y - 0.5)) * 0.25;
    texCoord0 = vec2((floor(b.x) + corner.x) / 4.0, 1.0 - corner.y);
    float life = age / b.z;
    vec3 light = texture(Sampler1, (vec2(floor(b.y / 16.0), mod(b.y, 16.0)) + 0.5) / 16.0).rgb;
    vertexColor = vec4(light, min(life * 20.0, 1.0) * min((1.0 - life) * 20.0, 1.0));
    fogDistance = length(pos + Offset);
    gl_Position = Transform * vec4(pos, 1.0);
}
