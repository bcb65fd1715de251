package com.wellevo.linggango.linggango_tweaks.tweak.stoneage;

import com.google.gson.JsonObject;
import com.wellevo.linggango.linggango_tweaks.config.TweaksConfig;
import com.wellevo.linggango.linggango_tweaks.shrimple.registry.ShrimpleRecipes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.ToolActions;
import net.minecraftforge.registries.ForgeRegistries;

import org.jspecify.annotations.Nullable;

/**
 * A shapeless plank recipe that requires an axe: one log plus one axe.
 * <p>
 * Axes of tier level 2 or higher give the full result; any other axe gives half of it (at least
 * one). The axe stays in the grid and takes one point of damage, unless a configured chance spares
 * it; an axe that breaks from that damage is used up.
 */
public class AxePlankRecipe extends CustomRecipe {
    /**
     * One shared random source, used only for the damage rolls in getRemainingItems.
     */
    private static final RandomSource RANDOM = RandomSource.m_216337_();

    /** Matches any item that acts as an axe via the {@link ToolActions#AXE_DIG} action. Built lazily
     * from the item registry. */
    private static @Nullable Ingredient axes;

    private final Ingredient log;
    private final ItemStack result;

    public AxePlankRecipe(ResourceLocation id, Ingredient log, ItemStack result) {
        super(id, CraftingBookCategory.BUILDING);
        this.log = log;
        this.result = result;
    }

    /**
     * An axe is any non-empty stack that can perform {@link ToolActions#AXE_DIG}, so modded axes
     * count too.
     */
    public static boolean isAxe(ItemStack stack) {
        return !stack.m_41619_() && stack.canPerformAction(ToolActions.AXE_DIG);
    }

    /**
     * Built on the first call and kept for good. Items registered after that call are never added.
     */
    private static Ingredient axes() {
        if (axes == null) {
            List<ItemStack> stacks = new ArrayList<>();
            for (Item item : ForgeRegistries.ITEMS.getValues()) {
                ItemStack stack = new ItemStack(item);
                if (isAxe(stack)) {
                    stacks.add(stack);
                }
            }
            axes = Ingredient.m_43927_(stacks.toArray(ItemStack[]::new));
        }
        return axes;
    }

    /**
     * @return the axe in a well-formed grid (exactly one log and exactly one axe, nothing else),
     * or {@code null} when the grid is not this recipe.
     */
    private @Nullable ItemStack axeIn(CraftingContainer container) {
        ItemStack axe = null;
        int logs = 0;
        for (int i = 0; i < container.m_6643_(); i++) {
            ItemStack stack = container.m_8020_(i);
            if (stack.m_41619_()) {
                continue;
            }
            // The log test runs first, so a stack matching both log and axe counts as a log.
            if (log.test(stack)) {
                if (++logs > 1) {
                    return null;
                }
            } else if (axe != null || !isAxe(stack)) {
                return null;
            } else {
                axe = stack;
            }
        }
        // An axe with no log, or a log with no axe, both give null. Note that the returned axe is
        // the stack held in the grid.
        return logs == 1 ? axe : null;
    }

    @Override
    public boolean matches(CraftingContainer container, Level level) {
        return axeIn(container) != null;
    }

    @Override
    public ItemStack assemble(CraftingContainer container, RegistryAccess registryAccess) {
        ItemStack axe = axeIn(container);
        if (axe == null) {
            return ItemStack.f_41583_;
        }
        // Tiered axes of level 2 and up yield the full count; everything else yields half.
        boolean full = axe.m_41720_() instanceof TieredItem tiered && tiered.m_43314_().m_6604_() >= 2;
        // Copied so that changing the count never alters the stored result.
        ItemStack out = result.m_41777_();
        if (!full) {
            out.m_41764_(Math.max(1, out.m_41613_() / 2));
        }
        return out;
    }

    /**
     * Leaves a single copy of the axe in its slot, damaged by one point unless the configured
     * no-damage chance applies; an axe broken by that damage leaves nothing.
     */
    @Override
    public NonNullList<ItemStack> getRemainingItems(CraftingContainer container) {
        // Every slot starts empty, so the log is consumed. Only the axe slot is refilled.
        NonNullList<ItemStack> remaining = NonNullList.m_122780_(container.m_6643_(), ItemStack.f_41583_);
        for (int i = 0; i < remaining.size(); i++) {
            ItemStack stack = container.m_8020_(i);
            // Uses the same log-first rule as axeIn, so a stack that is also a log is consumed
            // rather than kept.
            if (isAxe(stack) && !log.test(stack)) {
                ItemStack damaged = stack.m_255036_(1);
                // Damage only when the no-damage roll fails; drop the axe if that damage breaks it.
                if (RANDOM.m_188500_() >= TweaksConfig.STONE_AGE_PLANK_NO_DAMAGE.get()
                        && damaged.m_220157_(1, RANDOM, null)) {
                    damaged = ItemStack.f_41583_;
                }
                remaining.set(i, damaged);
            }
        }
        return remaining;
    }

    @Override
    public boolean m_8004_(int width, int height) {
        // A log plus an axe needs at least two slots. A 1x2 grid fits, but 1x1 does not.
        return width * height >= 2;
    }

    @Override
    public ItemStack m_8043_(RegistryAccess registryAccess) {
        // Shows the full-tier count, whatever axe is eventually used.
        return result;
    }

    @Override
    public NonNullList<Ingredient> m_7527_() {
        // Calls axes(), so the first call builds the axe ingredient from the item registry.
        return NonNullList.m_122783_(Ingredient.f_43901_, log, axes());
    }

    @Override
    public boolean m_5598_() {
        return false;
    }

    @Override
    public RecipeSerializer<?> m_7707_() {
        return ShrimpleRecipes.AXE_PLANKS.get();
    }

    public static class Serializer implements RecipeSerializer<AxePlankRecipe> {
        @Override
        public AxePlankRecipe m_6729_(ResourceLocation id, JsonObject json) {
            return new AxePlankRecipe(id,
                    Ingredient.m_43917_(json.get("log")),
                    ShapedRecipe.m_151274_(GsonHelper.m_13930_(json, "result")));
        }

        @Override
        public AxePlankRecipe m_8005_(ResourceLocation id, FriendlyByteBuf buf) {
            // Reads the log first, then the result, matching the order that m_6178_ writes them.
            return new AxePlankRecipe(id, Ingredient.m_43940_(buf), buf.m_130267_());
        }

        @Override
        public void m_6178_(FriendlyByteBuf buf, AxePlankRecipe recipe) {
            recipe.log.m_43923_(buf);
            buf.m_130055_(recipe.result);
        }
    }
}
