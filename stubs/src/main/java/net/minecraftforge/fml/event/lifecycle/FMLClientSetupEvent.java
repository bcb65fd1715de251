// Stand-in for Forge's FMLClientSetupEvent, posted by the example host on each mod's bus.
package net.minecraftforge.fml.event.lifecycle;

public class FMLClientSetupEvent extends ParallelDispatchEvent {
}
