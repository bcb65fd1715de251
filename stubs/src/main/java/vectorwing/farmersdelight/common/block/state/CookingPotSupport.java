// Stand-in for the Farmer's Delight mod's CookingPotSupport.
package vectorwing.farmersdelight.common.block.state;

public enum CookingPotSupport { NONE, HANDLE, TRAY }
