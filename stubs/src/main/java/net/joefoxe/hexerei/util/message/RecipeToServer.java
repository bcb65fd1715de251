// Stand-in for the Hexerei mod's RecipeToServer: only the members this project calls.
package net.joefoxe.hexerei.util.message;

import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;

public class RecipeToServer {

    private List<ItemStack> stacks;

    private BlockPos pos;

    private UUID uuid;
}
