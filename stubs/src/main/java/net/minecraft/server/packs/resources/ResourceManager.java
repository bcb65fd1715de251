// Stand-in for Minecraft's ResourceManager: the resources of the loaded packs, listed by folder.
package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;

public interface ResourceManager extends ResourceProvider {
    Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter);

    /** getResource: the resource of that id, if a pack has it. */
    default Optional<Resource> m_213713_(ResourceLocation id) {
        return Optional.ofNullable(listResources(id.m_135815_(), l -> l.equals(id)).get(id));
    }

    /** open: the resource's bytes, or an exception when no pack has it. */
    default InputStream m_215595_(ResourceLocation id) throws IOException {
        return m_213713_(id).orElseThrow(() -> new FileNotFoundException(id.toString())).open();
    }
}
