// Stand-in for Minecraft's AdvancementProgress: whether a player completed an advancement.
package net.minecraft.advancements;

public class AdvancementProgress {
    private boolean done;

    /** isDone */
    public boolean m_8193_() { return done; }

    public void setDone(boolean done) { this.done = done; }
}
