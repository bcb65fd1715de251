// Stand-in for Embeddium's OptionStorage: the data an option page edits and how it is saved.
package me.jellysquid.mods.sodium.client.gui.options.storage;

public interface OptionStorage<T> {
    T getData();

    void save();
}
