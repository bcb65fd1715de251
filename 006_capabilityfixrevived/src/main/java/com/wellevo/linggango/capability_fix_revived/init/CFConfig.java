/*
 * Defines the common config with two settings, a cacheAll switch and a whitelist of capability
 * type names, and registers it with Forge under a mod-specific subfolder. The spec and the object
 * holding its values are built together once in a static block, so both fields are set before any
 * caller can read them. isValidForCaching in capability_fix_revived reads cacheAll on every call,
 * but reads the whitelist only when its shared set is null, which happens on the first lookup and
 * after each reload command.
 */
package com.wellevo.linggango.capability_fix_revived.init;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Holds the spec and its typed values as static fields; the constructor of capability_fix_revived
 * calls init so Forge knows about the spec and loads the file into these values.
 */
public class CFConfig {
    /**
     * The spec Forge uses to read, write and check the TOML file; it is only created here and
     * passed on in init.
     */
    public static final ForgeConfigSpec COMMON_SPEC;
    /**
     * Typed accessors that the rest of the mod reads through get(), which returns the value Forge
     * currently holds for each key, so edits picked up by Forge show through without rebuilding
     * anything here.
     */
    public static final Common COMMON;

    static {
        // configure runs the Common constructor against a fresh builder, then builds the spec from
        // the values that constructor defined and returns both as a pair, which ties each accessor
        // to this exact spec.
        Pair<Common, ForgeConfigSpec> serverPair = new ForgeConfigSpec.Builder().configure(Common::new);
        COMMON_SPEC = serverPair.getRight();
        COMMON = serverPair.getLeft();
    }

    /**
     * Each define call in the constructor adds one key to the file, in call order, and the comment
     * call attaches its text to the key defined right after it.
     */
    public static class Common {
        /**
         * Defaults to false; when true, isValidForCaching returns true for every capability
         * without looking at the whitelist, without creating cache entries and without counting
         * calls, so reports stay empty.
         */
        public final ForgeConfigSpec.BooleanValue cacheAll;
        /**
         * Entries are class names in slash form, with a dollar sign before nested types. Lookups
         * also try the capability name with dots and slashes swapped, so an entry written as a/b/C
         * matches a name a.b.C and the reverse.
         */
        public final ForgeConfigSpec.ConfigValue<List<String>> capabilityCachingWhitelist;

        Common(ForgeConfigSpec.Builder builder) {
            // The comment text is written above the cacheAll key in the generated file, which is
            // the only place a user editing the file sees this warning.
            cacheAll = builder.comment("Cache all entity capabilities. Could cause problems. Use it with caution").define("cacheAll", false);
            // The default list is written when the file has no value for this key; a file that
            // already has a value keeps it, so editing this list only affects new or reset files.
            // Duplicate entries cause no harm, because the list is copied into a HashSet before
            // any lookup. The report command prints names in the same slash form as these entries,
            // so its lines can be pasted into this list.
            capabilityCachingWhitelist = builder.define("capabilityCachingWhitelist", new ArrayList<>(List.of(
                    "top/theillusivec4/curios/api/type/capability/ICuriosItemHandler",
                    "com/bobmowzie/mowziesmobs/server/capability/PlayerCapability$IPlayerCapability",
                    "net/nikdo53/neobackports/io/attachment/DataAttachmentRegistry$TestDataAttachment",
                    "net/oddaccessories/network/OddaccessoriesModData$PlayerVariables",
                    "com/rinko1231/ccb/capability/OverloadData",
                    "fuzs/mutantmonsters/capability/SeismicWavesCapability",
                    "com/mega/endinglib/common/capability/EndingLibraryLivingCapability",
                    "com/Polarice3/Goety/common/capabilities/witchbarter/IWitchBarter",
                    "net/v_black_cat/goetydelight/visual/EntityVisualEffects",
                    "com/Polarice3/Goety/common/capabilities/soulenergy/ISoulEnergy",
                    "org/thecelestialworkshop/celestisynth/common/capabilities/CSEntityCapability",
                    "com/bobmowzie/mowziesmobs/server/capability/FrozenCapability$IFrozenCapability",
                    "com/bobmowzie/mowziesmobs/server/capability/AbilityCapability$IAbilityCapability",
                    "com/Polarice3/Goety/common/capabilities/lichdom/ILichdom",
                    "com/Polarice3/Goety/common/capabilities/misc/IMisc",
                    "com/curseforge/macabre/network/MacabreModVariables$PlayerVariables",
                    "dev/hexnowloading/dungeonnowloading/capability/forge/DNLArmPoseCapability",
                    "com/bobmowzie/mowziesmobs/server/capability/LivingCapability$ILivingCapability",
                    "dev/xkmc/l2hostility/content/capability/mob/MobTraitCap",
                    "com/xiaoyue/celestial_core/content/generic/EntityIntData",
                    "com/eeeab/eeeabsmobs/sever/capability/FrenzyCapability$IFrenzyCapability",
                    "com/github/L_Ender/cataclysm/capabilities/HookCapability$IHookCapability",
                    "com/eeeab/eeeabsmobs/sever/capability/ElectricityCapability$IElectricityCapabilityImpl",
                    "artifacts/component/SwimData",
                    "mekanism/api/radiation/capability/IRadiationEntity",
                    "org/confluence/mod/capability/ability/PlayerAbility",
                    "com/mega/revelationfix/common/capability/entity/GRPlayerCapability",
                    "com/brutalbosses/entity/capability/BossCapability",
                    "com/adamsmods/adamsarsplus/capability/ITSrankCap",
                    "com/cerbon/cerbons_api/capability/providers/Vec3HistoryProvider$Vec3History",
                    "net/goo/brutality/entity/capabilities/EntityCapabilities$EntityEffectCap",
                    "net/goo/brutality/entity/capabilities/EntityCapabilities$EntityShouldRotateCap",
                    "net/goo/brutality/entity/capabilities/EntityCapabilities$EntityStarCountCap",
                    "net/goo/brutality/entity/capabilities/EntityCapabilities$EntityStickyBombCap",
                    "net/goo/brutality/entity/capabilities/EntityCapabilities$PlayerManaCap",
                    "net/goo/brutality/entity/capabilities/EntityCapabilities$PlayerRageCap",
                    "net/goo/brutality/entity/capabilities/EntityCapabilities$PlayerComboCap",
                    "net/goo/brutality/entity/capabilities/EntityCapabilities$EntitySealTypeCap",
                    "net/goo/brutality/entity/capabilities/EntityCapabilities$RespawnCap",
                    "dev/xkmc/l2library/base/effects/ClientEffectCap",
                    "com/github/L_Ender/cataclysm/capabilities/ChargeCapability$IChargeCapability",
                    "com/github/L_Ender/cataclysm/capabilities/RenderRushCapability$IRenderRushCapability",
                    "com/eeeab/eeeabsmobs/sever/capability/StunCapability$IStunCapability",
                    "com/eeeab/eeeabsmobs/sever/capability/AbilityCapability$IAbilityCapability",
                    "com/mega/endinglib/common/capability/EndingLibraryPlayerCapability",
                    "com/aizistral/enigmaticlegacy/api/capabilities/IPlaytimeCounter",
                    "auviotre/enigmatic/delicacy/contents/objects/abyss/IAbyssData",
                    "auviotre/enigmatic/addon/contents/objects/etheriumSheild/IEtheriumShieldData",
                    "auviotre/enigmatic/addon/contents/objects/bookbag/IAntiqueBagHandler",
                    "quek/undergarden/capability/IUndergardenPortal",
                    "dev/xkmc/l2hostility/content/capability/player/PlayerDifficulty",
                    "com/mega/endinglib/common/capability/EndingLibraryEntityCapability",
                    "dev/xkmc/l2screentracker/screen/base/ScreenTracker",
                    "com/xiaoyue/celestial_core/content/generic/PlayerFlagData",
                    "dev/xkmc/l2backpack/content/remote/player/EnderSyncCap",
                    "net/unusual/blockfactorysbosses/network/BlockFactorysBossesModVariables$PlayerVariables",
                    "dev/xkmc/l2library/capability/conditionals/ConditionalData",
                    "dev/xkmc/l2complements/content/enchantment/special/SoulBoundPlayerData",
                    "com/hollingsworth/arsnouveau/api/mana/IManaCap",
                    "com/wellevo/my_favorite_item/lock/LockedSlots",
                    "net/llenzzz/covenant_of_the_seven/api/capabilities/VirtueRingTime",
                    "net/llenzzz/covenant_of_the_seven/api/capabilities/SeraphicHeartCount",
                    "net/llenzzz/covenant_of_the_seven/api/capabilities/AmbrosialArborConsumption",
                    "net/llenzzz/covenant_of_the_seven/api/capabilities/MedallionStatus",
                    "net/llenzzz/covenant_of_the_seven/api/capabilities/LastDamageTypeTaken",
                    "net/llenzzz/covenant_of_the_seven/api/capabilities/Inversion",
                    "net/llenzzz/covenant_of_the_seven/api/capabilities/Consecration",
                    "com/simibubi/create/content/contraptions/minecart/capability/MinecartController",
                    "blusunrize/immersiveengineering/api/shader/CapabilityShader$ShaderWrapper",
                    "blusunrize/immersiveengineering/common/entities/CapabilitySkyhookData$SkyhookUserData",
                    "com/github/elenterius/biomancy/init/ModCapabilities$FlagCapImpl",
                    "dev/hexnowloading/dungeonnowloading/capability/forge/FairkeeperChestPositionsCapability",
                    "com/illusivesoulworks/polymorph/api/common/capability/IPlayerRecipeData",
                    "com/rinko1231/peyroscythe/network/data/PeyroMagicData",
                    "com/otectus/arsnspells/data/AffinityData",
                    "com/otectus/arsnspells/data/ProgressionData",
                    "com/otectus/arsnspells/data/CooldownData",
                    "net/mcreator/weapon/network/WeaponModVariables$PlayerVariables",
                    "net/mcreator/armageddonmod/network/ArmageddonModModVariables$PlayerVariables",
                    "net/mcreator/borninchaosv/network/BornInChaosV1ModVariables$PlayerVariables",
                    "com/illusivesoulworks/comforts/common/capability/ISleepData",
                    "com/hollingsworth/arsnouveau/common/capability/IPlayerCap",
                    "com/github/L_Ender/cataclysm/capabilities/ParryCapability$IParryCapability",
                    "com/github/L_Ender/cataclysm/capabilities/TidalTentacleCapability$ITentacleCapability",
                    "net/v_black_cat/goetydelight/buff/ActiveBuffs",
                    "com/mega/endinglib/common/capability/display/TextDisplayCapability",
                    "com/cazsius/solcarrot/api/FoodCapability",
                    "it/hurts/sskirillss/relics/capability/entries/IRelicsCapability",
                    "com/wellevo/linggango/linggango_tweaks/macabre/MacabreVault$IPitVault",
                    "stepsword/mahoutsukai/capability/mahou/IMahou",
                    "stepsword/mahoutsukai/capability/settingsmahou/ISettingsMahou",
                    "stepsword/mahoutsukai/capability/livingmahou/ILivingMahou",
                    "com/wdiscute/starcatcher/registry/SCDataAttachments$FishingGuideAttachmentCap",
                    "com/wdiscute/starcatcher/registry/SCDataAttachments$TackleSkinAttachmentCap",
                    "com/wdiscute/starcatcher/registry/SCDataAttachments$FishingBobAttachmentCap",
                    "com/wdiscute/starcatcher/registry/SCDataAttachments$MessagesCaughtAttachmentCap",
                    "com/wdiscute/starcatcher/registry/SCDataAttachments$ModifiersAttachmentCap",
                    "com/wdiscute/starcatcher/registry/SCDataAttachments$TrackedFishAttachmentCap"
            )));
        }
    }

    /**
     * Called once from the mod constructor; it has no guard against a second call, so calling it
     * again would register the same spec again.
     */
    public static void init() {
        // ModConfig.Type.COMMON.extension() gives common, so the path becomes
        // capability_fix_revived/capability_fix_revived-common.toml, the file name the report
        // instructions point users to.
        String path = capability_fix_revived.MODID + "/" + capability_fix_revived.MODID + "-" + ModConfig.Type.COMMON.extension() + ".toml";
        // Passing an explicit path puts the file in its own subfolder of the config directory,
        // next to the reports folder that writeReport creates.
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, COMMON_SPEC, path);
    }
}
