/*
 * Replaces the null checks inside the get method of Registrate registry entry classes, so a
 * missing entry yields a fallback instead of throwing. Both requireNonNull overloads are
 * redirected with require = 0, so whichever form get uses is covered, and a redirect that matches
 * nothing does not break loading. Each null goes to fallbackForNull, which logs the message and
 * then tries three things in order: a registry lookup by the entry's id, a guess from the class
 * name, and a guess from a field's registry key. It returns null if none of them succeeds.
 */
package com.wellevo.linggango.createfix.mixin;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.registries.ForgeRegistries;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Pseudo
@Mixin(targets = {"com.tterrag.registrate.util.entry.RegistryEntry", "com.simibubi.create.repack.registrate.util.entry.RegistryEntry"}, remap = false)
public abstract class RegistryEntryFixMixin {

    // Target Objects.requireNonNull(Object obj, Supplier<String> messageSupplier)
    @Redirect(method = "get", at = @At(value = "INVOKE", target = "Ljava/util/Objects;requireNonNull(Ljava/lang/Object;Ljava/util/function/Supplier;)Ljava/lang/Object;"), require = 0)
    private Object safeRequireNonNullSupplier(Object obj, Supplier<String> messageSupplier) {
        if (obj != null) return obj;

        // Default text, kept when the supplier throws, so a failing message supplier never escapes
        // from get.
        String msg = "Unknown registry entry";
        try {
            msg = messageSupplier.get();
        } catch (Throwable ignored) {}
        return fallbackForNull(msg);
    }

    // Target Objects.requireNonNull(Object obj, String message)
    @Redirect(method = "get", at = @At(value = "INVOKE", target = "Ljava/util/Objects;requireNonNull(Ljava/lang/Object;Ljava/lang/String;)Ljava/lang/Object;"), require = 0)
    private Object safeRequireNonNullString(Object obj, String message) {
        // Non-null values pass through unchanged, just as requireNonNull would return them.
        if (obj != null) return obj;
        return fallbackForNull(message);
    }

    private Object fallbackForNull(String message) {
        System.err.println("[CreateFix] Intercepted missing registry entry to prevent crash: " + message);
        
        // Try getting ResourceLocation via reflection
        ResourceLocation id = null;
        // getMethod finds only public methods, including inherited ones; if that fails, the field
        // named id declared directly on the runtime class is read instead.
        try {
            Method getIdMethod = this.getClass().getMethod("getId");
            id = (ResourceLocation) getIdMethod.invoke(this);
        } catch (Throwable t) {
            try {
                Field idField = this.getClass().getDeclaredField("id");
                idField.setAccessible(true);
                id = (ResourceLocation) idField.get(this);
            } catch (Throwable ignored) {}
        }

        // Registries are checked item, then block, then fluid, and the first that contains the id
        // wins, so an id present in both items and blocks yields the item.
        if (id != null) {
            try {
                if (ForgeRegistries.ITEMS != null && ForgeRegistries.ITEMS.containsKey(id)) {
                    return ForgeRegistries.ITEMS.getValue(id);
                }
                if (ForgeRegistries.BLOCKS != null && ForgeRegistries.BLOCKS.containsKey(id)) {
                    return ForgeRegistries.BLOCKS.getValue(id);
                }
                if (ForgeRegistries.FLUIDS != null && ForgeRegistries.FLUIDS.containsKey(id)) {
                    return ForgeRegistries.FLUIDS.getValue(id);
                }
            } catch (Throwable ignored) {}
        }

        // Try to deduce the type from the entry's class name
        try {
            // A name containing Item matches first, so a class named BlockItemEntry gets the item
            // default before the Block test is reached.
            String className = this.getClass().getSimpleName();
            if (className.contains("Item") || className.contains("BlockItem")) {
                return Items.f_42127_;
            } else if (className.contains("Block")) {
                return Blocks.f_50375_;
            } else if (className.contains("Fluid")) {
                return Fluids.f_76191_;
            }
        } catch (Throwable ignored) {}

        // Try finding a delegate field whose registry key reveals the entry type
        try {
            // Fields are scanned in the order reflection returns them; the first non-null field
            // whose getKey().registry() text contains item, block or fluid decides the result,
            // tested in that order.
            for (Field field : this.getClass().getDeclaredFields()) {
                field.setAccessible(true);
                Object delegateObj = field.get(this);
                if (delegateObj != null) {
                    // A field value without getKey or registry methods throws here and is skipped,
                    // so the scan moves on to the next field.
                    try {
                        Method getKeyMethod = delegateObj.getClass().getMethod("getKey");
                        Object keyObj = getKeyMethod.invoke(delegateObj);
                        if (keyObj != null) {
                            Method registryMethod = keyObj.getClass().getMethod("registry");
                            Object registryLoc = registryMethod.invoke(keyObj);
                            if (registryLoc != null) {
                                String regStr = registryLoc.toString();
                                if (regStr.contains("item")) return Items.f_42127_;
                                if (regStr.contains("block")) return Blocks.f_50375_;
                                if (regStr.contains("fluid")) return Fluids.f_76191_;
                            }
                        }
                    } catch (Throwable ignored) {}
                }
            }
        } catch (Throwable t) {
            System.err.println("[CreateFix] Failed to deduce fallback type for missing entry: " + t.getMessage());
        }

        // Reached when every strategy fails, so the caller of get receives null rather than an
        // exception.
        return null;
    }
}
