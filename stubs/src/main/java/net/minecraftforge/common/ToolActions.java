// Stand-in for Forge's ToolActions: the tool actions this project asks about.
package net.minecraftforge.common;

public final class ToolActions {
    public static final ToolAction AXE_DIG = ToolAction.get("axe_dig");

    private ToolActions() {
    }
}
