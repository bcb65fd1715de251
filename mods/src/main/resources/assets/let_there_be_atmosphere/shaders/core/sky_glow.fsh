#version 150

uniform sampler2D Sampler0;
uniform vec4 Center[6];
uniform vec4 Size[6];
uniform vec4 Tint[6];
uniform vec4 Mode;

in vec2 offset;
flat in int slot;

out vec4 fragColor;

// A layer's texel: its cell starts at Center.w and is Tint.w / 2 wide; Tint.rgb is premultiplied.
vec4 layer(int i, vec2 at) {
    vec4 size = Size[i];
    vec2 local = vec2(at.x * size.z + at.y * size.w, -at.x * size.w + at.y * size.z) / size.xy;
    if (any(greaterThan(abs(local), vec2(1.0)))) return vec4(0.0);
    vec2 uv = vec2(Center[i].w + (local.x * 0.5 + 0.5) * Tint[i].w * 0.5, 0.5 - local.y * 0.5);
    return texture(Sampler0, uv) * vec4(Tint[i].rgb, 1.0);
}

// Layered (Mode.z): the bounding quad sums the sun's layers, slots 1 to 4, added onto the sky.
// With an opacity (Mode.x, Mode.y): premultiplied over. Otherwise added by the texture's alpha.
void main() {
    if (Mode.z > 0.5) {
        vec3 sum = vec3(0.0);
        for (int i = 1; i < 5; i++) {
            vec4 texel = layer(i, offset);
            sum += texel.rgb * texel.a;
        }
        fragColor = vec4(sum, 1.0);
        return;
    }
    vec4 texel = layer(slot, offset);
    fragColor = Mode.x > 0.5 ? vec4(texel.rgb, 1.0) * texel.a * Mode.y : texel;
}
