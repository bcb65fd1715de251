// Stand-in for Forge's FMLCommonSetupEvent, posted by the example host on each mod's bus.
package net.minecraftforge.fml.event.lifecycle;

public class FMLCommonSetupEvent extends ParallelDispatchEvent {
}
