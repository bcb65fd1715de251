#version 150

uniform sampler2D TailSampler;

in vec2 texCoord0;

out vec4 fragColor;

void main() {
    fragColor = texture(TailSampler, texCoord0);
}
