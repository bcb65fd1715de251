// Stand-in for Embeddium's Control: the widget an option is edited with.
package me.jellysquid.mods.sodium.client.gui.options.control;

import me.jellysquid.mods.sodium.client.gui.options.Option;

public interface Control<T> {
    Option<T> getOption();
}
