#version 150

uniform sampler2D SceneSampler;
uniform sampler2D DepthSampler;
uniform sampler2D SolidSampler;
uniform sampler2D NoiseSampler;
uniform sampler2D NearSampler;
uniform sampler2D MaskSampler;
uniform sampler2D TerrainSampler;
uniform sampler2D GroundSampler;
uniform mat4 InverseTransform;
uniform mat4 ViewProjection;
uniform vec4 Surface;
uniform vec4 Waves;
uniform vec4 Horizon;
uniform vec4 Zenith;
uniform float Pixel;
uniform vec2 Detail;

in vec2 texCoord;

out vec4 fragColor;

// On water tops (a block's height plus 8/9; Surface.x is the eye's height fraction): the view ray
// is mirrored about the surface, rippled by the noise (Waves: eye within its 16-block cell, clock,
// ripple), and marched against the half-size terrain depth. A hit shows the scene there (the
// terrain colour where nothing stands in front of the terrain), fogged between Surface.z and w and
// faded in the detail band; a miss shows the sky, from Horizon (times how open it is, Horizon.w) to
// Zenith. Alpha is the strength, Surface.y, more at grazing angles.
void main() {
    float depth = texture(DepthSampler, texCoord).r;
    vec4 p = InverseTransform * vec4(vec3(texCoord, depth) * 2.0 - 1.0, 1.0);
    vec3 pos = p.xyz / p.w;
    float top = 1.0 - smoothstep(0.02, 0.06, abs(fract(pos.y + Surface.x) - 0.8889));
    if (texture(MaskSampler, texCoord).r <= 0.0 || top <= 0.0) discard;
    vec2 at = pos.xz + Waves.xy;
    if (Pixel > 0.0) at = floor(at * 16.0) / 16.0;
    vec2 ripple = (texture(NoiseSampler, at / 16.0 + Waves.z * 0.02).rg - 0.5) * Waves.w;
    vec3 dir = reflect(normalize(pos), normalize(vec3(ripple.x, 1.0, ripple.y)));
    vec3 color = mix(Horizon.rgb * Horizon.w, Zenith.rgb, clamp(dir.y * 2.0, 0.0, 1.0));
    float reach = 0.5;
    for (int i = 0; i < 24; i++) {
        vec3 q = pos + dir * reach;
        vec4 clip = ViewProjection * vec4(q, 1.0);
        vec3 s = clip.xyz / clip.w * 0.5 + 0.5;
        if (clip.w <= 0.0 || any(lessThan(s.xy, vec2(0.0))) || any(greaterThan(s.xy, vec2(1.0)))) break;
        if (s.z > texture(NearSampler, s.xy).r) {
            bool standing = texture(SolidSampler, s.xy).r < texture(TerrainSampler, s.xy).r - 1.0e-6;
            vec3 hit = standing ? texture(SceneSampler, s.xy).rgb : texture(GroundSampler, s.xy).rgb;
            float far = smoothstep(Surface.z, Surface.w, length(q)) + smoothstep(Detail.x, Detail.y, length(q));
            color = mix(hit, Horizon.rgb, clamp(far, 0.0, 1.0));
            break;
        }
        reach += 0.5 + reach * max(Zenith.w * 40.0, 0.1);
    }
    float grazing = pow(1.0 - clamp(-normalize(pos).y, 0.0, 1.0), 3.0);
    fragColor = vec4(color, Surface.y * mix(0.2, 1.0, grazing) * top);
}
