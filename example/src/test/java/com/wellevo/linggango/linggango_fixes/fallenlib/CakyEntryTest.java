package com.wellevo.linggango.linggango_fixes.fallenlib;

import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.Map;

import org.junit.jupiter.api.Test;

import com.Polarice3.Goety.common.entities.hostile.Wight;

import example.Host;
import net.minecraft.world.entity.Entity;
import net.quavinex.fallen.lib.util.IObjectCaky;

class CakyEntryTest {
    @Test
    void sameKeyOnTheSameEntityGivesTheSameObjectUntilTheReviewerRejectsIt() {
        Wight entity = new Wight(null, Host.get().server().m_129783_());
        Map<String, CakyEntry> store = CakyEntry.newStore();
        Map<String, CakyEntry> otherEntity = CakyEntry.newStore();
        int[] fingerprint = { 1 };
        IObjectCaky.CakyLoader<Entity, Object> loader = e -> new Object();
        IObjectCaky.CakyReviewer<Entity> reviewer = e -> fingerprint[0];
        Object first = CakyEntry.resolve(store, entity, "traits", IObjectCaky.Type.MANUAL, loader, reviewer);
        assertSame(first, CakyEntry.resolve(store, entity, "traits", IObjectCaky.Type.MANUAL, loader, reviewer));
        assertNotSame(first, CakyEntry.resolve(otherEntity, entity, "traits", IObjectCaky.Type.MANUAL, loader, reviewer));
        fingerprint[0] = 2;
        Object reloaded = CakyEntry.resolve(store, entity, "traits", IObjectCaky.Type.MANUAL, loader, reviewer);
        assertNotSame(first, reloaded);
        assertSame(reloaded, CakyEntry.resolve(store, entity, "traits", IObjectCaky.Type.FINAL, e -> new Object(), e -> 3));
    }
}
