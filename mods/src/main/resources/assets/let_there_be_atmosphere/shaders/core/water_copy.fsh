#version 150

uniform sampler2D SceneSampler;
uniform sampler2D MaskSampler;

in vec2 texCoord;

out vec4 fragColor;

// The scene with its water, and the near-water mask as alpha.
void main() {
    fragColor = vec4(texture(SceneSampler, texCoord).rgb, texture(MaskSampler, texCoord).r);
}
