#version 150

uniform samplerCube CubeSampler;

in vec2 texCoord0;

out vec4 fragColor;

void main() {
    fragColor = texture(CubeSampler, vec3(texCoord0 * 2.0 - 1.0, 1.0));
}
