/*
 * Decorates each quest node drawn on the chapter map. The head hook pushes a pose and, when hover
 * growth is on, lifts and scales the node about its centre. The return hooks then add a pulsing
 * outline if the chapter panel's search text appears in the quest title, and a ready glow or
 * progress ring from the player's team data. The status hook pops that pose. Effects pulse from
 * the system clock rather than stored timers.
 */
package com.wellevo.linggango.wellevo_ftb_quest_additions.mixin;

import com.wellevo.linggango.wellevo_ftb_quest_additions.client.MapAnimations;
import com.wellevo.linggango.wellevo_ftb_quest_additions.config.Config;
import com.wellevo.linggango.wellevo_ftb_quest_additions.util.ChapterPanelMixinAccess;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import dev.ftb.mods.ftblibrary.icon.Color4I;
import dev.ftb.mods.ftblibrary.ui.GuiHelper;
import dev.ftb.mods.ftblibrary.ui.Theme;
import dev.ftb.mods.ftblibrary.ui.Widget;
import dev.ftb.mods.ftbquests.client.ClientQuestFile;
import dev.ftb.mods.ftbquests.client.gui.quests.ChapterPanel;
import dev.ftb.mods.ftbquests.client.gui.quests.QuestButton;
import dev.ftb.mods.ftbquests.client.gui.quests.QuestScreen;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.QuestShape;
import dev.ftb.mods.ftbquests.quest.TeamData;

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

@Mixin(value = QuestButton.class, remap = false)
public abstract class QuestButtonMixin {
    /**
     * Used only to reach the chapter panel and the loaded quest file through the screen accessor.
     */
    @Shadow
    @Final
    protected QuestScreen questScreen;

    /**
     * Supplies the id, title and shape, and is the key for every team-data status check below.
     */
    @Shadow
    @Final
    Quest quest;

    /**
     * The pose push happens on every draw, even with the animation off, because the status hook
     * pops unconditionally; removing either side unbalances the stack.
     */
    @Inject(method = "draw", at = @At("HEAD"))
    private void wellevo$preDraw(GuiGraphics graphics, Theme theme, int x, int y, int w, int h, CallbackInfo ci) {
        PoseStack pose = graphics.m_280168_();
        pose.m_85836_();
        if (Config.HOVER_GROW_ANIMATION.get()) {
            Widget self = (Widget) (Object) this;
            // The eased progress p runs from 0 to 1; at p = 1 the node grows to 1.12 times its
            // size and is lifted 50 units toward the viewer.
            float p = MapAnimations.easeOutCubic(MapAnimations.hoverProgress(quest.id, self.isMouseOver()));
            if (p > 0F) {
                float scale = 1F + 0.12F * p;
                // Moving to the centre, scaling, then moving back keeps the growth centred instead
                // of anchored at the top-left corner; halving as a float keeps odd widths exact.
                float cx = x + w / 2F;
                float cy = y + h / 2F;

                pose.m_252880_(cx, cy, p * 50F); // 50 z-units above, scaled with grow-in
                pose.m_85841_(scale, scale, 1F);
                pose.m_252880_(-cx, -cy, 0F);
            }
        }
    }

    @Inject(method = "draw", at = @At("RETURN"))
    private void onDraw(GuiGraphics graphics, Theme theme, int x, int y, int w, int h, CallbackInfo ci) {
        // Without a chapter panel or a non-empty query, nothing is drawn; matching is
        // case-insensitive on the plain title text.
        ChapterPanel chapterPanel = ((QuestScreenAccessor) questScreen).wellevo$getChapterPanel();
        if (chapterPanel != null) {
            String query = ((ChapterPanelMixinAccess) chapterPanel).wellevo$getSearchQuery();
            if (query != null && !query.isEmpty()) {
                String title = quest.getTitle().getString().toLowerCase();
                if (title.contains(query.toLowerCase())) {
                    long time = System.currentTimeMillis();
                    // Alpha swings between 0.1 and 0.7, one cycle about every 1.26 seconds (2π ×
                    // 200 ms).
                    float alpha = 0.4f + 0.3f * (float) Math.sin(time / 200.0);
                    GuiHelper.setupDrawing();
                    Color4I baseSpotColor = Color4I.fromString(Config.SEARCH_SPOT_COLOR.get());
                    // An empty or unparsable configured colour falls back to a fixed default.
                    if (baseSpotColor.isEmpty()) {
                        baseSpotColor = Color4I.rgb(0x38BDF8);
                    }
                    float baseAlpha = baseSpotColor.alphaf();
                    // The pulse scales the colour's own alpha; with an opaque base and alpha 0.7
                    // this gives 178.
                    int targetAlpha = (int) (alpha * baseAlpha * 255.0f);
                    Color4I highlightColor = baseSpotColor.withAlpha(targetAlpha);
                    // Multi-layered spotlight effect
                    GuiHelper.drawHollowRect(graphics, x - 2, y - 2, w + 4, h + 4, highlightColor, false);
                    // The outer ring is fainter: at 178 it becomes 178 × 120 / 255 = 83.
                    GuiHelper.drawHollowRect(graphics, x - 3, y - 3, w + 6, h + 6, highlightColor.withAlpha(targetAlpha * 120 / 255), false);
                }
            }
        }
    }

    @Inject(method = "draw", at = @At("RETURN"))
    private void wellevo$postDraw(GuiGraphics graphics, Theme theme, int x, int y, int w, int h, CallbackInfo ci) {
        ClientQuestFile file = ((QuestScreenAccessor) questScreen).wellevo$getFile();
        // A missing quest file leaves teamData null, which skips both status effects but not the
        // pose pop.
        TeamData teamData = file == null ? null : file.selfTeamData;

        if (teamData != null) {
            boolean completed = teamData.isCompleted(quest);
            boolean started = teamData.isStarted(quest);
            boolean canStart = teamData.canStartTasks(quest);

            // Ready-to-start: startable, not yet started or completed, and
            // with all dependencies complete.
            if (Config.ENABLE_READY_GLOW.get() && !completed && !started && canStart
                    && teamData.areDependenciesComplete(quest)) {
                wellevo$drawReadyGlow(graphics, x, y, w, h);
            }

            // Radial progress ring for started, unfinished quests
            if (Config.ENABLE_PROGRESS_RING.get() && started && !completed) {
                // Relative progress is a percentage; 0 and 100 draw no ring.
                int pct = teamData.getRelativeProgress(quest);
                if (pct > 0 && pct < 100) {
                    wellevo$drawProgressRing(graphics, x, y, w, h, pct);
                }
            }
        }

        // Pops the pose pushed in preDraw
        graphics.m_280168_().m_85849_();
    }

    // Pulsing outline and tinted fill, using the shape's own outline geometry so
    // it follows diamond/hexagon/etc. silhouettes instead of drawing a
    // plain square around every node.
    @Unique
    private void wellevo$drawReadyGlow(GuiGraphics graphics, int x, int y, int w, int h) {
        // If the shape is not drawn, no glow is drawn, so hidden-shape nodes stay bare.
        QuestShape shape = QuestShape.get(quest.getShape());
        if (!shape.shouldDraw()) {
            return;
        }
        Color4I glow = Color4I.fromString(Config.READY_GLOW_COLOR.get());
        if (glow.isEmpty()) {
            glow = Color4I.rgb(0xFFD966);
        }

        // Pulse runs 0 to 1, so outline alpha ranges 70 to 180 and fill alpha 10 to 35, about
        // every 1.26 seconds.
        float pulse = (float) (0.5D + 0.5D * Math.sin(System.currentTimeMillis() * 0.005D));
        GuiHelper.setupDrawing();

        PoseStack pose = graphics.m_280168_();
        pose.m_85836_();
        // One unit of lift keeps the glow over the node's own shape layers.
        pose.m_252880_(0F, 0F, 1F);
        shape.getOutline().withColor(glow.withAlpha((int) (70F + 110F * pulse))).draw(graphics, x, y, w, h);
        shape.getBackground().withColor(glow.withAlpha((int) (10F + 25F * pulse))).draw(graphics, x, y, w, h);
        pose.m_85849_();
    }

    @Unique
    private void wellevo$drawProgressRing(GuiGraphics graphics, int x, int y, int w, int h, int pct) {
        // Ring sits in the bottom-left corner, sized to 3/8 of the button width.
        float bs = (w * 3F) / 8F;
        // For w = 24 and h = 24: bs = 9, centre at (x + 5, y + 19), outer radius 4, band max(1.2,
        // 1.8) = 1.8, inner radius 2.2.
        float cx = x + bs / 2F + 0.5F;
        float cy = y + h - bs / 2F - 0.5F;
        float rOut = bs / 2F - 0.5F;
        // The inner radius is kept at 0.5 or more so very small buttons still get a ring rather
        // than a negative radius.
        float rIn = Math.max(rOut - Math.max(1.2F, bs / 5F), 0.5F);

        Color4I col = Color4I.fromString(Config.PROGRESS_RING_COLOR.get());
        if (col.isEmpty()) {
            col = Color4I.rgb(0x38BDF8);
        }

        PoseStack pose = graphics.m_280168_();
        pose.m_85836_();
        pose.m_252880_(0F, 0F, 150F); // render over quest icons
        // Vertices are transformed by this matrix so the hover scale and the 150 lift carry into
        // the raw geometry.
        Matrix4f m = pose.m_85850_().m_252922_();
        Tesselator tess = Tesselator.m_85913_();
        BufferBuilder buf = tess.m_85915_();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Culling is off so the triangles show whatever their winding, and is turned back on after
        // drawing.
        RenderSystem.disableCull();
        RenderSystem.setShader(GameRenderer::m_172811_);

        int segments = 24;

        // Track backdrop
        buf.m_166779_(VertexFormat.Mode.TRIANGLE_FAN, DefaultVertexFormat.f_85815_);
        // Fan centre; the loop runs to i == segments, repeating the first rim point so the dark
        // disc closes.
        buf.m_252986_(m, cx, cy, 0F).m_6122_(18, 20, 24, 210).m_5752_();
        for (int i = 0; i <= segments; i++) {
            double ang = 2D * Math.PI * i / segments;
            // Sine for x and negative cosine for y put angle 0 at the top and advance clockwise on
            // screen.
            buf.m_252986_(m, (float) (cx + Math.sin(ang) * rOut), (float) (cy - Math.cos(ang) * rOut), 0F)
                    .m_6122_(18, 20, 24, 210).m_5752_();
        }
        tess.m_85914_();

        // Progress arc (starts at 12 o'clock)
        int arcSegments = Math.max(2, (int) Math.ceil(segments * pct / 100D));
        // For pct = 30: arcSegments = ceil(7.2) = 8 and the arc sweeps 0.6π; at least 2 segments
        // are kept so tiny percentages still draw.
        double maxAng = 2D * Math.PI * pct / 100D;
        int cr = col.redi(), cg = col.greeni(), cb = col.bluei();
        buf.m_166779_(VertexFormat.Mode.TRIANGLE_STRIP, DefaultVertexFormat.f_85815_);
        // Each step adds an outer then an inner vertex, so the strip fills the band between the
        // two radii.
        for (int i = 0; i <= arcSegments; i++) {
            double ang = maxAng * i / arcSegments;
            float sin = (float) Math.sin(ang), cos = (float) Math.cos(ang);
            buf.m_252986_(m, cx + sin * rOut, cy - cos * rOut, 0F).m_6122_(cr, cg, cb, 255).m_5752_();
            buf.m_252986_(m, cx + sin * rIn, cy - cos * rIn, 0F).m_6122_(cr, cg, cb, 255).m_5752_();
        }
        tess.m_85914_();

        RenderSystem.enableCull();
        // Pops only this method's push, leaving the hover pose for the status hook to pop.
        pose.m_85849_();
    }
}
