#version 150

uniform sampler2D GlowSampler;

in vec2 texCoord0;

out vec4 fragColor;

void main() {
    fragColor = texture(GlowSampler, texCoord0);
}
