// Stand-in for Minecraft's CriterionTrigger: a listener is one criterion of one advancement, awarded when run.
package net.minecraft.advancements;

import net.minecraft.server.PlayerAdvancements;

public interface CriterionTrigger<T> {
    record Listener<T>(T trigger, AdvancementHolder advancement, String criterion) {
        public void run(PlayerAdvancements advancements) { advancements.award(advancement, criterion); }
    }
}
