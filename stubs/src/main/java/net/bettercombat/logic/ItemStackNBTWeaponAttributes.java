// Stand-in for Better Combat's ItemStackNBTWeaponAttributes: the per-stack attribute cache it adds to ItemStack.
package net.bettercombat.logic;

import net.bettercombat.api.WeaponAttributes;

public interface ItemStackNBTWeaponAttributes {
    void setInvalidAttributes(boolean invalid);

    void setWeaponAttributes(WeaponAttributes attributes);
}
