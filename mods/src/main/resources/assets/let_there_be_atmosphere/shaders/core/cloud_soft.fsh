#version 150

uniform sampler2D BlurSampler;

in vec2 texCoord0;

out vec4 fragColor;

void main() {
    fragColor = texture(BlurSampler, texCoord0);
}
