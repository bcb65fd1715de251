/*
 * Tests the stone-age plank tweak. A tag-reload hook on the server resources replaces a hand
 * recipe that turns a log into planks with an AxePlankRecipe that needs an axe in the grid, and
 * leaves other recipes in place. The test then drives the new recipe's matching, output count, axe
 * wear and JSON reading. The config value that spares the axe is reset to 0.0 after each test.
 */
package com.wellevo.linggango.linggango_tweaks.tweak.stoneage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import com.google.gson.JsonParser;
import com.wellevo.linggango.linggango_tweaks.config.TweaksConfig;
import com.wellevo.linggango.linggango_tweaks.mixin.minecraft.ReloadableServerResourcesAxePlanksMixin;
import com.wellevo.linggango.linggango_tweaks.shrimple.registry.ShrimpleRecipes;

import example.Handlers;
import example.Host;
import example.Mixins;
import net.minecraft.core.NonNullList;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.ReloadableServerResources;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import net.minecraftforge.common.ToolAction;
import net.minecraftforge.common.ToolActions;
import net.minecraftforge.registries.ForgeRegistries;

class AxePlankRecipeTest {
    /**
     * Test axe whose tier level comes from the constructor. It answers only the axe-dig tool
     * action, so a recipe that asks for that action accepts it as an axe.
     */
    static class Axe extends TieredItem {
        Axe(int level) {
            super(() -> level);
            // Three durability means that at damage 2, one more use breaks it, as the leftover
            // checks below rely on.
            maxDamage = 3;
        }

        @Override
        public boolean canPerformAction(ItemStack stack, ToolAction action) { return action == ToolActions.AXE_DIG; }
    }

    private static CraftingContainer grid(ItemStack... stacks) {
        // Minimal crafting grid over the given array; setItem writes back into that same array.
        return new CraftingContainer() {
            @Override
            public int getContainerSize() { return stacks.length; }

            @Override
            public ItemStack getItem(int slot) { return stacks[slot]; }

            @Override
            public void setItem(int slot, ItemStack stack) { stacks[slot] = stack; }
        };
    }

    @AfterEach
    void restore() { TweaksConfig.STONE_AGE_PLANK_NO_DAMAGE.set(0.0); }

    @Test
    void tagReloadTurnsHandPlankRecipesIntoAxeRecipesThatHalveForWeakAxesAndWearTheAxe() {
        Host.get();
        Item log = new Item();
        Item planks = new Item();
        planks.tags.add(ItemTags.f_13168_);
        // Registered as test:oak_planks, the name the JSON at the end uses as its result item.
        ForgeRegistries.ITEMS.register(new ResourceLocation("test", "oak_planks"), planks);
        Item stick = new Item();
        // Two recipes: the hand recipe turns one log into 4 planks, and the stick recipe uses
        // planks and must come through the hook untouched.
        ShapelessRecipe hand = new ShapelessRecipe(new ResourceLocation("oak_planks"), "", CraftingBookCategory.BUILDING,
                new ItemStack(planks, 4), NonNullList.m_122783_(Ingredient.f_43901_, Ingredient.m_43927_(new ItemStack(log))));
        ShapelessRecipe sticks = new ShapelessRecipe(new ResourceLocation("stick"), "", CraftingBookCategory.MISC,
                new ItemStack(stick, 4), NonNullList.m_122783_(Ingredient.f_43901_, Ingredient.m_43927_(new ItemStack(planks))));
        ReloadableServerResources resources = Mixins.create(ReloadableServerResourcesAxePlanksMixin.class, ReloadableServerResources.class);
        RecipeManager manager = resources.m_206887_();
        manager.m_44024_(List.of(hand, sticks));
        // After the hook, index 0 holds the converted recipe and index 1 is still the same stick
        // recipe object, so list order is kept.
        Handlers.call(resources.getClass(), resources, "linggango$axePlanks", null, new CallbackInfo("updateRegistryTags", false));

        List<Recipe<?>> recipes = List.copyOf(manager.m_44051_());
        AxePlankRecipe axePlanks = assertInstanceOf(AxePlankRecipe.class, recipes.get(0));
        assertSame(sticks, recipes.get(1));
        // The converted recipe reports the AXE_PLANKS entry, the same one that reads the JSON
        // below.
        assertSame(ShrimpleRecipes.AXE_PLANKS.get(), axePlanks.m_7707_());
        // Running the hook a second time keeps the same instance, so an already converted recipe
        // is not converted again.
        Handlers.call(resources.getClass(), resources, "linggango$axePlanks", null, new CallbackInfo("updateRegistryTags", false));
        assertSame(axePlanks, List.copyOf(manager.m_44051_()).get(0));

        ItemStack stoneAxe = new ItemStack(new Axe(1));
        // A log alone, or two logs with an axe, does not match; the grid needs exactly one log and
        // one axe.
        assertFalse(axePlanks.matches(grid(new ItemStack(log), ItemStack.f_41583_), null));
        assertFalse(axePlanks.matches(grid(new ItemStack(log), new ItemStack(log), stoneAxe), null));
        // A level 1 axe halves the 4 planks to 2, while a level 2 axe gives all 4; slot order does
        // not matter.
        assertEquals(2, axePlanks.assemble(grid(new ItemStack(log), stoneAxe), null).m_41613_());
        assertEquals(4, axePlanks.assemble(grid(new ItemStack(new Axe(2)), new ItemStack(log)), null).m_41613_());
        // The log slot is left empty and the axe comes back with damage 1.
        NonNullList<ItemStack> left = axePlanks.getRemainingItems(grid(new ItemStack(log), stoneAxe));
        assertEquals(List.of(true, 1), List.of(left.get(0).m_41619_(), left.get(1).m_41773_()));
        // At damage 2 of 3, this use breaks the axe, so its leftover slot is empty.
        stoneAxe.m_41721_(2);
        assertEquals(true, axePlanks.getRemainingItems(grid(new ItemStack(log), stoneAxe)).get(1).m_41619_());
        // At 1.0 the axe is not worn, and stays at damage 2.
        TweaksConfig.STONE_AGE_PLANK_NO_DAMAGE.set(1.0);
        assertEquals(2, axePlanks.getRemainingItems(grid(new ItemStack(log), stoneAxe)).get(1).m_41773_());

        // The JSON names a log tag and a result item with a count, and the parsed recipe yields 4
        // planks.
        AxePlankRecipe read = (AxePlankRecipe) ShrimpleRecipes.AXE_PLANKS.get().m_6729_(new ResourceLocation("x"),
                JsonParser.parseString("{\"log\": {\"tag\": \"minecraft:logs\"}, \"result\": {\"item\": \"test:oak_planks\", \"count\": 4}}").getAsJsonObject());
        assertEquals(4, read.m_8043_(null).m_41613_());
    }
}
