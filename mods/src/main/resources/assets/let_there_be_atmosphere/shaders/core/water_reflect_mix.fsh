#version 150

uniform sampler2D ReflectSampler;
uniform sampler2D SceneSampler;
uniform sampler2D BaseSampler;
uniform sampler2D DepthSampler;
uniform sampler2D SolidSampler;
uniform sampler2D MaskSampler;
uniform mat4 InverseTransform;
uniform vec4 Spread;
uniform mat4 ReflectReproject;
uniform float Reused;

in vec2 texCoord;

out vec4 fragColor;

// The half-size reflection laid over the water tops (Spread: angle of a pixel, screen height, eye
// height fraction), softened over a few pixels; a reused reflection is read where this point was
// when it was marched. The water's own colour (Base, before later passes) gives way to it, and what
// was drawn over the water since stays. Elsewhere the scene is left as it is.
void main() {
    vec3 scene = texture(SceneSampler, texCoord).rgb;
    float depth = texture(DepthSampler, texCoord).r;
    vec4 ndc = vec4(vec3(texCoord, depth) * 2.0 - 1.0, 1.0);
    vec4 p = InverseTransform * ndc;
    float top = 1.0 - smoothstep(0.02, 0.06, abs(fract(p.y / p.w + Spread.z) - 0.8889));
    if (texture(MaskSampler, texCoord).r <= 0.0 || depth >= texture(SolidSampler, texCoord).r || top <= 0.0) {
        fragColor = vec4(scene, 1.0);
        return;
    }
    vec4 old = ReflectReproject * ndc;
    vec2 uv = Reused > 0.0 ? old.xy / old.w * 0.5 + 0.5 : texCoord;
    vec2 blur = vec2(Spread.x * Spread.y * 0.5) / vec2(textureSize(ReflectSampler, 0));
    vec4 reflection = (texture(ReflectSampler, uv) * 2.0 + texture(ReflectSampler, uv + blur) + texture(ReflectSampler, uv - blur)) / 4.0;
    vec3 base = texture(BaseSampler, texCoord).rgb;
    fragColor = vec4(scene + (reflection.rgb - base) * reflection.a * top, 1.0);
}
