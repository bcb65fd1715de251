/*
 * Tests the wrapped supplier lookup on an AttributeMap created with an empty map. The handler
 * calls the original lookup operation; when that lookup fails for an attribute the supplier lacks,
 * the handler yields the attribute's own default value instead of letting the exception escape.
 */
package com.wellevo.linggango.linggango_tweaks.mixin.minecraft;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.Test;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import example.Handlers;
import example.Mixins;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;

class MissingAttributeGuardMixinTest {
    @Test
    void aMissingAttributeReadsAsItsDefaultInsteadOfThrowing() {
        AttributeMap map = Mixins.create(MissingAttributeGuardMixin.class, AttributeMap.class, Map.of());
        Attribute armor = new Attribute("armor", 0.0);
        Attribute luck = new Attribute("luck", 1.5);
        AttributeSupplier supplier = new AttributeSupplier(Map.of(armor, 4.0));
        Operation<Double> lookup = args -> {
            // The lookup throws for every attribute except armor.
            if (args[1] != armor) throw new IllegalArgumentException("Can't find attribute " + args[1]);
            return 4.0;
        };
        // Armor is found and returns the supplier's 4.0; luck is missing, so the handler falls
        // back to its default of 1.5.
        assertEquals(4.0, Handlers.call(map.getClass(), map, "linggango$defaultForMissing", supplier, armor, lookup));
        assertEquals(1.5, Handlers.call(map.getClass(), map, "linggango$defaultForMissing", supplier, luck, lookup));
    }
}
