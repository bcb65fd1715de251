// Stand-in for the Macabre mod's ItemAnimationFactory: only the members this project calls.
package com.curseforge.macabre.init;

public class ItemAnimationFactory {
}
