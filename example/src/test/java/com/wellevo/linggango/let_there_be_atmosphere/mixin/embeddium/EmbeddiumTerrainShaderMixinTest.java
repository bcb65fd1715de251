/*
 * Runs EmbeddiumTerrainShaderMixin's patch handler on a short vertex shader and checks that only
 * sodium's opaque block-layer vertex shader gets the sway and flame-light edits, and that patching
 * text that is already patched changes nothing.
 */
package com.wellevo.linggango.let_there_be_atmosphere.mixin.embeddium;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import example.Handlers;
import net.minecraft.resources.ResourceLocation;

class EmbeddiumTerrainShaderMixinTest {
    /**
     * Contains the position sum and the lightmap sample in main that the patch rewrites.
     */
    private static final String OPAQUE = """
            uniform vec3 u_RegionOffset;
            uvec3 _get_relative_chunk_coord(uint pos) {
                return uvec3(pos);
            }
            void main() {
                vec3 position = _vert_position + translation;
                vec4 light = _sample_lightmap(u_LightTex, _vert_tex_light_coord);
            }
            """;

    private static String patch(String source, ResourceLocation name) {
        return (String) Handlers.call(EmbeddiumTerrainShaderMixin.class, null, "linggango$patchSwayAndFlicker", source, name);
    }

    @Test
    void onlyTheOpaqueTerrainShaderGetsSwayAndFlickerOnce() {
        String patched = patch(OPAQUE, new ResourceLocation("sodium", "blocks/block_layer_opaque.vsh"));
        assertTrue(patched.contains("position += linggango_sway(position);"));
        assertTrue(patched.contains("linggango_flame_light(u_LightTex, _vert_tex_light_coord, position)"));
        assertFalse(patched.contains("vec4 light = _sample_lightmap("));
        // A second pass must return the patched text unchanged, so the sway is never added twice.
        assertEquals(patched, patch(patched, new ResourceLocation("sodium", "blocks/block_layer_opaque.vsh")));
        // The .fsh name and the "other" namespace each leave the source exactly as it was.
        assertEquals(OPAQUE, patch(OPAQUE, new ResourceLocation("sodium", "blocks/block_layer_opaque.fsh")));
        assertEquals(OPAQUE, patch(OPAQUE, new ResourceLocation("other", "blocks/block_layer_opaque.vsh")));
    }
}
