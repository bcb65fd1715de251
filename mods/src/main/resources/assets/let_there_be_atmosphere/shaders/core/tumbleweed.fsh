#version 150

uniform sampler2D Sampler0;
uniform vec4 Clock;
uniform vec4 TumbleFog;

in vec2 texCoord0;
in vec4 vertexColor;
in float fogDistance;

out vec4 fragColor;

// Opaque: a ball fading in drops a share of its pixels, as many as its alpha lacks.
void main() {
    vec4 color = texture(Sampler0, texCoord0);
    float dither = fract(sin(dot(gl_FragCoord.xy, vec2(12.9898, 78.233))) * 43758.5453);
    if (color.a < 0.5 || dither > vertexColor.a) discard;
    fragColor = vec4(mix(color.rgb * vertexColor.rgb, TumbleFog.rgb, smoothstep(Clock.y, Clock.z, fogDistance) * TumbleFog.a), 1.0);
}
