package com.wellevo.linggango.let_there_be_atmosphere.mixin;

import java.util.List;
import java.util.Set;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/** Applies the Embeddium mixins only when Embeddium is installed; without it they would have no
 *  targets. */
public class EmbeddiumMixinPlugin implements IMixinConfigPlugin {
    /** A class every Embeddium build ships, looked up as a resource so nothing is loaded early. */
    private static final String MARKER = "me/jellysquid/mods/sodium/client/SodiumClientMod.class";

    static boolean embeddiumPresent() {
        return EmbeddiumMixinPlugin.class.getClassLoader().getResource(MARKER) != null;
    }

    @Override
    public void onLoad(String mixinPackage) {
    }

    @Override
    public String getRefMapperConfig() {
        return null;
    }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        return embeddiumPresent();
    }

    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {
    }

    @Override
    public List<String> getMixins() {
        return null;
    }

    @Override
    public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }

    @Override
    public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }
}
