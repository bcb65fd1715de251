// Stand-in for Forge's CapabilityProvider: asks the attached providers while its capabilities are valid.
package net.minecraftforge.common.capabilities;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Direction;
import net.minecraftforge.common.util.LazyOptional;

public abstract class CapabilityProvider<B> implements ICapabilityProvider {
    private final List<ICapabilityProvider> attached = new ArrayList<>();
    private boolean valid = true;

    protected CapabilityProvider(Class<B> baseClass) {
    }

    /** gatherCapabilities: the providers attached to this object. */
    protected final void gatherCapabilities(ICapabilityProvider parent) {
        // Only the parent is attached here, while Forge also posts an attach event and collects
        // the providers its listeners add.
        if (parent != null) attached.add(parent);
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
        if (valid) {
            for (ICapabilityProvider provider : attached) {
                LazyOptional<T> answer = provider.getCapability(cap, side);
                if (answer.isPresent()) return answer;
            }
        }
        return LazyOptional.empty();
    }

    public void invalidateCaps() { valid = false; }

    public void reviveCaps() { valid = true; }
}
