#version 150

uniform sampler2D BlurSampler;
uniform sampler2D DepthSampler;
uniform mat4 InverseTransform;
uniform vec4 Layers;

in vec2 texCoord;

out vec4 fragColor;

// The blurred clouds (premultiplied) over the scene, hidden where the scene stands nearer than the
// deck that the view ray meets. Layers: base and thickness of each deck, relative to the camera.
void main() {
    vec4 p = InverseTransform * vec4(vec3(texCoord, texture(DepthSampler, texCoord).r) * 2.0 - 1.0, 1.0);
    vec3 scene = p.xyz / p.w;
    vec3 dir = normalize(scene);
    float deck = 1.0e9;
    for (int i = 0; i < 2; i++) {
        vec2 layer = i == 0 ? Layers.xy : Layers.zw;
        if (layer.y <= 0.0) continue;
        float face = dir.y > 0.0 ? layer.x : layer.x + layer.y;
        float t = abs(dir.y) > 1.0e-4 ? face / dir.y : -1.0;
        if (face * dir.y >= 0.0 && t > 0.0) deck = min(deck, t);
        if (layer.x <= 0.0 && layer.x + layer.y >= 0.0) deck = 0.0;
    }
    fragColor = length(scene) > deck ? texture(BlurSampler, texCoord) : vec4(0.0);
}
