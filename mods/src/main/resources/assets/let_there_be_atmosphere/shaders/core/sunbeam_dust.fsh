#version 150

uniform sampler2D LitSampler;

in vec2 texCoord0;

out vec4 fragColor;

void main() {
    fragColor = texture(LitSampler, texCoord0);
}
