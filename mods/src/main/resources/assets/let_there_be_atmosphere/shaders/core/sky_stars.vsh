#version 150

uniform sampler2D NoiseSampler;
uniform mat4 Transform;
uniform vec4 Field;
uniform vec4 Screen;
uniform vec4 Band;

out vec2 texCoord;
out float brightness;

const vec2 CORNER[6] = vec2[](vec2(0, 0), vec2(1, 0), vec2(1, 1), vec2(0, 0), vec2(1, 1), vec2(0, 1));

float hash(float n) {
    return fract(sin(n) * 43758.5453);
}

// Field: brightness, clock, star count, twinkle. Screen: pixel size in clip units, cos and sin of the
// celestial angle. Band: milky way on, screen height / 1080. Stars first, then 96 band quads.
void main() {
    int quad = gl_VertexID / 6;
    vec2 corner = CORNER[gl_VertexID % 6];
    texCoord = corner * 2.0 - 1.0;
    bool star = float(quad) < Field.z;
    float n = star ? float(quad) : float(quad) - Field.z;
    vec3 dir;
    float size;
    if (star) {
        float z = hash(n) * 2.0 - 1.0;
        float a = hash(n + 0.5) * 6.2831853;
        dir = vec3(sqrt(1.0 - z * z) * cos(a), z, sqrt(1.0 - z * z) * sin(a));
        size = 1.0 + 2.0 * hash(n + 0.25);
        float twinkle = texture(NoiseSampler, vec2(hash(n + 0.75), Field.y * 0.05)).r;
        brightness = Field.x * hash(n + 0.125) * (1.0 - Field.w * twinkle);
    } else {
        float a = (n + hash(n)) * 6.2831853 / 96.0;
        dir = normalize(vec3(cos(a), 0.3 * sin(a * 3.0) * hash(n + 0.5), sin(a)));
        size = 120.0;
        brightness = Field.x * Band.x * 0.03;
    }
    // The dome turns about X by the celestial angle: the star's height above the horizon fades it.
    float height = dir.y * Screen.z - dir.z * Screen.w;
    brightness *= smoothstep(-0.05, 0.2, height);
    gl_Position = Transform * vec4(dir * 100.0, 1.0);
    gl_Position.xy += texCoord * Screen.xy * size * Band.y * gl_Position.w;
}
