#version 150

uniform sampler2D DepthSampler;
uniform mat4 InverseTransform;
uniform vec4 Crust;
uniform vec4 CrustFog;
uniform vec4 Anchor;

in vec2 texCoord;

out vec4 fragColor;

// Dark crust plates drifting on lava tops (a block's height plus 8/9; Crust.z is the eye's height),
// covering Crust.w of the surface, with glowing cracks between them (CrustFog.z, the lava's red),
// gone into the fog between CrustFog.x and y. Premultiplied alpha. Anchor: the eye's block, wrapped;
// Crust.xy: the eye within it; CrustFog.w: a clock.
void main() {
    float depth = texture(DepthSampler, texCoord).r;
    vec4 p = InverseTransform * vec4(vec3(texCoord, depth) * 2.0 - 1.0, 1.0);
    vec3 pos = p.xyz / p.w;
    float top = 1.0 - smoothstep(0.02, 0.06, abs(fract(pos.y + Crust.z) - 0.8889));
    vec2 world = pos.xz + Crust.xy + Anchor.xy + vec2(CrustFog.w * 0.05, 0.0);
    vec2 cell = floor(world / 3.0);
    vec2 inside = fract(world / 3.0);
    float seed = fract(sin(dot(cell, vec2(127.1, 311.7))) * 43758.5453);
    float edge = min(min(inside.x, 1.0 - inside.x), min(inside.y, 1.0 - inside.y));
    float plate = seed < Crust.w ? smoothstep(0.03, 0.1, edge) : 0.0;
    float fade = 1.0 - smoothstep(CrustFog.x, CrustFog.y, length(pos));
    float alpha = depth < 1.0 ? top * plate * fade : 0.0;
    vec3 crack = vec3(CrustFog.z, CrustFog.z * 0.3, 0.0) * (1.0 - smoothstep(0.0, 0.1, edge));
    fragColor = vec4(vec3(0.08, 0.05, 0.04) * alpha + crack * top * fade * step(seed, Crust.w) * 0.5, alpha);
}
