#version 150

uniform sampler2D DepthSampler;
uniform sampler2D NoiseSampler;
uniform sampler2D TileSampler;
uniform mat4 InverseTransform;
uniform vec4 Surface;
uniform vec4 Light;
uniform vec4 Pixel;

in vec2 texCoord;

out vec4 fragColor;

// Caustic light added onto the scene under the water surface (Surface.x above the camera), thrown by
// the sun's slant Surface.y, at strength Surface.w. Light: pattern offset, scale, clock. Pixel: the
// camera's wrapped position, and pixel-art mode, which reads the baked tile on a 1/16 block grid.
void main() {
    float depth = texture(DepthSampler, texCoord).r;
    vec4 p = InverseTransform * vec4(vec3(texCoord, depth) * 2.0 - 1.0, 1.0);
    vec3 q = p.xyz / p.w;
    if (Pixel.w > 0.0) q = floor((q + Pixel.xyz) * 16.0) / 16.0 - Pixel.xyz;
    vec2 at = (q.xz + vec2(Surface.y * (Surface.x - q.y), 0.0)) * Light.z + Light.xy;
    float light;
    if (Pixel.w > 0.0) {
        light = texture(TileSampler, fract(at)).r;
    } else {
        float a = texture(NoiseSampler, at * 0.5 + Light.w * 0.02).r;
        float b = texture(NoiseSampler, at * 0.5 - Light.w * 0.015).g;
        light = pow(1.0 - abs(a - b) * 2.0, 8.0);
    }
    float under = depth < 1.0 && q.y < Surface.x ? 1.0 : 0.0;
    fragColor = vec4(vec3(light * Surface.w * under), 1.0);
}
