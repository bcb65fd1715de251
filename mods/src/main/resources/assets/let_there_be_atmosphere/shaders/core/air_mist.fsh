#version 150

uniform sampler2D Sampler0;
uniform vec4 Clock;
uniform vec4 MistFog;

in vec2 texCoord0;
in vec4 vertexColor;
in float fogDistance;

out vec4 fragColor;

// Fogged between Clock.x and y, and gone by Clock.w blocks.
void main() {
    vec4 color = texture(Sampler0, texCoord0) * vertexColor;
    color.a *= 1.0 - smoothstep(Clock.w * 0.75, Clock.w, fogDistance);
    fragColor = vec4(mix(color.rgb, MistFog.rgb, smoothstep(Clock.x, Clock.y, fogDistance)), color.a);
}
