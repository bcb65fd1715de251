#version 150

uniform vec3 Tint;

in float alpha;

out vec4 fragColor;

void main() {
    fragColor = vec4(Tint, alpha);
}
