#version 150

uniform sampler2D Sampler0;
uniform vec3 Offset;
uniform vec4 BatFog;

in vec2 texCoord0;
in float alpha;
in vec3 place;

out vec4 fragColor;

// Premultiplied alpha; dark shapes fading into the fog colour with distance from the camera.
void main() {
    vec4 color = texture(Sampler0, texCoord0);
    color.a *= alpha;
    vec3 rgb = mix(color.rgb, BatFog.rgb, clamp(length(place + Offset) / 96.0, 0.0, 1.0) * BatFog.a);
    fragColor = vec4(rgb * color.a, color.a);
}
