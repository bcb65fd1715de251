package com.wellevo.linggango.class_api.client;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/** Client-side hooks for the class selection flow and for skill displays. */
@OnlyIn(Dist.CLIENT)
public final class ClassClientHooks {

    /**
     * Copy-on-write lists keep registration order and let hooks be added while the flow iterates
     * them.
     */
    private static final List<AfterSelection> AFTER_SELECTION = new CopyOnWriteArrayList<>();
    private static final List<BeforeSelection> BEFORE_SELECTION = new CopyOnWriteArrayList<>();
    private static final Map<ResourceLocation, SkillDisplay> SKILL_DISPLAYS = new ConcurrentHashMap<>();

    private ClassClientHooks() {
    }

    /** Adds a hook that runs after a class is chosen. */
    public static void afterSelection(AfterSelection hook) {
        AFTER_SELECTION.add(hook);
    }

    /** Adds a step offered before class selection. */
    public static void beforeSelection(BeforeSelection hook) {
        BEFORE_SELECTION.add(hook);
    }

    /** The first registered step that is {@link BeforeSelection#available()}. */
    public static Optional<BeforeSelection> previousStep() {
        // Steps are asked in registration order; the first available one wins and later ones are
        // not asked.
        return BEFORE_SELECTION.stream().filter(BeforeSelection::available).findFirst();
    }

    /** Registers the display of a skill; a second display for the same skill throws. */
    public static void skillDisplay(ResourceLocation skill, SkillDisplay display) {
        // putIfAbsent checks and inserts in one step, so the first display stays even when two
        // registrations race.
        if (SKILL_DISPLAYS.putIfAbsent(skill, display) != null) {
            throw new IllegalStateException("Duplicate skill display " + skill);
        }
    }

    /** A snapshot of the after-selection hooks in registration order. */
    public static List<AfterSelection> afterSelectionHooks() {
        // A snapshot is returned, so hooks added during the flow don't change the list being
        // iterated.
        return List.copyOf(AFTER_SELECTION);
    }

    /** The display registered for the skill, if any. */
    public static Optional<SkillDisplay> skillDisplay(ResourceLocation skill) {
        return Optional.ofNullable(SKILL_DISPLAYS.get(skill));
    }
}
