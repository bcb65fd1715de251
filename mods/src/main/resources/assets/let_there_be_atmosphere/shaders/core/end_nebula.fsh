#version 150

uniform sampler2D NebulaSampler;

in vec2 texCoord0;

out vec4 fragColor;

void main() {
    fragColor = texture(NebulaSampler, texCoord0);
}
