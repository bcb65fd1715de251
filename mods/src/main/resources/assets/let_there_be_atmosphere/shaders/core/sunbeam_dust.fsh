#version 150

uniform vec4 Tint;

in vec2 local;
in float alpha;

out vec4 fragColor;

// Premultiplied alpha.
void main() {
    float a = alpha * Tint.w * max(1.0 - dot(local, local), 0.0);
    fragColor = vec4(Tint.rgb * a, a);
}
