#version 150

uniform sampler2D Sampler0;
uniform vec4 RainFog;
uniform vec4 FogRange;

in vec2 texCoord0;
in vec4 vertexColor;
in float fogDistance;

out vec4 fragColor;

void main() {
    vec4 color = texture(Sampler0, texCoord0) * vertexColor;
    fragColor = vec4(mix(color.rgb, RainFog.rgb, smoothstep(FogRange.x, FogRange.y, fogDistance) * RainFog.a), color.a);
}
