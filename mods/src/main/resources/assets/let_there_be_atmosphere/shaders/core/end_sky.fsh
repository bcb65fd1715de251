#version 150

uniform samplerCube CubeSampler;
uniform mat4 InverseTransform;
uniform float Spin;
uniform vec3 Sky;
uniform vec3 Horizon;

in vec2 texCoord;

out vec4 fragColor;

// The nebula cube seen along each view direction, turned about the vertical by Spin, over a grade
// from Horizon (at and below the horizon) up to Sky (overhead).
void main() {
    vec4 p = InverseTransform * vec4(texCoord * 2.0 - 1.0, 1.0, 1.0);
    vec3 dir = normalize(p.xyz / p.w);
    vec3 turned = vec3(cos(Spin) * dir.x - sin(Spin) * dir.z, dir.y, sin(Spin) * dir.x + cos(Spin) * dir.z);
    vec3 grade = mix(Horizon, Sky, smoothstep(-0.1, 0.6, dir.y));
    fragColor = vec4(grade + texture(CubeSampler, turned).rgb * grade * 2.0, 1.0);
}
