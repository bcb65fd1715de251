#version 150

uniform sampler2D Sampler0;
uniform vec4 Clock;
uniform vec4 LitterFog;

in vec2 texCoord0;
in vec4 vertexColor;
in float fogDistance;

out vec4 fragColor;

// Cut out like leaves; fogged, and gone past the draw distance in LitterFog.w.
void main() {
    vec4 color = texture(Sampler0, texCoord0) * vertexColor;
    if (color.a < 0.5 || fogDistance > LitterFog.w) discard;
    fragColor = vec4(mix(color.rgb, LitterFog.rgb, smoothstep(Clock.y, Clock.z, fogDistance)), 1.0);
}
