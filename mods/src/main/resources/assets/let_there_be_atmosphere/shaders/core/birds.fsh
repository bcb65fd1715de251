#version 150

uniform sampler2D Sampler0;
uniform vec4 Clock;
uniform vec4 BirdFog;

in vec2 texCoord0;
in vec4 vertexColor;
in float fogDistance;

out vec4 fragColor;

// Premultiplied alpha.
void main() {
    vec4 color = texture(Sampler0, texCoord0) * vertexColor;
    vec3 rgb = mix(color.rgb, BirdFog.rgb, smoothstep(Clock.y, Clock.z, fogDistance) * BirdFog.a);
    fragColor = vec4(rgb * color.a, color.a);
}
