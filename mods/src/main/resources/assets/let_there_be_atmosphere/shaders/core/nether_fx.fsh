#version 150

uniform sampler2D Sampler0;
uniform sampler2D Sampler1;
uniform vec4 Clock;
uniform vec4 FogColor;
uniform vec4 Gain;

in vec2 texCoord0;
in float alpha;
flat in float ray;
in float fogDistance;

out vec4 fragColor;

// Rays: the ray texture, warm, at Gain.x, screened onto the scene. Lava: the sheet, premultiplied,
// while Gain.y allows. Both fade into the fog colour between Clock.y and z.
void main() {
    float fog = smoothstep(Clock.y, Clock.z, fogDistance);
    if (ray > 0.5) {
        vec4 texel = texture(Sampler1, texCoord0);
        fragColor = vec4(vec3(1.0, 0.55, 0.25) * texel.rgb * texel.a * alpha * Gain.x * (1.0 - fog), 1.0);
    } else {
        vec4 texel = texture(Sampler0, texCoord0);
        float a = texel.a * alpha * Gain.y;
        fragColor = vec4(mix(texel.rgb, FogColor.rgb, fog * FogColor.a) * a, a);
    }
}
