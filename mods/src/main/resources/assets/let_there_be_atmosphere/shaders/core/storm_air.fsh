#version 150

uniform sampler2D Sampler0;
uniform vec4 Tint;
uniform vec4 AirFog;
uniform vec4 FogRange;

in vec2 texCoord0;
in vec4 vertexColor;
in float fogDistance;

out vec4 fragColor;

void main() {
    vec4 color = texture(Sampler0, texCoord0) * vertexColor * Tint;
    fragColor = vec4(mix(color.rgb, AirFog.rgb, smoothstep(FogRange.x, FogRange.y, fogDistance) * AirFog.a), color.a);
}
