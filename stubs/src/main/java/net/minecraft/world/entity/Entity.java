// Stand-in for Minecraft's Entity: position, level, id and the Forge persistent data.
package net.minecraft.world.entity;

import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.tags.TagKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.MinecraftServer;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraft.network.syncher.SynchedEntityData;

/**
 * Keeps position, rotation, motion, flags and Forge data as plain fields that change only through
 * setters, with none of the game's ticking or physics. Every entity reports a standing pose and a
 * 0.6 by 1.8 box whatever its type, where the game reads the dimensions from the type. Each
 * damage-sources call builds a new object instead of returning the level's. The seconds-on-fire
 * setter overwrites the fire ticks outright, while the game keeps a higher value and lets fire
 * protection shorten the burn on living entities. The no-argument removal sets only the removed
 * flag and records no removal reason, while the game's discard records one. The name is always the
 * type id's path, and custom names are ignored. Capabilities come from a map filled by
 * putCapability and read as empty while invalidated.
 */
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

    /** onClimbable, isPassenger: the stand-in world has no ladders or mounts; isInWater: as set. */
    public boolean m_6147_() { return false; }

    public boolean m_20069_() { return inWater; }

    private boolean inWater;

    /** Stand-in control: whether the entity touches water, as the level's fluid check would find. */
    public void setInWater(boolean inWater) { this.inWater = inWater; }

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


    public enum RemovalReason {
        KILLED(true), DISCARDED(true), UNLOADED_TO_CHUNK(false), UNLOADED_WITH_PLAYER(false), CHANGED_DIMENSION(false);

        private final boolean destroy;

        RemovalReason(boolean destroy) { this.destroy = destroy; }

        public boolean m_146965_() { return destroy; }
    }

    private static int nextId;
    private final int id = ++nextId;
    public int f_19797_;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private RemovalReason removalReason;
    private boolean noGravity;
    private Entity vehicle;
    private final java.util.Map<Capability<?>, Object> capabilities = new java.util.HashMap<>();
    private boolean capsValid = true;

    public int m_19879_() { return id; }

    public boolean m_20049_(String tag) { return tags.add(tag); }

    public Pose m_20089_() { return Pose.STANDING; }

    public EntityDimensions m_6972_(Pose pose) { return new EntityDimensions(0.6f, 1.8f); }

    public float m_20205_() { return m_6972_(m_20089_()).f_20377_; }

    public float m_20206_() { return m_6972_(m_20089_()).f_20378_; }

    public double m_20188_() { return y + m_20206_() * 0.85; }

    public Vec3 m_20182_() { return new Vec3(x, y, z); }

    public AABB m_20191_() {
        double w = m_20205_() / 2.0;
        return new AABB(x - w, y, z - w, x + w, y + m_20206_(), z + w);
    }

    public float m_20270_(Entity other) {
        return (float) Math.sqrt(m_20275_(other.m_20185_(), other.m_20186_(), other.m_20189_()));
    }

    public double m_20238_(Vec3 pos) { return m_20275_(pos.f_82479_, pos.f_82480_, pos.f_82481_); }

    public Vec3 m_20184_() { return deltaMovement; }

    public void m_20256_(Vec3 motion) { deltaMovement = motion; }

    public void m_20334_(double dx, double dy, double dz) { deltaMovement = new Vec3(dx, dy, dz); }

    public void m_20242_(boolean noGravity) { this.noGravity = noGravity; }

    public boolean m_20068_() { return noGravity; }

    public Entity m_20202_() { return vehicle; }

    public void setVehicle(Entity vehicle) { this.vehicle = vehicle; }

    public PlayerTeam m_5647_() { return level == null ? null : level.m_6188_().m_83500_(m_6302_()); }

    public boolean m_7307_(Entity other) { return m_5647_() != null && other.m_5647_() == m_5647_(); }

    public String m_6302_() { return m_20148_().toString(); }

    public RemovalReason m_146911_() { return removalReason; }

    public void m_142687_(RemovalReason reason) {
        removalReason = reason;
        removed = true;
    }

    private boolean shiftKeyDown;

    public boolean m_6047_() { return shiftKeyDown; }

    public void m_20260_(boolean down) { shiftKeyDown = down; }

    public void m_6842_(boolean invisible) { this.invisible = invisible; }

    private boolean invisible;

    public boolean m_20145_() { return invisible; }

    public <T> LazyOptional<T> getCapability(Capability<T> capability) {
        @SuppressWarnings("unchecked")
        T value = capsValid ? (T) capabilities.get(capability) : null;
        return value == null ? LazyOptional.empty() : LazyOptional.of(() -> value);
    }

    public <T> void putCapability(Capability<T> capability, T value) { capabilities.put(capability, value); }

    public void reviveCaps() { capsValid = true; }

    public void invalidateCaps() { capsValid = false; }

    private final SynchedEntityData entityData = new SynchedEntityData();

    public SynchedEntityData m_20088_() { return entityData; }

    public void m_5997_(double x, double y, double z) { deltaMovement = deltaMovement.m_82520_(x, y, z); }

    public MinecraftServer m_20194_() { return m_9236_() instanceof ServerLevel sl ? sl.m_7654_() : null; }

    public DamageSources m_269291_() { return new DamageSources(); }

    /** distanceToSqr */
    public double m_20280_(Entity other) { return m_20182_().m_82557_(other.m_20182_()); }

    /** randomTeleport: moves there (the stand-in world has no ground to search). */
    public boolean m_20984_(double x, double y, double z, boolean particles) {
        m_6034_(x, y, z);
        return true;
    }

    public boolean m_6060_() { return isOnFire(); }

    /** setSecondsOnFire */
    public void m_20254_(int seconds) { setRemainingFireTicks(seconds * 20); }

    public void m_20095_() { clearFire(); }

    public int m_20146_() { return getAirSupply(); }

    public int m_6062_() { return getMaxAirSupply(); }

    public void m_20301_(int air) { setAirSupply(air); }

    private TagKey<Fluid> eyeFluid;

    /** isEyeInFluid */
    public boolean m_204029_(TagKey<Fluid> fluid) { return fluid.equals(eyeFluid); }

    /** Stand-in control: the fluid at the entity's eyes, as the level would report it. */
    public void setEyeInFluid(TagKey<Fluid> fluid) { eyeFluid = fluid; }

    public double f_19854_;
    public double f_19856_;
    public double f_19855_;
    public boolean m_5833_() { return false; }

    /** getEyePosition */
    public Vec3 m_146892_() { return new Vec3(m_20185_(), m_20188_(), m_20189_()); }
}
