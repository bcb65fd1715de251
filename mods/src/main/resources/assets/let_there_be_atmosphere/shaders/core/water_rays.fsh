#version 150

uniform sampler2D DepthSampler;
uniform sampler2D NoiseSampler;
uniform mat4 InverseTransform;
uniform vec4 Surface;
uniform vec4 Light;
uniform vec4 Pixel;

in vec2 texCoord;

out vec4 fragColor;

// Marches the view ray under water, up to the scene or Surface.w blocks; each step follows the sun's
// slant up to the surface (Surface.x above the camera) and reads the drifting noise there.
void main() {
    vec4 p = InverseTransform * vec4(vec3(texCoord, texture(DepthSampler, texCoord).r) * 2.0 - 1.0, 1.0);
    vec3 end = p.xyz / p.w;
    float reach = min(length(end), Surface.w);
    vec3 dir = normalize(end);
    float light = 0.0;
    for (int i = 0; i < 16; i++) {
        vec3 q = dir * reach * (float(i) + 0.5) / 16.0;
        if (Pixel.w > 0.0) q = floor((q + vec3(Pixel.x, 0.0, Pixel.y)) * 16.0) / 16.0;
        vec2 top = q.xz + vec2(Surface.y * (Surface.x - q.y), 0.0);
        float n = texture(NoiseSampler, top * Light.z + Light.xy + Light.w * 0.01).r;
        light += smoothstep(0.6, 0.8, n) * step(q.y, Surface.x);
    }
    fragColor = vec4(light / 16.0 * reach / Surface.w, 0.0, 0.0, 1.0);
}
