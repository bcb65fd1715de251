#version 150

uniform sampler2D ReflectSampler;

in vec2 texCoord0;

out vec4 fragColor;

void main() {
    fragColor = texture(ReflectSampler, texCoord0);
}
