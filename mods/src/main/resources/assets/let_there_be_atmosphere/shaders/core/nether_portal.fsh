#version 150

in vec2 local;
in float alpha;
flat in float sheet;

out vec4 fragColor;

// Portal purple, premultiplied; sparks are round.
void main() {
    float a = clamp(alpha * (sheet > 0.5 ? 1.0 : max(1.0 - dot(local, local), 0.0)), 0.0, 1.0);
    fragColor = vec4(vec3(0.6, 0.25, 1.0) * a, a);
}
