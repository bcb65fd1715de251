// Stand-in for the Powah mod's AbstractEnderTile: an ender block's owner and channel count.
package owmii.powah.block.ender;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;

public abstract class AbstractEnderTile<B> extends BlockEntity {
    private GameProfile owner;
    private final int maxChannels;

    protected AbstractEnderTile(BlockPos pos, int maxChannels) {
        super(pos);
        this.maxChannels = maxChannels;
    }

    public GameProfile getOwner() { return owner; }

    public void setOwner(GameProfile owner) { this.owner = owner; }

    public int getMaxChannels() { return maxChannels; }
}
