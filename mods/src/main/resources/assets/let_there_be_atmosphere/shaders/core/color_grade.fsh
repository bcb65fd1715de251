#version 150

uniform sampler2D DiffuseSampler;
uniform sampler2D BloomSampler;
uniform sampler2D RaySampler;
uniform sampler2D SunSampler;
uniform sampler2D DepthSampler;
uniform sampler2D NoiseSampler;
uniform vec4 Grade;
uniform vec4 SkyGrade;
uniform vec3 Tint;
uniform vec3 Vignette;
uniform float BloomStrength;
uniform vec3 Rays;
uniform float Shadows;
uniform vec4 ShadowTint;
uniform vec4 Haze;
uniform vec4 MistColor;
uniform vec4 PuddleColor;
uniform vec4 View;
uniform vec4 ViewTan;
uniform vec4 Flare;
uniform mat4 BloomReproject;
uniform float BloomReused;

in vec2 texCoord;

out vec4 fragColor;

// The finished frame: haze shimmer, sun mask (G shadow, B mist, A wet), rays, bloom and lens flare
// added, then the grade (Grade: saturation, contrast, dark desaturation, vibrance), tint and vignette.
// At neutral settings (Grade 1, 0, 0, 0, Tint 1, no vignette) and nothing bound the frame is unchanged.
void main() {
    vec2 uv = texCoord;
    vec2 wave = texture(NoiseSampler, uv * 4.0 + Haze.w * 0.05).rg - 0.5;
    uv += wave * (Haze.x * (1.0 - uv.y) + Haze.y + Haze.z * length(uv - 0.5));
    vec3 color = texture(DiffuseSampler, uv).rgb;
    float depth = texture(DepthSampler, uv).r;
    vec4 mask = SkyGrade.w > 0.0 ? texture(SunSampler, uv) : vec4(0.0);

    color *= mix(vec3(1.0), mix(vec3(0.5), 0.5 * ShadowTint.rgb, ShadowTint.a), mask.g * Shadows);
    vec2 ndc = uv * 2.0 - 1.0;
    float down = -(View.x + View.y * ndc.x + View.z * ndc.y) / length(vec3(1.0, View.w * ndc.x, ViewTan.x * ndc.y));
    float ripple = 1.0 - ViewTan.z * 0.3 * (0.5 + 0.5 * sin(dot(uv, vec2(300.0, 170.0)) + ViewTan.y * 6.0));
    color = mix(color, PuddleColor.rgb * ripple, mask.a * PuddleColor.a * mix(0.3, 1.0, pow(1.0 - clamp(down, 0.0, 1.0), 3.0)));
    color = mix(color, MistColor.rgb, mask.b * MistColor.a);
    color += texture(RaySampler, uv).r * Rays;

    vec2 glowUv = uv;
    if (BloomReused > 0.0) {
        vec4 old = BloomReproject * vec4(vec3(uv, depth) * 2.0 - 1.0, 1.0);
        glowUv = old.xy / old.w * 0.5 + 0.5;
    }
    color += texture(BloomSampler, glowUv).rgb * BloomStrength;
    vec2 flareUv = Flare.w > 0.0 ? floor(uv / Flare.w) * Flare.w : uv;
    vec2 mirror = vec2(1.0) - Flare.xy;
    color += Flare.z * vec3(1.0, 0.8, 0.6) * max(1.0 - length((flareUv - mirror) * vec2(Vignette.y, 1.0)) * 8.0, 0.0);

    float luma = dot(color, vec3(0.2126, 0.7152, 0.0722));
    float sat = depth >= 1.0 ? SkyGrade.x : Grade.x;
    sat *= 1.0 - Grade.z * (1.0 - luma) + Grade.w * (1.0 - (max(color.r, max(color.g, color.b)) - min(color.r, min(color.g, color.b))));
    color = mix(vec3(luma), color, sat);
    color = (color - 0.5) * (1.0 + Grade.y) + 0.5;
    color *= Tint;
    float rim = clamp((length((texCoord - 0.5) * vec2(Vignette.y, 1.0)) - SkyGrade.y) * SkyGrade.z, 0.0, 1.0);
    color *= 1.0 - Vignette.x * mix(rim * rim, rim, Vignette.z);
    fragColor = vec4(color, 1.0);
}
