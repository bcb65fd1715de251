// Stand-in for Embeddium's ControlValueFormatter: how a slider shows its value.
package me.jellysquid.mods.sodium.client.gui.options.control;

import net.minecraft.network.chat.Component;

public interface ControlValueFormatter {
    Component format(int value);

    static ControlValueFormatter percentage() { return v -> Component.m_237113_(v + "%"); }

    static ControlValueFormatter number() { return v -> Component.m_237113_(String.valueOf(v)); }
}
