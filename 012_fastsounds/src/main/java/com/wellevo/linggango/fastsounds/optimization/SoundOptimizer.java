/*
 * Decides whether a client sound instance should play, and which playing sound to drop when room
 * is needed. shouldPlaySound lets some sources and critical or non-attenuated sounds through at
 * once. It then applies the configured volume and distance culls, and for world sources a cooldown
 * per grid cell and a cap per tick value. recentSounds holds last-pass times written by
 * shouldPlaySound and pruned by recordSoundProcessed, while tickSoundCounts resets whenever the
 * value read from mc.f_91073_ changes. getSoundToEvict picks the furthest eligible sound, or the
 * lowest-priority source when there is no player; public methods are synchronized on the instance.
 */
package com.wellevo.linggango.fastsounds.optimization;

import com.wellevo.linggango.fastsounds.Config;

import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;

import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

public class SoundOptimizer {
    /**
     * Maps a batch key (id hash mixed with grid cell) to the millisecond time a sound last passed;
     * the default of 0 means no entry.
     */
    private final Long2LongOpenHashMap recentSounds = new Long2LongOpenHashMap();
    /**
     * Count of passed sounds per id for the current tick value, cleared by refreshTickIfNeeded.
     */
    private final Object2IntOpenHashMap<ResourceLocation> tickSoundCounts = new Object2IntOpenHashMap<>();
    private long lastCleanupTime = 0;
    
    /**
     * Starts at -1, and any different tick value clears the counts.
     */
    private long lastGameTick = -1;

    /**
     * Matched as substrings of the id path in isCriticalSound, so any path containing "player"
     * also counts.
     */
    private final Set<String> criticalSounds = Set.of(
        "player", "note_block", "creeper",
        "explode", "chest", "tnt", "portal"
    );

    public SoundOptimizer() {
        recentSounds.defaultReturnValue(0L);
        tickSoundCounts.defaultReturnValue(0);
    }

    /**
     * Only prunes, at most once per 2000 ms, removing entries older than 1000 ms; the longest
     * cooldown is 200 ms, so pruned entries could no longer block a sound.
     */
    public synchronized void recordSoundProcessed() {
        long now = System.currentTimeMillis();
        if (now - lastCleanupTime > 2000) {
            long cutoffTime = now - 1000;
            try {
                recentSounds.long2LongEntrySet().removeIf(entry -> entry.getLongValue() < cutoffTime);
            } catch (Exception ignored) {}
            lastCleanupTime = now;
        }
    }

    private long getCooldownForSource(SoundSource source) {
        if (source == SoundSource.AMBIENT || source == SoundSource.WEATHER) {
            return 200L;
        }
        return 100L;
    }

    /**
     * When mc.f_91073_ is null it clears the counts and returns false, so shouldPlaySound skips
     * the same-tick cap entirely.
     */
    private boolean refreshTickIfNeeded() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            tickSoundCounts.clear();
            return false;
        }
        long currentTick = mc.f_91073_.m_46467_();
        if (currentTick != lastGameTick) {
            tickSoundCounts.clear();
            lastGameTick = currentTick;
        }
        return true;
    }

    /**
     * Substring match: any entry contained anywhere in idString exempts it, while a null or empty
     * list exempts nothing.
     */
    private boolean isExempt(String idString, List<? extends String> whitelist) {
        if (whitelist == null || whitelist.isEmpty()) return false;
        for (String entry : whitelist) {
            if (idString.contains(entry)) return true;
        }
        return false;
    }

    public synchronized boolean shouldPlaySound(SoundInstance sound) {
        if (sound == null) return false;

        SoundSource source = sound.m_8070_();
        
        if (source == SoundSource.MASTER || source == SoundSource.MUSIC || 
            source == SoundSource.RECORDS || source == SoundSource.VOICE) {
            return true;
        }
        
        // Sounds where m_7796_ is true or with Attenuation.NONE skip every later cull and are
        // never recorded.
        if (sound.m_7796_() || sound.m_7438_() == SoundInstance.Attenuation.NONE) {
            return true;
        }

        ResourceLocation soundId = sound.m_7904_();
        String path = soundId.m_135815_();

        if (isCriticalSound(path)) return true;

        String idString = soundId.toString();

        float volume = sound.m_7769_();
        // Example: volume 0.04 with culling on and no matching whitelist entry is dropped, while
        // 0.05 passes.
        if (Config.enableVolumeCull && volume < 0.05f && !isExempt(idString, Config.volumeCullWhitelist)) {
            return false;
        }

        double x = sound.m_7772_();
        double y = sound.m_7780_();
        double z = sound.m_7778_();

        if (Config.enableDistanceCull && !isExempt(idString, Config.distanceCullWhitelist)) {
            LocalPlayer player = Minecraft.m_91087_().f_91074_;
            if (player != null) {
                // Compared as a squared distance: with maxSoundDistance 32 the limit is 1024, so
                // 1100 drops the sound; with no player there is no distance cull.
                double distSq = player.m_20275_(x, y, z);
                double maxDist = Config.maxSoundDistance;
                if (distSq > maxDist * maxDist) return false;
            }
        }

        if (source == SoundSource.HOSTILE || source == SoundSource.NEUTRAL ||
            source == SoundSource.PLAYERS || source == SoundSource.BLOCKS ||
            source == SoundSource.AMBIENT || source == SoundSource.WEATHER) {

            // The cast truncates toward zero before the shift floors, so x = 10.7 gives cell 2,
            // and x from -0.99 to 3.99 all land in cell 0.
            int gridX = (int)x >> 2;
            int gridZ = (int)z >> 2;

            // Key combines the sound id with its 4x4 block grid cell
            long batchKey = ((long)soundId.hashCode() * -7046029254386353131L) ^
                           ((long)gridX * 1099511628211L) ^
                           ((long)gridZ * -4417276706812531889L);

            long now = System.currentTimeMillis();
            long lastPlayed = recentSounds.get(batchKey);
            
            long cooldown = getCooldownForSource(source);

            // Example: the same id and cell passed 150 ms ago, so BLOCKS (100 ms) plays and
            // AMBIENT (200 ms) is dropped.
            if (lastPlayed != 0L && now - lastPlayed < cooldown && !isExempt(idString, Config.cooldownWhitelist)) {
                return false;
            }

            // Counts are cleared lazily, only when this check actually runs.
            if (Config.enableSameTickDedup
                && !isExempt(idString, Config.sameTickWhitelist)
                && refreshTickIfNeeded()) {
                int count = tickSoundCounts.getInt(soundId);
                // With maxSameTickSounds 3, the fourth sound of one id in a tick is dropped even
                // if it is in a different cell.
                if (count >= Config.maxSameTickSounds) return false;
                tickSoundCounts.put(soundId, count + 1);
            }

            // Only passing sounds refresh the timestamp, so drops do not extend the cooldown.
            recentSounds.put(batchKey, now);
        }
        return true;
    }

    private boolean isCriticalSound(String path) {
        for (String critical : criticalSounds) {
            if (path.contains(critical)) return true;
        }
        return false;
    }

    /**
     * Returns null unless a candidate ranks below the incoming sound; excluded, non-attenuated,
     * whitelisted and MASTER, MUSIC, RECORDS or VOICE sounds are never chosen.
     */
    public synchronized SoundInstance getSoundToEvict(Iterable<SoundInstance> activeSounds, Set<SoundInstance> exclude, SoundInstance incoming) {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        
        double maxDistSq = -1.0;
        SoundInstance furthestSound = null;
        
        SoundInstance fallbackSound = null;
        int lowestScore = Integer.MAX_VALUE;

        for (SoundInstance sound : activeSounds) {
            if (sound == null || exclude.contains(sound)) continue;
            
            if (sound.m_7796_() || sound.m_7438_() == SoundInstance.Attenuation.NONE) continue;

            SoundSource source = sound.m_8070_();
            if (source == SoundSource.MASTER || source == SoundSource.MUSIC ||
                source == SoundSource.RECORDS || source == SoundSource.VOICE) {
                continue;
            }

            if (isExempt(sound.m_7904_().toString(), Config.evictionWhitelist)) continue;

            if (player != null) {
                double distSq = player.m_20275_(sound.m_7772_(), sound.m_7780_(), sound.m_7778_());
                // Strictly greater, so ties keep the first sound found.
                if (distSq > maxDistSq) {
                    maxDistSq = distSq;
                    furthestSound = sound;
                }
            } else {
                int currentScore = getPriorityScore(source);
                if (currentScore < lowestScore) {
                    lowestScore = currentScore;
                    fallbackSound = sound;
                }
            }
        }

        if (player != null) {
            double incomingDistSq = -1.0;
            // A null or non-attenuated incoming sound keeps -1, so any candidate at distance 0 or
            // more beats it.
            if (incoming != null && !incoming.m_7796_() && incoming.m_7438_() != SoundInstance.Attenuation.NONE) {
                incomingDistSq = player.m_20275_(incoming.m_7772_(), incoming.m_7780_(), incoming.m_7778_());
            }
            // Example: furthest 900 and incoming 400 evicts the furthest, while incoming 1000
            // returns null.
            return (furthestSound != null && maxDistSq > incomingDistSq) ? furthestSound : null;
        } else {
            // A null incoming sound scores MAX_VALUE, so any candidate wins.
            int incomingScore = incoming != null ? getPriorityScore(incoming.m_8070_()) : Integer.MAX_VALUE;
            return (fallbackSound != null && lowestScore < incomingScore) ? fallbackSound : null;
        }
    }

    /**
     * Lower scores are evicted first; null and PLAYERS share 5, and other sources get 10.
     */
    private int getPriorityScore(SoundSource source) {
        if (source == null) return 5;
        return switch (source) {
            case AMBIENT -> 0;
            case WEATHER -> 1;
            case NEUTRAL -> 2;
            case BLOCKS -> 3;
            case HOSTILE -> 4;
            case PLAYERS -> 5;
            default -> 10;
        };
    }
}
