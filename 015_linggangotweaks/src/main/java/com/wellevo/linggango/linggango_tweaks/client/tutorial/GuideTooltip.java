/*
 * Adds a block of icons, each with a translated line beside it, to the tooltips of chosen items
 * while tutorials are enabled. On the Forge bus, Gather checks each tooltip as it is gathered. It
 * looks up the item's registry id in GUIDES, falls back to the trait_item tag, builds a
 * GuideTooltip with `of`, and inserts it above the mod-name line. On the mod bus, Registry ties
 * the record type to Renderer. Renderer sizes the block and draws icons in a left column with text
 * beside them, one row per index.
 */
package com.wellevo.linggango.linggango_tweaks.client.tutorial;

import com.wellevo.linggango.linggango_tweaks.config.DisplayClientConfig;
import com.mojang.datafixers.util.Either;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterClientTooltipComponentFactoriesEvent;
import net.minecraftforge.client.event.RenderTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * Appends a little block of icons and one-line descriptions to a few
 * tooltips, one line per icon, while tutorials are enabled. Items listed in
 * the table below get their own guide; items in L2Hostility's trait_item tag
 * share one guide.
 */
public record GuideTooltip(List<ItemStack> icons, List<Component> lines) implements TooltipComponent {
    /**
     * Vertical step, in pixels, between rows; both the icons and the text lines use it.
     */
    private static final int ROW = 18;
    private static final int TEXT_COLOR = 0xFFC8B4A0;
    /**
     * Checked only when the item's id has no entry in GUIDES, so an explicit entry wins over the
     * tag.
     */
    private static final TagKey<Item> TRAIT_ITEM = TagKey.m_203882_(Registries.f_256913_,
            new ResourceLocation("l2hostility", "trait_item"));

    // guides keyed by item registry id
    private static final Map<String, String[]> GUIDES = Map.of(
            "linggango_tweaks:hostile_remnant", new String[]{
                    "linggango_tweaks:trait_lure", "l2hostility:hostility_orb"},
            "linggango_tweaks:hostile_core", new String[]{
                    "linggango_tweaks:trait_lure"},
            "linggango_tweaks:boss_soul", new String[]{
                    "minecraft:crafting_table", "minecraft:redstone"},
            "linggango_tweaks:skill_station", new String[]{
                    "minecraft:iron_sword", "minecraft:experience_bottle", "minecraft:book"},
            "linggango_tweaks:nightmare_altar", new String[]{
                    "l2hostility:bottle_of_curse", "minecraft:wither_skeleton_skull"});

    // every trait item shares one guide
    private static final String[] TRAIT = {
            "linggango_tweaks:nightmare_altar", "minecraft:chest"};

    /**
     * Builds the two lists in parallel, so icon i always pairs with translation key i. For key
     * "boss_soul" with two icons, the keys are linggango_tweaks.guide.boss_soul.0 and
     * linggango_tweaks.guide.boss_soul.1.
     */
    private static GuideTooltip of(String key, String[] icons) {
        List<ItemStack> stacks = new ArrayList<>(icons.length);
        List<Component> lines = new ArrayList<>(icons.length);
        for (int i = 0; i < icons.length; i++) {
            stacks.add(new ItemStack(BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(icons[i]))));
            lines.add(Component.m_237115_("linggango_tweaks.guide." + key + "." + i));
        }
        return new GuideTooltip(stacks, lines);
    }

    @Mod.EventBusSubscriber(modid = "linggango_tweaks", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
    public static final class Gather {
        @SubscribeEvent
        public static void onGather(RenderTooltipEvent.GatherComponents event) {
            ItemStack stack = event.getItemStack();
            // Cancelled events, empty stacks and disabled tutorials leave the tooltip as it is.
            if (event.isCanceled() || stack.m_41619_() || !DisplayClientConfig.TUTORIALS.get()) {
                return;
            }
            ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
            String[] icons = GUIDES.get(id.toString());
            GuideTooltip guide;
            if (icons != null) {
                // The key is only the id's path: "linggango_tweaks:boss_soul" becomes "boss_soul",
                // and the namespace is dropped.
                guide = of(id.m_135815_(), icons);
            } else if (stack.m_204117_(TRAIT_ITEM)) {
                // All tagged items share the "trait_item" key and so the same translated lines.
                guide = of("trait_item", TRAIT);
            } else {
                return;
            }

            var elements = event.getTooltipElements();
            // above the mod-name line if there is one, else at the end
            String mod = ModList.get().getModContainerById(id.m_135827_())
                    .map(c -> c.getModInfo().getDisplayName()).orElse(null);
            // This default puts the guide at the end when no matching line is found, including
            // when the namespace has no loaded mod and mod is null.
            int at = elements.size();
            // The scan runs backwards and stops before index 0, so the first line (the item name)
            // is never taken as the mod line. Only text elements (the left side) are compared.
            for (int i = elements.size() - 1; i > 0; i--) {
                if (elements.get(i).left().map(t -> t.getString().equals(mod)).orElse(false)) {
                    at = i;
                    break;
                }
            }
            // Inserting at the found index pushes the mod-name line below the guide.
            elements.add(at, Either.right(guide));
        }

        private Gather() {}
    }

    @Mod.EventBusSubscriber(modid = "linggango_tweaks", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Registry {
        @SubscribeEvent
        public static void onRegister(RegisterClientTooltipComponentFactoriesEvent event) {
            // Each GuideTooltip placed in a tooltip gets its own Renderer instance through this
            // factory.
            event.register(GuideTooltip.class, Renderer::new);
        }

        private Registry() {}
    }

    public static final class Renderer implements ClientTooltipComponent {
        private final GuideTooltip guide;

        Renderer(GuideTooltip guide) {
            this.guide = guide;
        }

        @Override
        public int m_142103_() {
            // 4 pixels of top padding plus 18 per row; three lines give 4 + 54 = 58.
            return 4 + guide.lines.size() * ROW;
        }

        @Override
        public int m_142069_(Font font) {
            int widest = 0;
            for (Component line : guide.lines) {
                widest = Math.max(widest, font.m_92852_(line));
            }
            // 20 pixels for the icon column plus the widest text line.
            return 20 + widest;
        }

        @Override
        public void m_142440_(Font font, int x, int y, Matrix4f pose, MultiBufferSource.BufferSource buffers) {
            for (int i = 0; i < guide.lines.size(); i++) {
                // The text sits 20 pixels right of the icon and 5 pixels below the row's top, the
                // same 4-pixel padding the icons use.
                font.m_272077_(guide.lines.get(i), x + 20, y + 4 + i * ROW + 5, TEXT_COLOR,
                        true, pose, buffers, Font.DisplayMode.NORMAL, 0, 15728880);
            }
        }

        @Override
        public void m_183452_(Font font, int x, int y, GuiGraphics graphics) {
            for (int i = 0; i < guide.icons.size(); i++) {
                // This loop goes over the icon list while the text loop goes over lines; `of`
                // always builds the two lists to the same size.
                graphics.m_280480_(guide.icons.get(i), x, y + 4 + i * ROW);
            }
        }
    }
}
