#version 150

uniform sampler2D DepthSampler;
uniform sampler2D MaskSampler;
uniform mat4 InverseTransform;
uniform mat4 Reproject;
uniform vec4 Delta;

in vec2 texCoord;

out vec4 fragColor;

// Each pixel reads the last fresh mask where its point was then; the sky is placed at the fog end.
void main() {
    float depth = texture(DepthSampler, texCoord).r;
    vec4 p = InverseTransform * vec4(vec3(texCoord, depth) * 2.0 - 1.0, 1.0);
    vec3 pos = p.xyz / p.w;
    if (depth >= 1.0) pos = normalize(pos) / Delta.w;
    vec4 old = Reproject * vec4(pos, 1.0);
    fragColor = texture(MaskSampler, old.xy / old.w * 0.5 + 0.5);
}
