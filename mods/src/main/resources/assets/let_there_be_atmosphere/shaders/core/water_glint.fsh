#version 150

uniform sampler2D Sampler0;
uniform vec4 Clock;

in vec2 texCoord0;
in float brightness;
in float fogDistance;

out vec4 fragColor;

// Premultiplied alpha, gone into the fog.
void main() {
    vec4 color = texture(Sampler0, texCoord0);
    float alpha = color.a * brightness * (1.0 - smoothstep(Clock.y, Clock.z, fogDistance));
    fragColor = vec4(color.rgb * alpha, alpha);
}
