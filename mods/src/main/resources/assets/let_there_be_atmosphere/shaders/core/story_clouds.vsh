#version 150

in vec3 Position;
in vec4 Color;

uniform mat4 ModelViewMat;
uniform mat4 ProjMat;
uniform vec3 CloudOffset;
uniform vec2 FadeRange;
uniform float DepthPass;

out vec4 faceData;
out vec3 place;

// The deck mesh, moved to the camera by CloudOffset. Colour carries the face (0 bottom, 0.2 top,
// 0.4 to 1 the sides), the height within the deck, how open the column is, and alpha. In the depth
// pass only the clouds nearer than where they start to fade are kept (clip distance 0).
void main() {
    place = Position + CloudOffset;
    faceData = Color;
    gl_ClipDistance[0] = DepthPass > 0.5 ? FadeRange.x - length(place) : 1.0;
    gl_Position = ProjMat * ModelViewMat * vec4(place, 1.0);
}
