#version 150

uniform sampler2D DataSampler;
uniform mat4 Transform;
uniform vec3 Offset;
uniform vec4 Clock;
uniform vec4 Sun;
uniform vec4 Screen;

out vec2 texCoord0;
out float brightness;
out float fogDistance;

const vec2 CORNER[6] = vec2[](vec2(0, 0), vec2(1, 0), vec2(1, 1), vec2(0, 0), vec2(1, 1), vec2(0, 1));

// One sparkle a slot on the water, a few pixels wide (Screen: width, height, pixel scale), living
// a second. Rows: position and birth; size and a random value. It shines as the moon (Sun.xy, the
// direction opposite the sun) is mirrored toward the eye, times the moonlight in Clock.w.
void main() {
    int slot = gl_VertexID / 6;
    vec2 corner = CORNER[gl_VertexID % 6];
    vec4 a = texelFetch(DataSampler, ivec2(slot, 0), 0);
    vec4 b = texelFetch(DataSampler, ivec2(slot, 1), 0);
    float age = Clock.x - a.w;
    if (age < 0.0 || age > 1.0) {
        gl_Position = vec4(2.0, 2.0, 2.0, 1.0);
        return;
    }
    vec3 view = normalize(a.xyz + Offset);
    vec3 moon = normalize(vec3(Sun.xy, 0.0) + vec3(0.0, 0.0, 1.0e-4));
    float mirror = pow(max(dot(reflect(view, vec3(0.0, 1.0, 0.0)), moon), 0.0), 8.0);
    brightness = Clock.w * b.x * mirror * sin(age * 3.1415927);
    texCoord0 = vec2((floor(b.y * 4.0) + corner.x) / 4.0, 1.0 - corner.y);
    fogDistance = length(a.xyz + Offset);
    gl_Position = Transform * vec4(a.xyz, 1.0);
    gl_Position.xy += (corner * 2.0 - 1.0) * 3.0 * Screen.z * b.x / Screen.xy * 2.0 * gl_Position.w;
}
