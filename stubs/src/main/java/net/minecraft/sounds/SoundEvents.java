// Stand-in for Minecraft's SoundEvents: the sounds this project plays.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public class SoundEvents {
    public static final Holder.Reference<SoundEvent> f_12490_ = Holder.Reference.of(SoundEvent.m_262824_(new ResourceLocation("ui.button.click")));
    public static final SoundEvent f_11713_ = SoundEvent.m_262824_(new ResourceLocation("item.book.page_turn"));
    public static final Holder.Reference<SoundEvent> f_12208_ = Holder.Reference.of(SoundEvent.m_262824_(new ResourceLocation("block.note_block.basedrum")));
    public static final SoundEvent f_11699_ = SoundEvent.m_262824_(new ResourceLocation("block.note_block.hat"));
    public static final SoundEvent f_11700_ = SoundEvent.m_262824_(new ResourceLocation("block.note_block.bass"));
    public static final SoundEvent f_11785_ = SoundEvent.m_262824_(new ResourceLocation("block.amethyst_block.chime"));
    public static final SoundEvent f_11871_ = SoundEvent.m_262824_(new ResourceLocation("block.note_block.pling"));
    public static final SoundEvent f_12563_ = SoundEvent.m_262824_(new ResourceLocation("entity.wither.spawn"));
    public static final SoundEvent f_12313_ = SoundEvent.m_262824_(new ResourceLocation("entity.player.attack.crit"));
    public static final SoundEvent f_12275_ = SoundEvent.m_262824_(new ResourceLocation("entity.player.levelup"));

    public static final SoundEvent f_11988_ = SoundEvent.m_262824_(new ResourceLocation("ambient.cave"));

    /**
     * From here each sound's id is its own field name, not Minecraft's sound id, so these events
     * match the game only by field, never by id.
     */
    public static final SoundEvent f_11992_ = SoundEvent.m_262824_(new ResourceLocation("f_11992_"));
    public static final SoundEvent f_11990_ = SoundEvent.m_262824_(new ResourceLocation("f_11990_"));
    public static final SoundEvent f_11936_ = SoundEvent.m_262824_(new ResourceLocation("f_11936_"));
    public static final SoundEvent f_11886_ = SoundEvent.m_262824_(new ResourceLocation("f_11886_"));
    public static final SoundEvent f_144058_ = SoundEvent.m_262824_(new ResourceLocation("f_144058_"));
    public static final SoundEvent f_12650_ = SoundEvent.m_262824_(new ResourceLocation("f_12650_"));
    public static final SoundEvent f_12649_ = SoundEvent.m_262824_(new ResourceLocation("f_12649_"));
    public static final Holder.Reference<SoundEvent> f_11689_ = Holder.Reference.of(SoundEvent.m_262824_(new ResourceLocation("f_11689_")));
    public static final SoundEvent f_12580_ = SoundEvent.m_262824_(new ResourceLocation("f_12580_"));
    public static final SoundEvent f_12457_ = SoundEvent.m_262824_(new ResourceLocation("f_12457_"));
    public static final SoundEvent f_12090_ = SoundEvent.m_262824_(new ResourceLocation("f_12090_"));
    public static final SoundEvent f_12450_ = SoundEvent.m_262824_(new ResourceLocation("f_12450_"));
    public static final SoundEvent f_11997_ = SoundEvent.m_262824_(new ResourceLocation("f_11997_"));
    public static final SoundEvent f_12638_ = SoundEvent.m_262824_(new ResourceLocation("f_12638_"));
    public static final SoundEvent f_12634_ = SoundEvent.m_262824_(new ResourceLocation("f_12634_"));
    public static final SoundEvent f_12032_ = SoundEvent.m_262824_(new ResourceLocation("f_12032_"));
    public static final Holder<SoundEvent> f_12209_ = Holder.Reference.of(SoundEvent.m_262824_(new ResourceLocation("f_12209_")));
    public static final Holder<SoundEvent> f_12210_ = Holder.Reference.of(SoundEvent.m_262824_(new ResourceLocation("f_12210_")));
    public static final Holder<SoundEvent> f_12215_ = Holder.Reference.of(SoundEvent.m_262824_(new ResourceLocation("f_12215_")));
}
