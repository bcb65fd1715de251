// Stand-in for Embeddium's OptionPage: a page of option groups.
package me.jellysquid.mods.sodium.client.gui.options;

public class OptionPage {
}
