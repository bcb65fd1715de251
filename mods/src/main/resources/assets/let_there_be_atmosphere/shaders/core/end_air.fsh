#version 150

uniform sampler2D DepthSampler;
uniform sampler2D NoiseSampler;
uniform mat4 InverseTransform;
uniform vec4 Cam;
uniform vec4 Mist;
uniform vec4 Shadow;
uniform vec4 Drift;
uniform vec4 Haze;

in vec2 texCoord;

out vec4 fragColor;

// End air over the scene, premultiplied: pale violet mist (Mist.z, Mist.w blocks deep per step of
// the march) drifting with the noise (Drift: four scroll offsets), a faint haze growing with
// distance (Haze.x), and dark shadow bands (Shadow: scroll offsets, amount) sweeping across it.
// Cam: the eye (x, z wrapped) and a clock.
void main() {
    vec4 p = InverseTransform * vec4(vec3(texCoord, texture(DepthSampler, texCoord).r) * 2.0 - 1.0, 1.0);
    vec3 end = p.xyz / p.w;
    float reach = min(length(end), 96.0);
    vec3 dir = normalize(end);
    float mist = 0.0;
    float shade = 0.0;
    for (int i = 0; i < 12; i++) {
        vec3 q = Cam.xyz + dir * reach * (float(i) + 0.5) / 12.0;
        float n = texture(NoiseSampler, q.xz / 32.0 + Drift.xy).r * texture(NoiseSampler, q.xz / 64.0 + Drift.zw).g;
        mist += Mist.z * n * reach / 12.0 / (Mist.w * 8.0);
        shade += texture(NoiseSampler, vec2(q.x / 256.0 + Shadow.x, q.z / 128.0 + Shadow.y + Cam.w * 0.0001)).r;
    }
    float haze = Haze.x * reach / 96.0 * 0.3;
    float veil = clamp(1.0 - exp(-mist) + haze, 0.0, 0.9);
    float dark = clamp(Shadow.z * smoothstep(0.55, 0.8, shade / 12.0), 0.0, 0.6);
    fragColor = vec4(vec3(0.42, 0.36, 0.55) * veil, max(veil, dark));
}
