package com.wellevo.linggango.let_there_be_atmosphere.client.gui.options;

import com.wellevo.linggango.let_there_be_atmosphere.tweaks.dynamic_fog.DynamicFogHandler;

import me.jellysquid.mods.sodium.client.gui.options.storage.OptionStorage;

/** The storage behind the atmosphere options on Embeddium's Quality page: the values live in
 *  DynamicFogHandler and FxConfig, and saving writes settings.properties. */
public final class OptionsStorageForEmbeddium implements OptionStorage<OptionsStorageForEmbeddium> {
    public static final OptionsStorageForEmbeddium INSTANCE = new OptionsStorageForEmbeddium();

    private OptionsStorageForEmbeddium() {}

    @Override
    public OptionsStorageForEmbeddium getData() {
        return this;
    }

    @Override
    public void save() {
        DynamicFogHandler.save();
    }
}
