#version 150

uniform sampler2D Noise;

in vec2 texCoord0;

out vec4 fragColor;

void main() {
    fragColor = texture(Noise, texCoord0);
}
