/*
 * After mod loading completes, this reads or creates the attribute range file through
 * AttributeRangeFile.sync and writes each enabled entry's min and max values onto the matching
 * live RangedAttribute. The file is seeded with defaults built from every registered
 * RangedAttribute. This only works after all attributes are registered, which the load-complete
 * event provides. File keys are attribute registry ids as strings.
 */
package com.wellevo.linggango.linggango_fixes.attributefix;

import com.mojang.logging.LogUtils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLLoadCompleteEvent;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;

/**
 * Applies the ranges recorded in {@code config/attributefix.json} to every registered {@link RangedAttribute}
 * once loading completes.
 */
@Mod(AttributeFix.MOD_ID)
@Mod.EventBusSubscriber(modid = AttributeFix.MOD_ID, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class AttributeFix {
    public static final String MOD_ID = "attributefix";

    private static final Logger LOG = LogUtils.getLogger();

    /**
     * The default maximum given to the vanilla attributes whose cap is raised.
     */
    private static final double RAISED_MAX = 1.0E6D;

    @SubscribeEvent
    public static void onLoadComplete(FMLLoadCompleteEvent event) {
        // sync returns the saved entries with any missing defaults added, or only the defaults
        // when the file could not be read.
        Map<String, AttributeRangeFile.Entry> ranges = AttributeRangeFile.sync(
                FMLPaths.CONFIGDIR.get().resolve(MOD_ID + ".json"), defaults(), LOG);
        int changed = 0;
        for (Map.Entry<String, AttributeRangeFile.Entry> saved : ranges.entrySet()) {
            // An unparsable key, or one that names a missing or non-ranged attribute, is skipped,
            // so stale file entries do nothing.
            ResourceLocation key = ResourceLocation.m_135820_(saved.getKey());
            if (key == null || !(ForgeRegistries.ATTRIBUTES.getValue(key) instanceof RangedAttribute attribute)) {
                continue;
            }
            // A disabled entry stays in the file but leaves its attribute's range as it is.
            if (!saved.getValue().enabled()) {
                continue;
            }
            // Only each bound's value is applied; the fallback stays in the file alone.
            double min = saved.getValue().min().value();
            double max = saved.getValue().max().value();
            // Equal bounds pass and pin the attribute to one value: min 5 with max 3 is logged and
            // skipped, while min 3 with max 3 is applied.
            if (min > max) {
                LOG.error("Attribute {} has a minimum of {} above its maximum of {}, its range is left unchanged",
                        key, min, max);
                continue;
            }
            // The count rises only when a bound really moves, so re-applying an unchanged range is
            // not counted.
            if (Double.compare(attribute.f_22307_, min) != 0 || Double.compare(attribute.f_22308_, max) != 0) {
                changed++;
            }
            attribute.f_22307_ = min;
            attribute.f_22308_ = max;
        }
        LOG.info("Attribute ranges: {} entries, {} ranges changed", ranges.size(), changed);
    }

    private static Map<String, AttributeRangeFile.Entry> defaults() {
        // For these five attributes the max bound gets fallback set to the registered maximum but
        // value set to RAISED_MAX, e.g. fallback 1024, value 1000000.
        Set<Attribute> raisedMax = Set.of(Attributes.f_22276_, Attributes.f_22284_, Attributes.f_22285_,
                Attributes.f_22281_, Attributes.f_22282_);
        Map<String, AttributeRangeFile.Entry> entries = new LinkedHashMap<>();
        for (Map.Entry<ResourceKey<Attribute>, Attribute> holder : ForgeRegistries.ATTRIBUTES.getEntries()) {
            if (!(holder.getValue() instanceof RangedAttribute attribute)) {
                continue;
            }
            ResourceLocation key = holder.getKey().m_135782_();
            double min = attribute.m_147361_();
            double max = attribute.m_147362_();
            // Only minecraft-namespace attributes start enabled; other mods' attributes are listed
            // but left alone until enabled in the file.
            entries.put(key.toString(), new AttributeRangeFile.Entry(key.m_135827_().equals("minecraft"),
                    new AttributeRangeFile.Bound(min, min),
                    new AttributeRangeFile.Bound(max, raisedMax.contains(attribute) ? RAISED_MAX : max)));
        }
        return entries;
    }
}
