#version 150

uniform vec4 Clock;
uniform vec4 WakeFog;

in vec2 local;
in float ring;
in vec4 vertexColor;
in float fogDistance;

out vec4 fragColor;

// A ring is bright at its rim, a column or a drop at its middle.
void main() {
    float r = length(local);
    float shape = ring > 0.5 ? smoothstep(0.6, 0.85, r) * (1.0 - smoothstep(0.85, 1.0, r)) : 1.0 - smoothstep(0.5, 1.0, r);
    fragColor = vec4(mix(vertexColor.rgb, WakeFog.rgb, smoothstep(Clock.y, Clock.z, fogDistance)), vertexColor.a * shape);
}
