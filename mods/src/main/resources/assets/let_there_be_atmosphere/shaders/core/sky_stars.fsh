#version 150

in vec2 texCoord;
in float brightness;

out vec4 fragColor;

void main() {
    float glow = max(1.0 - dot(texCoord, texCoord), 0.0);
    fragColor = vec4(vec3(brightness * glow), 1.0);
}
