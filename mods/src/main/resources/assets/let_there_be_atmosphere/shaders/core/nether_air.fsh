#version 150

uniform sampler2D DepthSampler;
uniform sampler2D NoiseSampler;
uniform mat4 InverseTransform;
uniform vec4 ShaftShape;
uniform vec4 Mist;
uniform vec4 MistShape;

in vec2 texCoord;

out vec4 fragColor;

// Mist over the lava sea, in green for the glow pass: the view ray is marched up to the scene or
// MistShape.z blocks; the mist is thickest at the floor height (ShaftShape.w; ShaftShape.z is the
// eye's height) and thins by MistShape.y a block above it, broken by the drifting noise (Mist:
// offset, scale, density a block).
void main() {
    vec4 p = InverseTransform * vec4(vec3(texCoord, texture(DepthSampler, texCoord).r) * 2.0 - 1.0, 1.0);
    vec3 end = p.xyz / p.w;
    float reach = min(length(end), MistShape.z);
    vec3 dir = normalize(end);
    float mist = 0.0;
    for (int i = 0; i < 16; i++) {
        vec3 q = dir * reach * (float(i) + 0.5) / 16.0;
        float above = max(q.y + ShaftShape.z - ShaftShape.w, 0.0);
        float noise = texture(NoiseSampler, q.xz * Mist.z + Mist.xy).r;
        mist += Mist.w * exp(-above * MistShape.y) * noise * reach / 16.0;
    }
    fragColor = vec4(0.0, 1.0 - exp(-mist * (1.0 + reach / MistShape.w)), 0.0, 1.0);
}
