// Stand-in for Embeddium's Option: one setting on an options page.
package me.jellysquid.mods.sodium.client.gui.options;

import me.jellysquid.mods.sodium.client.gui.options.storage.OptionStorage;
import net.minecraft.network.chat.Component;

public interface Option<T> {
    Component getName();

    T getValue();

    void setValue(T value);

    void applyChanges();

    OptionStorage<?> getStorage();
}
