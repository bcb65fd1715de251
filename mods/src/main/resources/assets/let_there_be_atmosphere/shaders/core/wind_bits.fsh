#version 150

uniform vec4 Clock;
uniform vec4 BitFog;

in vec2 local;
in vec4 vertexColor;
in float fogDistance;

out vec4 fragColor;

void main() {
    float edge = 1.0 - smoothstep(0.6, 1.0, max(abs(local.x), abs(local.y)));
    fragColor = vec4(mix(vertexColor.rgb, BitFog.rgb, smoothstep(Clock.y, Clock.z, fogDistance) * BitFog.a), vertexColor.a * edge);
}
