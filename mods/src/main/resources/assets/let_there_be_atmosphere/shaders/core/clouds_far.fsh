#version 150

uniform vec4 ColorModulator;
uniform float FogStart;
uniform float FogEnd;
uniform vec4 FogColor;

in vec4 vertexColor;
in float vertexDistance;

out vec4 fragColor;

// Embeddium's far clouds in their colour, faded into the fog; where the fog has taken them fully
// nothing is drawn, so no outline is left behind.
void main() {
    float fog = smoothstep(FogStart, FogEnd, vertexDistance);
    if (fog >= 1.0) discard;
    vec4 color = vertexColor * ColorModulator;
    fragColor = vec4(mix(color.rgb, FogColor.rgb, fog), color.a * (1.0 - fog));
}
