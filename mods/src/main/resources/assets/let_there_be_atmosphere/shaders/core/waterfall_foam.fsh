#version 150

uniform sampler2D FoamSampler;
uniform vec4 Clock;
uniform vec4 FoamFog;

in vec2 texCoord0;
in vec4 vertexColor;
in float fogDistance;

out vec4 fragColor;

void main() {
    vec4 color = texture(FoamSampler, texCoord0) * vertexColor;
    fragColor = vec4(mix(color.rgb, FoamFog.rgb, smoothstep(Clock.y, Clock.z, fogDistance)), color.a);
}
