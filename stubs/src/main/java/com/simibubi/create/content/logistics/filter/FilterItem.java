// Stand-in for the Create mod's FilterItem: only the members this project calls.
package com.simibubi.create.content.logistics.filter;

public class FilterItem extends net.minecraft.world.item.Item {
}
