#version 150

uniform sampler2D NoiseSampler;

in vec2 texCoord0;

out vec4 fragColor;

void main() {
    fragColor = texture(NoiseSampler, texCoord0);
}
