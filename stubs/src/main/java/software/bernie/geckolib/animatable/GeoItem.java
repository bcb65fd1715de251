// Stand-in for GeckoLib's GeoItem: an item with animations.
package software.bernie.geckolib.animatable;

public interface GeoItem {
}
