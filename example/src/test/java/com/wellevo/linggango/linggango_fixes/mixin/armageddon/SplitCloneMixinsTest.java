/*
 * Exercises the split-clone mixins by calling their handlers directly. flagMainSplit marks the
 * main mob on a mixin instance, after which applyTagsAndSpawn tags that mob l2hostility:split_main
 * and another mob l2hostility:split_done. Procedure5ArgMixin then cancels the death procedure only
 * for the mob tagged as the clone.
 */
package com.wellevo.linggango.linggango_fixes.mixin.armageddon;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import com.Polarice3.Goety.common.entities.hostile.Wight;

import example.Handlers;
import example.Host;
import net.minecraft.server.level.ServerLevel;

class SplitCloneMixinsTest {
    private final Host host = Host.get();

    @Test
    void splitClonesAreTaggedAndTheirDeathProceduresSkipped() {
        ServerLevel level = host.server().m_129783_();
        Class<?> split = MixinSplitTrait.class;
        Object mixin = new MixinSplitTrait();
        Wight main = new Wight(null, level);
        Wight clone = new Wight(null, level);
        // Called on the same mixin instance that later handles both spawns, so the mark it keeps
        // for main is visible to applyTagsAndSpawn.
        Handlers.call(split, mixin, "flagMainSplit", 1, main, null, new CallbackInfo("onDeath", false));
        Handlers.call(split, mixin, "applyTagsAndSpawn", level, main);
        Handlers.call(split, mixin, "applyTagsAndSpawn", level, clone);
        assertTrue(main.m_19880_().contains("l2hostility:split_main"));
        assertTrue(clone.m_19880_().contains("l2hostility:split_done"));

        // Both mobs get zero health, so the two procedure calls differ only in the tags set above.
        main.m_21153_(0);
        clone.m_21153_(0);
        CallbackInfo bossDeath = new CallbackInfo("execute", true);
        Handlers.call(Procedure5ArgMixin.class, null, "cancelIfSplit", level, 0.0, 0.0, 0.0, main, bossDeath);
        assertFalse(bossDeath.isCancelled());
        CallbackInfo cloneDeath = new CallbackInfo("execute", true);
        Handlers.call(Procedure5ArgMixin.class, null, "cancelIfSplit", level, 0.0, 0.0, 0.0, clone, cloneDeath);
        assertTrue(cloneDeath.isCancelled());
    }
}
