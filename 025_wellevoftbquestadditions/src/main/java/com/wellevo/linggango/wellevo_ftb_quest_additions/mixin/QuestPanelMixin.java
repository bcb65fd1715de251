package com.wellevo.linggango.wellevo_ftb_quest_additions.mixin;

import com.wellevo.linggango.wellevo_ftb_quest_additions.client.MapAnimations;
import com.wellevo.linggango.wellevo_ftb_quest_additions.config.Config;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import dev.ftb.mods.ftblibrary.ui.Panel;
import dev.ftb.mods.ftblibrary.ui.Theme;
import dev.ftb.mods.ftblibrary.ui.Widget;
import dev.ftb.mods.ftbquests.client.ClientQuestFile;
import dev.ftb.mods.ftbquests.client.gui.quests.QuestButton;
import dev.ftb.mods.ftbquests.client.gui.quests.QuestPanel;
import dev.ftb.mods.ftbquests.client.gui.quests.QuestScreen;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.TeamData;

import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Quest map panel animations and dependency line rendering.
 *  - scrollTo is turned into an eased pan driven by MapAnimations; the pan's
 *    own per-frame scrollTo calls are flagged so they are not re-intercepted.
 *  - With smooth drag, the scroll position chases the drag target each frame.
 *  - renderConnection can hide completed links, cull offscreen ones, and draw
 *    links as a cubic bezier strip of 20 segments with an optional mid-line arrow.
 */
@Mixin(value = QuestPanel.class, remap = false)
public abstract class QuestPanelMixin {

    /**
     * The panel's own quest map screen. Its private fields are read through QuestScreenAccessor.
     */
    @Shadow @Final private QuestScreen questScreen;

    @Shadow public abstract void scrollTo(double x, double y);

    @Shadow private double questMinX;
    @Shadow private double questMinY;
    @Shadow private double questMaxX;
    @Shadow private double questMaxY;

    @Shadow public abstract void updateMinMax();

    // -- smooth pan ----------------------------------------------------------

    @Unique private static boolean wellevo$reentrantScroll = false;
    /**
     * Both flags are static, so they are shared by every panel instance. reentrantScroll marks the
     * pan's own per-frame scrollTo calls. inPreservedPos covers the whole body of
     * withPreservedPos.
     */
    @Unique private static boolean wellevo$inPreservedPos = false;

    @Inject(method = "withPreservedPos", at = @At("HEAD"))
    private void wellevo$preservedPosStart(Consumer<QuestPanel> action, CallbackInfo ci) {
        wellevo$inPreservedPos = true;
    }

    @Inject(method = "withPreservedPos", at = @At("RETURN"))
    private void wellevo$preservedPosEnd(Consumer<QuestPanel> action, CallbackInfo ci) {
        // Cleared only when withPreservedPos returns normally.
        wellevo$inPreservedPos = false;
    }

    @Inject(method = "scrollTo", at = @At("HEAD"), cancellable = true)
    private void wellevo$smoothScrollTo(double x, double y, CallbackInfo ci) {
        // Our own pan calls and the zoom re-anchor (inside withPreservedPos)
        // must move instantly, otherwise their ramps fight each other.
        if (wellevo$reentrantScroll || wellevo$inPreservedPos
                || !Config.SMOOTH_PAN.get()
                || MapAnimations.isZoomAnimating() || !MapAnimations.screenOpenSettled()) {
            return;
        }
        Panel self = (Panel) (Object) this;
        double sw = ((QuestScreenAccessor) questScreen).wellevo$getScrollWidth();
        double sh = ((QuestScreenAccessor) questScreen).wellevo$getScrollHeight();
        if (sw <= 0D || sh <= 0D) {
            return; // no canvas size yet: let the original method run
        }
        // The quest bounds read below must be current for the pixel-to-quest conversion.
        updateMinMax();
        double dx = questMaxX - questMinX;
        double dy = questMaxY - questMinY;
        // Converts the view centre from scroll pixels to quest coordinates. Example: scrollX 100,
        // width 200, span 20, scroll width 400, min -5 gives (200 * 20 / 400) - 5 = 5.
        double curX = (self.getScrollX() + self.width / 2D) * dx / sw + questMinX;
        double curY = (self.getScrollY() + self.height / 2D) * dy / sh + questMinY;
        // Already at the target: nothing to animate.
        if (Math.abs(curX - x) < 0.01D && Math.abs(curY - y) < 0.01D) {
            return;
        }
        // The pan starts from the centre actually on screen. Cancelling keeps the original method
        // from jumping straight to the target.
        MapAnimations.startPan(curX, curY, x, y);
        ci.cancel();
    }

    // -- per-frame animation + smooth drag -----------------------------------

    @Unique private long wellevo$dragLastMs = 0L;

    @Inject(method = "draw", at = @At("HEAD"))
    private void wellevo$animationTick(GuiGraphics graphics, Theme theme, int x, int y, int w, int h,
                                           CallbackInfo ci) {
        long now = System.currentTimeMillis();
        // dt is in seconds. It is 0 on the first frame and capped at 0.1, so a long gap between
        // frames cannot make the drag snap. A 250 ms gap counts as 0.1.
        float dt = wellevo$dragLastMs == 0L ? 0F : Math.min((now - wellevo$dragLastMs) / 1000F, 0.1F);
        wellevo$dragLastMs = now;

        // Chase the drag target so the grab follows the mouse with inertia
        // (ease factor scales with the elapsed frame time).
        if (MapAnimations.dragActive && Config.SMOOTH_DRAG.get()
                && !MapAnimations.isZoomAnimating() && !MapAnimations.isPanActive()) {
            Panel self = (Panel) (Object) this;
            // k is the fraction of the remaining gap covered this frame, capped at 1 so it never
            // overshoots. At about 60 fps with speed 1, k is about 0.2.
            double k = Math.min(1D, dt * 12D * MapAnimations.speed());
            double cx = self.getScrollX();
            double cy = self.getScrollY();
            self.setScrollX(cx + (MapAnimations.dragTargetX - cx) * k);
            self.setScrollY(cy + (MapAnimations.dragTargetY - cy) * k);
            // The drag ends only when both axes are within half a pixel and no mouse button is
            // holding the map.
            if (Math.abs(MapAnimations.dragTargetX - self.getScrollX()) < 0.5D
                    && Math.abs(MapAnimations.dragTargetY - self.getScrollY()) < 0.5D
                    && ((QuestScreenAccessor) questScreen).wellevo$getGrabbed() == null) {
                MapAnimations.dragActive = false;
            }
        }

        // Zoom takes precedence: while it runs, a pan is neither advanced nor cancelled.
        if (MapAnimations.isZoomAnimating()) {
            // Re-lay out at the animated size while keeping the view position.
            ((QuestPanel) (Object) this).withPreservedPos(QuestPanel::resetScroll);
        } else if (MapAnimations.isPanActive()) {
            if (((QuestScreenAccessor) questScreen).wellevo$getGrabbed() != null) {
                // User grabbed the map — hand control over immediately.
                MapAnimations.cancelPan();
            } else {
                double[] p = MapAnimations.panPos();
                // The flag lets this call pass the HEAD hook unchanged. The finally clears it even
                // if scrollTo throws, because a stuck flag would stop every later scrollTo from
                // animating.
                wellevo$reentrantScroll = true;
                try {
                    scrollTo(p[0], p[1]);
                } finally {
                    wellevo$reentrantScroll = false;
                }
            }
        }
    }

    // -- dependency lines ----------------------------------------------------

    @Inject(method = "renderConnection", at = @At("HEAD"), cancellable = true)
    private void wellevo$curvedConnection(Widget widget, QuestButton button, PoseStack poseStack,
                                              BufferBuilder buffer, float halfWidth,
                                              int r, int g, int b, int alphaStart, int alphaEnd,
                                              float uOffset, Tesselator tesselator, CallbackInfo ci) {
        // Centres of both ends: widget is the dependent quest, button the dependency.
        double sx = widget.getX() + widget.width / 2D;
        double sy = widget.getY() + widget.height / 2D;
        double ex = button.getX() + button.width / 2D;
        double ey = button.getY() + button.height / 2D;

        // Hide lines whose both quests are completed, unless either end is
        // hovered or is the currently viewed quest.
        if (Config.HIDE_COMPLETED_DEPENDENCY_LINES.get() && (Object) widget instanceof QuestButton
                && !widget.isMouseOver() && !button.isMouseOver()) {
            ClientQuestFile file = ClientQuestFile.INSTANCE;
            TeamData teamData = file == null ? null : file.selfTeamData;
            if (teamData != null) {
                Quest dependency = ((QuestButtonAccessor) button).wellevo$getQuest();
                Quest dependent = ((QuestButtonAccessor) widget).wellevo$getQuest();
                Quest viewed = questScreen.getViewedQuest();
                if (dependency != viewed && dependent != viewed
                        && teamData.isCompleted(dependency) && teamData.isCompleted(dependent)) {
                    ci.cancel();
                    return;
                }
            }
        }

        // Cheap AABB cull: skip when the whole segment sits outside the panel.
        if (Config.CULL_OFFSCREEN_DEPENDENCY_LINES.get()) {
            Panel self = (Panel) (Object) this;
            // Pads the box by the line's reach past its endpoints: halfWidth 2 gives 12 px. The
            // bezier's control points stay inside the endpoints' box, so this cull also holds for
            // curved lines.
            double margin = halfWidth * 3D + 6D;
            if (Math.max(sx, ex) + margin < self.getX() || Math.min(sx, ex) - margin > self.getX() + self.width
                    || Math.max(sy, ey) + margin < self.getY() || Math.min(sy, ey) - margin > self.getY() + self.height) {
                ci.cancel();
                return;
            }
        }

        if (!Config.CURVED_DEPENDENCY_LINES.get()) {
            return; // original straight-line path (segment culling already applied above)
        }

        // Cancelled only here, after the straight-line case has already returned.
        ci.cancel();

        // Cubic bezier with horizontal tangents for near-horizontal links,
        // vertical ones for steeper links.
        double dx = ex - sx;
        double dy = ey - sy;
        double c1x, c1y, c2x, c2y;
        // Control points sit halfway along the dominant axis. From (0,0) to (100,20) they are
        // (50,0) and (50,20).
        if (Math.abs(dx) >= Math.abs(dy)) {
            c1x = sx + dx * 0.5D;
            c1y = sy;
            c2x = ex - dx * 0.5D;
            c2y = ey;
        } else {
            c1x = sx;
            c1y = sy + dy * 0.5D;
            c2x = ex;
            c2y = ey - dy * 0.5D;
        }

        int segments = 20;
        double[] px = new double[segments + 1];
        double[] py = new double[segments + 1];
        for (int i = 0; i <= segments; i++) {
            double t = i / (double) segments;
            double u = 1D - t;
            // Cubic Bernstein form: t=0 gives the start exactly, t=1 the end.
            px[i] = u * u * u * sx + 3D * u * u * t * c1x + 3D * u * t * t * c2x + t * t * t * ex;
            py[i] = u * u * u * sy + 3D * u * u * t * c1y + 3D * u * t * t * c2y + t * t * t * ey;
        }

        // Cumulative arc length drives the texture u coordinate so the
        // pattern spacing stays constant along the whole curve.
        double[] cum = new double[segments + 1];
        for (int i = 1; i <= segments; i++) {
            double ddx = px[i] - px[i - 1];
            double ddy = py[i] - py[i - 1];
            cum[i] = cum[i - 1] + Math.sqrt(ddx * ddx + ddy * ddy);
        }
        double totalLen = cum[segments];
        // Coincident endpoints draw nothing. This also keeps the t0/t1 division below from
        // dividing by zero.
        if (totalLen < 0.01D) {
            return;
        }

        // Central-difference tangents -> unit normals: the strip follows the curve.
        float[] nx = new float[segments + 1];
        float[] ny = new float[segments + 1];
        for (int i = 0; i <= segments; i++) {
            // The first and last points use one-sided differences.
            int i0 = Math.max(0, i - 1);
            int i1 = Math.min(segments, i + 1);
            double tx = px[i1] - px[i0];
            double ty = py[i1] - py[i0];
            double len = Math.sqrt(tx * tx + ty * ty);
            // A zero tangent yields a zero normal, which pinches the strip to a point instead of
            // producing NaN.
            if (len < 0.0001D) {
                len = 1.0E-4D;
            }
            nx[i] = (float) (-ty / len);
            ny[i] = (float) (tx / len);
        }

        Matrix4f m = poseStack.m_85850_().m_252922_();
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85818_);

        for (int i = 0; i < segments; i++) {
            // u counts the remaining length from the far end, one texture unit per 2 * halfWidth.
            // With halfWidth 2 and 40 px left, u = uOffset + 10.
            float u0 = uOffset + (float) ((totalLen - cum[i]) / halfWidth / 2D);
            float u1 = uOffset + (float) ((totalLen - cum[i + 1]) / halfWidth / 2D);
            float t0 = (float) (cum[i] / totalLen);
            float t1 = (float) (cum[i + 1] / totalLen);

            // Darken toward the end of the line and blend alpha between both ends.
            int r0 = (int) (r * (1F - t0 * 0.25F)), g0 = (int) (g * (1F - t0 * 0.25F)), b0 = (int) (b * (1F - t0 * 0.25F));
            // t is the fraction of arc length, so shading follows distance along the curve. A
            // channel of 200 ends at 150.
            int r1 = (int) (r * (1F - t1 * 0.25F)), g1 = (int) (g * (1F - t1 * 0.25F)), b1 = (int) (b * (1F - t1 * 0.25F));
            int al0 = (int) (alphaStart + (alphaEnd - alphaStart) * t0);
            int al1 = (int) (alphaStart + (alphaEnd - alphaStart) * t1);

            float x0 = (float) px[i], y0 = (float) py[i];
            float x1 = (float) px[i + 1], y1 = (float) py[i + 1];
            // Each quad spans segment i to i+1. v is 0 on the minus-normal side and 1 on the plus
            // side, so the texture does not twist.
            buffer.m_252986_(m, x0 - nx[i] * halfWidth, y0 - ny[i] * halfWidth, 0.0F).m_6122_(r0, g0, b0, al0).m_7421_(u0, 0.0F).m_5752_();
            buffer.m_252986_(m, x0 + nx[i] * halfWidth, y0 + ny[i] * halfWidth, 0.0F).m_6122_(r0, g0, b0, al0).m_7421_(u0, 1.0F).m_5752_();
            buffer.m_252986_(m, x1 + nx[i + 1] * halfWidth, y1 + ny[i + 1] * halfWidth, 0.0F).m_6122_(r1, g1, b1, al1).m_7421_(u1, 1.0F).m_5752_();
            buffer.m_252986_(m, x1 - nx[i + 1] * halfWidth, y1 - ny[i + 1] * halfWidth, 0.0F).m_6122_(r1, g1, b1, al1).m_7421_(u1, 0.0F).m_5752_();
        }
        tesselator.m_85914_();

        // Arrow at the line midpoint, pointing back toward the dependent quest.
        if (Config.DEPENDENCY_ARROWS.get() && totalLen > halfWidth * 6F) {
            // The arrow uses the more opaque of the two end alphas.
            wellevo$drawArrow(m, buffer, tesselator, px, py, segments, halfWidth, r, g, b, Math.max(alphaStart, alphaEnd));
        }
    }

    @Unique
    private void wellevo$drawArrow(Matrix4f m, BufferBuilder buffer, Tesselator tesselator,
                                       double[] px, double[] py, int segments, float halfWidth,
                                       int r, int g, int b, int alpha) {
        // Reads the points at mid-1 and mid+1, so segments must be at least 2. With 20 segments,
        // mid is 10.
        int mid = segments / 2;
        float mx = (float) px[mid], my = (float) py[mid];
        double tx = px[mid + 1] - px[mid - 1];
        double ty = py[mid + 1] - py[mid - 1];
        double len = Math.sqrt(tx * tx + ty * ty);
        if (len < 0.0001D) {
            return;
        }
        // Direction against the curve's parameter direction.
        float dxu = (float) (-tx / len), dyu = (float) (-ty / len);
        float nxu = -dyu, nyu = dxu;

        float aLen = halfWidth * 1.7F;   // arrow length
        float aHalf = halfWidth * 1.25F; // arrow half-width
        // Tip sits ahead of the midpoint, the back edge slightly behind it.
        float tipX = mx + dxu * aLen;
        float tipY = my + dyu * aLen;
        // With halfWidth 2, the tip is 3.4 ahead of the midpoint, the back 1.87 behind, and the
        // base half-width 2.5.
        float backX = mx - dxu * aLen * 0.55F;
        float backY = my - dyu * aLen * 0.55F;

        // The shader and face culling are changed only for this triangle. Both are set again after
        // the draw, so later rendering sees the shader set at the end.
        RenderSystem.setShader(GameRenderer::m_172811_);
        RenderSystem.disableCull();
        buffer.m_166779_(VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.f_85815_);
        buffer.m_252986_(m, tipX, tipY, 0.0F).m_6122_(r, g, b, alpha).m_5752_();
        buffer.m_252986_(m, backX + nxu * aHalf, backY + nyu * aHalf, 0.0F).m_6122_(r, g, b, alpha).m_5752_();
        buffer.m_252986_(m, backX - nxu * aHalf, backY - nyu * aHalf, 0.0F).m_6122_(r, g, b, alpha).m_5752_();
        tesselator.m_85914_();
        RenderSystem.enableCull();
        RenderSystem.setShader(GameRenderer::m_172814_);
    }
}
