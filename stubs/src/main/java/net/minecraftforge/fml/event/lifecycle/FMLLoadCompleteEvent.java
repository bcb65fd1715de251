// Stand-in for Forge's FMLLoadCompleteEvent, posted by the example host on each mod's bus.
package net.minecraftforge.fml.event.lifecycle;

public class FMLLoadCompleteEvent extends ParallelDispatchEvent {
}
