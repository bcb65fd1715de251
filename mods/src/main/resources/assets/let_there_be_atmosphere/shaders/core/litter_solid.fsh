#version 150

uniform sampler2D Sampler0;
uniform sampler2D AtlasSampler;
uniform vec4 Clock;
uniform vec4 LitterFog;

in vec2 texCoord0;
in float onAtlas;
in vec4 vertexColor;
in float fogDistance;

out vec4 fragColor;

void main() {
    vec4 color = (onAtlas > 0.5 ? texture(AtlasSampler, texCoord0) : texture(Sampler0, texCoord0)) * vertexColor;
    if (color.a < 0.5 || fogDistance > LitterFog.w) discard;
    fragColor = vec4(mix(color.rgb, LitterFog.rgb, smoothstep(Clock.y, Clock.z, fogDistance)), 1.0);
}
