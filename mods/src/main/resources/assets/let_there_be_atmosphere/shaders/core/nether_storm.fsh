#version 150

uniform sampler2D Sampler0;
uniform sampler2D DepthSampler;
uniform vec4 Ember;
uniform vec4 Ash;
uniform vec4 Fume;
uniform vec4 Murk;
uniform vec4 Clock;
uniform vec4 FogColor;
uniform vec4 Depth;

in vec2 texCoord0;
in vec2 local;
flat in int ring;
in float viewDepth;
in float fogDistance;

out vec4 fragColor;

// Each ring in its colour from the sheet (a column a ring), fogged between Clock.x and y; the murk
// at Clock.w. Unless Depth.z says the depth test does it, a quad behind the scene (the depth
// texture, turned into distance with the projection's m22 and m32 in Depth.xy) is dropped, and one
// close in front of it fades.
void main() {
    vec4 color = texture(Sampler0, texCoord0) * max(1.0 - dot(local, local), 0.0);
    vec4 tint = ring == 0 ? Ember : ring == 1 ? Ash : ring == 2 ? Fume : Murk;
    color *= vec4(tint.rgb, tint.a * (ring == 3 ? Clock.w : 1.0));
    if (Depth.z < 0.5) {
        float depth = texture(DepthSampler, gl_FragCoord.xy / vec2(textureSize(DepthSampler, 0))).r;
        float scene = Depth.y / (depth * 2.0 - 1.0 + Depth.x);
        if (scene < viewDepth) discard;
        color.a *= clamp((scene - viewDepth) / 2.0, 0.0, 1.0);
    }
    fragColor = vec4(mix(color.rgb, FogColor.rgb, smoothstep(Clock.x, Clock.y, fogDistance) * Clock.z), color.a);
}
