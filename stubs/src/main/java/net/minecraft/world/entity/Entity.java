// Stand-in for Minecraft's Entity: position, level, id and the Forge persistent data.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

public abstract class Entity {
    private final EntityType<?> type;
    private Level level;
    private UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private boolean removed;
    public float f_19789_;
    private boolean onGround;
    private boolean sprinting;
    private float yRot;
    private float xRot;
    private int remainingFireTicks;
    private int airSupply = 300;
    public int tickCount;
    /** The readable name some code uses for f_19789_ (two fields here: a field can't forward to another). */
    public float fallDistance;
    private final CompoundTag persistentData = new CompoundTag();
    private final Set<String> tags = new HashSet<>();

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> m_6095_() { return type; }

    public Level m_9236_() { return level; }

    public Level level() { return level; }

    public void m_284535_(Level level) { this.level = level; }

    public UUID m_20148_() { return uuid; }

    public UUID getUUID() { return m_20148_(); }

    public void m_20084_(UUID uuid) { this.uuid = uuid; }

    public double m_20185_() { return x; }

    public double m_20186_() { return y; }

    public double m_20189_() { return z; }

    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** distanceToSqr */
    public double m_20275_(double x, double y, double z) {
        double dx = this.x - x, dy = this.y - y, dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public boolean m_20096_() { return onGround; }

    public void m_6853_(boolean onGround) { this.onGround = onGround; }

    /** onClimbable, isInWater, isPassenger: the stand-in world has no ladders, water or mounts. */
    public boolean m_6147_() { return false; }

    public boolean m_20069_() { return false; }

    public boolean m_20159_() { return false; }

    public boolean m_20142_() { return sprinting; }

    public void m_6858_(boolean sprinting) { this.sprinting = sprinting; }

    public float m_146908_() { return yRot; }

    public float m_146909_() { return xRot; }

    public void m_146922_(float yRot) { this.yRot = yRot; }

    public void m_146926_(float xRot) { this.xRot = xRot; }

    public boolean isOnFire() { return remainingFireTicks > 0; }

    public void clearFire() { remainingFireTicks = 0; }

    public void setRemainingFireTicks(int ticks) { remainingFireTicks = ticks; }

    public int getAirSupply() { return airSupply; }

    public void setAirSupply(int air) { airSupply = air; }

    public int getMaxAirSupply() { return 300; }

    public BlockPos m_20183_() { return BlockPos.m_274561_(x, y, z); }

    public CompoundTag getPersistentData() { return persistentData; }

    public Set<String> m_19880_() { return tags; }

    public boolean m_6084_() { return !removed; }

    public boolean m_213877_() { return removed; }

    public void m_146870_() { removed = true; }

    public Component m_7755_() { return Component.m_237113_(type == null ? getClass().getSimpleName() : type.id().m_135815_()); }

    public boolean m_20310_(int level) { return false; }

    public void m_213846_(Component message) {
    }
}
