// Stand-in for Minecraft's Screenshot: only the members this project calls.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import java.io.File;
import java.util.function.Consumer;
import net.minecraft.network.chat.Component;

public class Screenshot {
    public static void grab(File file, String string, RenderTarget renderTarget, Consumer<Component> consumer) {
    }
}
