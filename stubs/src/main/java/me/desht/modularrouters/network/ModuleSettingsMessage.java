// Stand-in for the Modular Routers mod's ModuleSettingsMessage: only the members this project calls.
package me.desht.modularrouters.network;

import me.desht.modularrouters.util.MFLocator;
import net.minecraft.nbt.CompoundTag;

public class ModuleSettingsMessage {

    private MFLocator locator;

    private CompoundTag payload;
}
