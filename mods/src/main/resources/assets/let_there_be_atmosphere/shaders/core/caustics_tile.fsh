#version 150

uniform vec4 Clock;

in vec2 texCoord;

out vec4 fragColor;

// A tiling caustic pattern at time Clock.x: bright where crossing waves meet.
void main() {
    vec2 p = texCoord * 6.2831853;
    float t = Clock.x;
    float wave = sin(p.x * 3.0 + t) + sin(p.y * 4.0 - t * 0.8) + sin((p.x + p.y) * 2.0 + t * 1.3) + sin((p.x - p.y) * 5.0 - t * 0.6);
    fragColor = vec4(pow(1.0 - abs(wave) / 4.0, 8.0), 0.0, 0.0, 1.0);
}
