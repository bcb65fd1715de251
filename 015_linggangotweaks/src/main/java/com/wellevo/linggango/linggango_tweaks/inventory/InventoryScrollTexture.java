/*
 * Supplies the image behind ID: the loader returns the override resource when the manager reports
 * it present, and otherwise reads two vanilla GUI images and hands them to derive. derive checks
 * their sizes, builds a fresh image from fixed regions of both, and stretches a slot and the
 * cropped scroller into it through slice and bounds. Any IOException from reading or checking
 * becomes the failure form of TextureImage instead of propagating.
 */
package com.wellevo.linggango.linggango_tweaks.inventory;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.io.InputStream;

import net.minecraft.client.renderer.texture.SimpleTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * Synthesizes the inventory-menu scroll tab when the pack omits
 * {@code assets/linggango_tweaks/textures/gui/inventory_scroll.png}. The texture is assembled
 * from the vanilla player-inventory frame and the creative-inventory scroller sprite. When the
 * optional override exists, it is returned untouched.
 */
final class InventoryScrollTexture extends SimpleTexture {
    static final ResourceLocation ID = new ResourceLocation("linggango_tweaks", "inventory_scroll");

    private static final ResourceLocation OVERRIDE = new ResourceLocation(
            "linggango_tweaks", "textures/gui/inventory_scroll.png");

    private static final ResourceLocation FRAME =
            new ResourceLocation("textures/gui/container/inventory.png");

    private static final ResourceLocation SCROLLER =
            new ResourceLocation("textures/gui/container/creative_inventory/tabs.png");

    InventoryScrollTexture() {
        super(ID);
    }

    @Override
    protected TextureImage m_6335_(ResourceManager manager) {
        if (manager.m_213713_(OVERRIDE).isPresent()) {
            return TextureImage.m_118155_(manager, OVERRIDE);
        }

        // Try-with-resources closes both source images once derive returns or throws. If the
        // second read fails, the first image is still closed. The derived image itself is not
        // closed, because it passes into the TextureImage.
        try (NativeImage frame = read(manager, FRAME); NativeImage scroller = read(manager, SCROLLER)) {
            return new TextureImage(null, derive(frame, scroller));
        } catch (IOException e) {
            return new TextureImage(e);
        }
    }

    static NativeImage derive(NativeImage frame, NativeImage scroller) throws IOException {
        // The limits equal the largest fixed coordinates used below: frame needs 170 + 6 = 176 and
        // 160 + 6 = 166, and scroller needs 232 + 12 = 244 and 0 + 15 = 15.
        if (frame.m_84982_() < 176 || frame.m_85084_() < 166 || scroller.m_84982_() < 244 || scroller.m_85084_() < 15) {
            throw new IOException("gui textures are too small to derive the inventory scroll tab");
        }

        NativeImage out = new NativeImage(32, 64, true);
        out.m_84997_(0, 6, 8, 46, frame.m_84985_(170, 100));

        frame.m_260930_(out, 100, 0, 0, 0, 8, 6, false, false);
        frame.m_260930_(out, 170, 0, 8, 0, 6, 6, false, false);
        frame.m_260930_(out, 170, 87, 8, 6, 6, 46, false, false);
        frame.m_260930_(out, 170, 160, 8, 52, 6, 6, false, false);
        frame.m_260930_(out, 100, 160, 0, 52, 8, 6, false, false);

        // An 18x18 slot with 4-pixel corners becomes 8x50; since 8 = 2 * 4, no middle columns
        // remain, so only the slot's left and right edges are used.
        slice(frame, 7, 83, 18, 18, out, 2, 4, 8, 50, 4);
        int[] box = bounds(scroller, 232, 0, 12, 15);
        // If the scroller cell has no visible pixel, bounds returns the whole 12x15 cell, so slice
        // still gets a valid source box.
        slice(scroller, box[0], box[1], box[2], box[3], out, 16, 0, 6, 12, 2);
        return out;
    }

    private static NativeImage read(ResourceManager manager, ResourceLocation location) throws IOException {
        try (InputStream in = manager.m_215595_(location)) {
            return NativeImage.m_85058_(in);
        }
    }

    private static void slice(NativeImage src, int sx, int sy, int sw, int sh,
            NativeImage dst, int dx, int dy, int dw, int dh, int corner) {
        for (int y = 0; y < dh; y++) {
            // Corner rows map one to one from each end, and middle rows scale by integer division.
            // For the 50-high slot, rows 0–3 read 83–86, 46–49 read 97–100, and row 45 reads 87 +
            // 41*10/42 = 96.
            int ys = y < corner ? sy + y : y >= dh - corner
                    ? sy + sh - (dh - y)
                    : sy + corner + (y - corner) * (sh - 2 * corner) / (dh - 2 * corner);
            for (int x = 0; x < dw; x++) {
                int xs = x < corner ? sx + x : x >= dw - corner
                        ? sx + sw - (dw - x)
                        : sx + corner + (x - corner) * (sw - 2 * corner) / (dw - 2 * corner);
                dst.m_84988_(dx + x, dy + y, src.m_84985_(xs, ys));
            }
        }
    }

    private static int[] bounds(NativeImage src, int sx, int sy, int sw, int sh) {
        int x0 = sx + sw, y0 = sy + sh, x1 = sx, y1 = sy;
        for (int y = sy; y < sy + sh; y++) {
            for (int x = sx; x < sx + sw; x++) {
                if ((src.m_84985_(x, y) >>> 24) != 0) {
                    x0 = Math.min(x0, x);
                    y0 = Math.min(y0, y);
                    x1 = Math.max(x1, x);
                    y1 = Math.max(y1, y);
                }
            }
        }
        // x0 starting past the region and x1 at its start makes x0 > x1 mean no pixel had a
        // nonzero top byte. A single hit at (235,2) yields {235, 2, 1, 1}.
        return x0 > x1 ? new int[] {sx, sy, sw, sh} : new int[] {x0, y0, x1 - x0 + 1, y1 - y0 + 1};
    }
}
