#version 150

in vec3 Position;

uniform mat4 Transform;

out vec2 texCoord0;

void main() {
    gl_Position = Transform * vec4(Position, 1.0);
    texCoord0 = Position.xy;
}
