#version 150

uniform sampler2D NebulaSampler;
uniform int Face;

in vec2 texCoord;

out vec4 fragColor;

// One face of the cube map: the End sky texture repeated four times across it, shifted a little
// for each face so no two faces match.
void main() {
    fragColor = vec4(texture(NebulaSampler, texCoord * 4.0 + float(Face) * 0.37).rgb, 1.0);
}
