#version 150

uniform sampler2D Sampler0;
uniform vec4 Clock;
uniform vec4 FishFog;

in vec2 texCoord0;
in vec4 vertexColor;
in float fogDistance;

out vec4 fragColor;

void main() {
    vec4 color = texture(Sampler0, texCoord0) * vertexColor;
    if (color.a < 0.5) discard;
    fragColor = vec4(mix(color.rgb, FishFog.rgb, smoothstep(Clock.y, Clock.z, fogDistance) * FishFog.a), 1.0);
}
