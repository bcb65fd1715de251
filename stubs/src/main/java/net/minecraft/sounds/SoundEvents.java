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
}
