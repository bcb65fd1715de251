// Stand-in for the Modular Routers mod's FilterSettingsMessage: only the members this project calls.
package me.desht.modularrouters.network;

import me.desht.modularrouters.util.MFLocator;

public class FilterSettingsMessage {

    private MFLocator locator;
}
