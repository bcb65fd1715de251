#version 150

uniform sampler2D DepthSampler;
uniform mat4 InverseTransform;
uniform vec4 Surface;
uniform vec4 Horizon;
uniform vec4 Zenith;

in vec2 texCoord;

out vec4 fragColor;

// Below the horizon: where the scene is a water top (a block's height plus 8/9, the camera's own
// height fraction in Surface.x), the sky is mirrored in it, from Horizon (the fog colour) at
// grazing angles to Zenith (the sky colour) looking down, at strength Surface.y, fading into the
// fog between Surface.z and Surface.w.
void main() {
    float depth = texture(DepthSampler, texCoord).r;
    vec4 p = InverseTransform * vec4(vec3(texCoord, depth) * 2.0 - 1.0, 1.0);
    vec3 pos = p.xyz / p.w;
    vec3 dir = normalize(pos);
    float top = 1.0 - smoothstep(0.02, 0.06, abs(fract(pos.y + Surface.x) - 0.8889));
    float grazing = pow(1.0 - clamp(-dir.y, 0.0, 1.0), 4.0);
    vec3 sky = mix(Zenith.rgb, Horizon.rgb, grazing);
    float fade = 1.0 - smoothstep(Surface.z, Surface.w, length(pos));
    float alpha = depth < 1.0 && dir.y < 0.0 ? top * Surface.y * mix(0.2, 1.0, grazing) * fade : 0.0;
    fragColor = vec4(sky, alpha);
}
