// Stand-in for Forge's EntityRenderersEvent: entity renderers mods register.
package net.minecraftforge.client.event;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

public class EntityRenderersEvent extends Event implements IModBusEvent {
    public static class RegisterRenderers extends EntityRenderersEvent {
        private final Map<EntityType<?>, EntityRendererProvider<?>> renderers = new HashMap<>();

        /**
         * Only stores the provider in this map; Forge instead hands it to the game's entity
         * renderer registry.
         */
        public <T extends Entity> void registerEntityRenderer(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
            renderers.put(type, provider);
        }

        public Map<EntityType<?>, EntityRendererProvider<?>> renderers() { return renderers; }
    }
}
