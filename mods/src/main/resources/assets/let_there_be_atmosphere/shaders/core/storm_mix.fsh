#version 150

uniform sampler2D LayerSampler;
uniform sampler2D LowDepthSampler;
uniform sampler2D DepthSampler;
uniform vec4 Depth;

in vec2 texCoord;

out vec4 fragColor;

float distance(float depth) {
    return Depth.y / (depth * 2.0 - 1.0 + Depth.x);
}

// The half-size layer (premultiplied) over the frame; where the full-size scene stands well in front
// of the half-size depth the layer was tested against (an edge), the layer is held back.
void main() {
    float near = distance(texture(DepthSampler, texCoord).r);
    float low = distance(texture(LowDepthSampler, texCoord).r);
    fragColor = texture(LayerSampler, texCoord) * clamp(1.0 - (low - near) / max(near * 0.1, 0.5), 0.0, 1.0);
}
