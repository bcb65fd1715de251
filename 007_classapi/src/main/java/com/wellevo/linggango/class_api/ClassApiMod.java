package com.wellevo.linggango.class_api;

import net.minecraftforge.fml.common.Mod;

/** Mod entry point for the API. */
@Mod(ClassApi.MOD_ID)
public final class ClassApiMod {
}
