/*
 * Draws the custom in-game HUD: vitals, hotbar, skill bar, dungeon panel and RPG info column, each
 * reached through its own public render method. Every entry point first passes the shared
 * canRender gate. It then reads a snapshot from SekaiUiClient.hudState() or
 * SekaiDungeonStore.current() and issues fill and text calls at positions derived from
 * SekaiHudLayout constants and the current GUI width and height. The class keeps no state of its
 * own. Countdowns are recomputed each frame from System.currentTimeMillis(), and the mic badge
 * reads a JVM system property.
 */
package com.seltevia.ui;

import com.seltevia.ui.widget.SekaiPillBar;
import com.seltevia.ui.widget.SekaiPlayerHead;
import com.seltevia.ui.widget.SekaiRoundPanel;
import com.seltevia.ui.widget.SekaiRoundSlot;
import com.seltevia.ui.widget.SekaiWidgetColors;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

/**
 * 게임 HUD 렌더. 좌표·크기는 SekaiHudLayout 값을 쓰고, 둥근 유리 스타일로 그린다:
 *  - 필(pill) 바, 둥근 슬롯, 유리 패널(SekaiRoundPanel)
 *  - 좌하단 프로파일은 3D 얼굴 아바타(SekaiPlayerHead)
 */
public final class SekaiHud {

    /** 마이크 배지 상태를 담는 시스템 프로퍼티 키와 값. */
    private static final String MIC_KEY = "sekai.voice.micState";
    /**
     * Only these two property values produce a badge; a missing property or any other value draws
     * nothing.
     */
    private static final String MIC_SENDING = "sending";
    private static final String MIC_MUTED = "muted";

    private SekaiHud() {}

    /** 모든 HUD 렌더 공통 게이트 — null 이면 렌더 없음. 부수효과 없음(순수 판정). */
    private static LocalPlayer canRender(Minecraft mc) {
        // The null checks come first so the later mc.player calls cannot dereference null;
        // returning the player lets callers get the check and the reference in one step.
        if (mc.level == null || mc.player == null) return null;
        if (mc.options.hideGui) return null;       // F1
        if (mc.player.isSpectator()) return null;  // 관전 모드에서는 숨김
        return mc.player;
    }

    /** 좌하단 프로파일(3D 아바타+직업 링+레벨) + 핫바 위 체력/MP/배고픔 바. */
    public static void renderVitals(GuiGraphicsExtractor ctx, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer p = canRender(mc);
        if (p == null) return;
        SekaiHudState s = SekaiUiClient.hudState();
        Font font = mc.font;
        // One class-theme colour is shared by the avatar ring and the level badge so both match.
        int frameTint = SekaiWidgetColors.classTheme(s.rpgClass());

        renderProfileBottomLeft(ctx, font, p, s, frameTint);
        renderVitalBarsAboveHotbar(ctx, font, p, s);
    }

    /** 좌측 하단: 3D 얼굴 아바타(직업 링 프레임·레벨 뱃지)와 갑옷 행. */
    private static void renderProfileBottomLeft(GuiGraphicsExtractor ctx, Font font, LocalPlayer p,
                                                SekaiHudState s, int frameTint) {
        int radius = SekaiHudLayout.AVATAR_RADIUS;
        int avatarCx = SekaiHudLayout.VITALS_X + radius;
        // Avatar centre example: radius 19 gives cx = 8 + 19 = 27, and with guiHeight 240 gives cy
        // = 240 - 8 - 19 = 213.
        int avatarCy = ctx.guiHeight() - SekaiHudLayout.VITALS_BOTTOM - radius;

        // 원형 3D 아바타 + 외곽 직업색 링 프레임
        SekaiPlayerHead.renderAvatar(ctx, avatarCx, avatarCy, radius, p, frameTint);

        // 레벨 뱃지(아바타 좌하단 걸치기)
        if (s.rpgLevel() > 0) {
            // Level zero or below hides the badge entirely.
            renderLevelBadge(ctx, font, avatarCx, avatarCy, radius, s.rpgLevel(), frameTint);
        }
        // 마이크 상태 배지(MIC_SIZE, 원 우상단)
        int micX = avatarCx + (int) (radius * 0.62f) - SekaiHudLayout.MIC_SIZE / 2;
        // Offsets are fractions of the radius, truncated: radius 19 gives micX = 27 + 11 - 4 = 34
        // and micY = 213 - 14 = 199, placing the badge's top-right quadrant over the avatar.
        int micY = avatarCy - (int) (radius * 0.78f);
        renderMicBadge(ctx, micX, micY);
        // 갑옷 행(원 위, 10개 각형 픽셀)
        if (p.getArmorValue() > 0) {
            int armor = p.getArmorValue();
            // With the numbers above, armorY = 213 - 19 - 3 - 6 = 185, so the 6 px pips sit just
            // above the avatar circle.
            int armorY = avatarCy - radius - SekaiHudLayout.ARMOR_ROW_GAP - (SekaiHudLayout.ARMOR_PIP - 2);
            // Each pip stands for 2 armor points, so 20 fills all ten. An odd value such as 7
            // fills three pips, because the half point is dropped. Values above 20 still show ten.
            int pips = 10;
            for (int i = 0; i < pips; i++) {
                int ax = SekaiHudLayout.MARGIN + i * SekaiHudLayout.ARMOR_PIP;
                boolean filled = armor >= (i + 1) * 2;
                int tint = filled ? SekaiHudLayout.ARMOR_TINT : SekaiHudLayout.ARMOR_EMPTY;
                // Pips advance 8 px but are drawn 6 px square, leaving a 2 px gap between them.
                ctx.fill(ax, armorY, ax + SekaiHudLayout.ARMOR_PIP - 2, armorY + SekaiHudLayout.ARMOR_PIP - 2, tint);
            }
        }
    }

    /** 화면 중앙(핫바 위): 체력 / MP / 배고픔 필 바 + 수치. */
    private static void renderVitalBarsAboveHotbar(GuiGraphicsExtractor ctx, Font font, LocalPlayer p, SekaiHudState s) {
        int hpW = SekaiHudLayout.BAR_HP_W;
        int hpH = SekaiHudLayout.BAR_HP_H;
        int subW = SekaiHudLayout.BAR_SUB_W;
        int subH = SekaiHudLayout.BAR_SUB_H;

        float hp = p.getHealth();
        // Flooring the maximum at 1 keeps the text from showing a zero denominator.
        float maxHp = Math.max(1.0f, p.getMaxHealth());
        float hpRatio = SekaiHudLayout.ratio(hp, maxHp);
        // MP counts as connected only when a positive maximum has been received. Otherwise the bar
        // stays empty and the text reads a muted 0/0.
        boolean mpConnected = s.maxMp() > 0f;
        float mpRatio = mpConnected ? SekaiHudLayout.ratio(s.mp(), s.maxMp()) : 0f;
        // Vanilla food level runs 0 to 20, so food / 20f is the bar ratio and food * 5 is the
        // percentage (20 gives 100%).
        int food = p.getFoodData().getFoodLevel();

        int blockW = hpW + SekaiHudLayout.BAR_TEXT_RSV;
        // The centred block includes the text reserve: 100 + 30 = 130 wide, so on a 320-wide GUI
        // barX = 95.
        int barX = (ctx.guiWidth() - blockW) / 2;
        int blockBottom = ctx.guiHeight() - SekaiHudLayout.BARS_BOTTOM;
        int foodY = blockBottom - subH;
        int mpY = foodY - SekaiHudLayout.VITALS_ROW_SUB;
        // Rows stack upward from the block bottom. With guiHeight 240: foodY = 205, mpY = 199, hpY
        // = 191. The row steps of 6 and 8 exceed the heights of 5 and 7 by 1 px each.
        int hpY = mpY - SekaiHudLayout.VITALS_ROW_HP;

        SekaiPillBar.render(ctx, barX,  hpY, hpW,  hpH,  hpRatio,   SekaiWidgetColors.hpTint(hpRatio), SekaiWidgetColors.BAR_TRACK_LIGHT);
        SekaiPillBar.render(ctx, barX, mpY, subW, subH, mpRatio,   SekaiWidgetColors.MP_SKY,          SekaiWidgetColors.BAR_TRACK_LIGHT);
        SekaiPillBar.render(ctx, barX, foodY, subW, subH, food / 20f, SekaiWidgetColors.HUNGER_ORANGE_SOFT,        SekaiWidgetColors.BAR_TRACK_LIGHT);

        // 수치 텍스트(바 오른쪽)
        String hpText = (int) Math.ceil(hp) + "/" + (int) maxHp;
        // Health is shown with ceil, so 0.5 HP reads 1 rather than 0. The text turns red at 30% or
        // less, e.g. 6/20 = 0.3.
        int hpTextColor = hpRatio <= 0.3f ? SekaiWidgetColors.HP_RED : SekaiWidgetColors.TEXT_PRIMARY;
        // (hpH - 8) / 2 vertically centres 8 px text on the bar; for hpH 7 it is 0 under integer
        // division, and for the 5 px sub-bars it is -1.
        ctx.text(font, Component.literal(hpText), barX + hpW + 4, hpY + (hpH - 8) / 2, hpTextColor, true);

        // MP values are truncated to int for display.
        String mpText = mpConnected ? ((int) s.mp() + "/" + (int) s.maxMp()) : "0/0";
        int mpTextColor = mpConnected ? SekaiWidgetColors.TEXT_PRIMARY : SekaiWidgetColors.TEXT_MUTED;
        ctx.text(font, Component.literal(mpText), barX + subW + 4, mpY + (subH - 8) / 2, mpTextColor, true);

        ctx.text(font, Component.literal((food * 5) + "%"), barX + subW + 4, foodY + (subH - 8) / 2, SekaiWidgetColors.TEXT_MUTED, true);
    }

    /** 프로파일 좌하단에 겹치는 레벨 뱃지. */
    private static void renderLevelBadge(GuiGraphicsExtractor ctx, Font font, int cx, int cy,
                                         int radius, int level, int themeTint) {
        String lvl = "Lv" + level;
        // The width is at least BADGE_W (12) and grows to the text width plus 4 for longer levels.
        int bw = Math.max(SekaiHudLayout.BADGE_W, font.width(lvl) + 4);
        int bh = SekaiHudLayout.BADGE_H;
        int badgeCx = cx - (int) (radius * 0.5f);
        // Radius 19 puts the badge centre 9 px left of and 13 px below the avatar centre,
        // overlapping its lower-left edge.
        int badgeCy = cy + (int) (radius * 0.72f);
        int bx = badgeCx - bw / 2;
        int by = badgeCy - bh / 2;
        int outline = -871360476;
        // The outline is a 1 px border made by filling a rectangle one pixel larger behind the
        // theme fill.
        ctx.fill(bx - 1, by - 1, bx + bw + 1, by + bh + 1, outline);
        ctx.fill(bx,     by,     bx + bw,     by + bh,     themeTint);
        // The four corner pixels are repainted in the outline colour to round the badge corners;
        // they must come after the theme fill or it would cover them.
        ctx.fill(bx, by, bx + 1, by + 1, outline);
        ctx.fill(bx + bw - 1, by, bx + bw, by + 1, outline);
        ctx.fill(bx, by + bh - 1, bx + 1, by + bh, outline);
        ctx.fill(bx + bw - 1, by + bh - 1, bx + bw, by + bh, outline);
        // The text sits at by + 1 inside the 10 px badge height.
        ctx.centeredText(font, Component.literal(lvl), bx + bw / 2, by + 1, SekaiWidgetColors.TEXT_PRIMARY);
    }

    /** 마이크 상태 배지 — 송신 중이면 녹색, 음소거면 적색 + 대각선. 그 외 상태는 그리지 않음. */
    private static void renderMicBadge(GuiGraphicsExtractor ctx, int x, int y) {
        // The property is read fresh every frame, so whoever sets it changes the badge on the next
        // render without any notification.
        String state = System.getProperty(MIC_KEY);
        if (state == null) return;
        int color;
        boolean muted;
        if (MIC_SENDING.equals(state)) {
            color = SekaiWidgetColors.MIC_SENDING;
            muted = false;
        } else if (MIC_MUTED.equals(state)) {
            color = SekaiWidgetColors.MIC_MUTED;
            muted = true;
        } else {
            return;
        }
        int o = SekaiWidgetColors.MIC_OUTLINE;
        // The mic capsule is 4 x 7 px, offset inside the 9 px badge area.
        int bx = x + 3, by = y + 1;
        int bw = 4, bh = 7;
        // The body is drawn with the same larger outline rectangle and repainted corners as the
        // level badge.
        ctx.fill(bx - 1, by - 1, bx + bw + 1, by + bh + 1, o);
        ctx.fill(bx, by, bx + bw, by + bh, color);
        ctx.fill(bx, by, bx + 1, by + 1, o);
        ctx.fill(bx + bw - 1, by, bx + bw, by + 1, o);
        ctx.fill(bx, by + bh - 1, bx + 1, by + bh, o);
        ctx.fill(bx + bw - 1, by + bh - 1, bx + bw, by + bh, o);
        // cy is the row just below the capsule, where the holder's U-shape ends.
        int cy = by + bh + 1;
        // These are the two holder sides, starting 2 px down the capsule and running to cy.
        ctx.fill(bx - 2, by + 2, bx - 1, cy, o);
        ctx.fill(bx + bw + 1, by + 2, bx + bw + 2, cy, o);
        ctx.fill(bx - 2, cy, bx + bw + 2, cy + 1, o);
        // The stem is centred under the capsule: bx + 2 - 1 = bx + 1.
        int sx = bx + bw / 2 - 1;
        ctx.fill(sx, cy, sx + 1, cy + 2, o);
        ctx.fill(bx - 1, cy + 2, bx + bw + 1, cy + 3, o);
        if (muted) {
            // The diagonal covers nine pixels from (x, y) to (x + 8, y + 8), spanning the 9 px
            // MIC_SIZE area.
            for (int i = 0; i < 9; i++) ctx.fill(x + i, y + i, x + i + 1, y + i + 1, SekaiWidgetColors.MIC_MUTED);
        }
    }

    /** 핫바 — 9칸 둥근 슬롯 + 내구도 바, 오프핸드 슬롯. */
    public static void renderHotbar(GuiGraphicsExtractor ctx, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer p = canRender(mc);
        if (p == null) return;
        Font font = mc.font;
        int slotStep = SekaiHudLayout.HOTBAR_SLOT_STEP;
        int totalW = slotStep * 9;
        int x0 = (ctx.guiWidth() - totalW) / 2;
        // The slot is treated as 20 px tall: with guiHeight 240, y = 240 - 8 - 20 = 212. A
        // 320-wide GUI gives x0 = (320 - 198) / 2 = 61.
        int y = ctx.guiHeight() - SekaiHudLayout.HOTBAR_BOTTOM - 20;
        int selected = p.getInventory().getSelectedSlot();

        for (int i = 0; i < 9; i++) {
            int sx = x0 + i * slotStep;
            ItemStack stack = p.getInventory().getItem(i);
            SekaiRoundSlot.render(ctx, font, sx, y, stack, i == selected, SekaiWidgetColors.FRAME_GOLD);
            // The durability bar appears only for damaged, non-empty stacks. It is drawn after the
            // slot so it sits on top, 3 px above the slot bottom.
            if (stack != null && !stack.isEmpty() && stack.isDamaged()) {
                drawDurability(ctx, sx + 2, y + 20 - 3, 16, stack);
            }
        }
        // 오프핸드
        ItemStack off = p.getItemBySlot(EquipmentSlot.OFFHAND);
        // Unlike the nine hotbar slots, the offhand slot is drawn only when it holds an item.
        if (off != null && !off.isEmpty()) {
            // The offhand sits one slot step plus 4 px left of the first slot: 61 - 22 - 4 = 35.
            int ox = x0 - slotStep - 4;
            SekaiRoundSlot.render(ctx, font, ox, y, off, false, SekaiWidgetColors.FRAME_GOLD_DARK);
        }
    }

    /** 우하단 스킬바 — Q/Z/X/C 둥근 칩·쿨다운 오버레이. */
    public static void renderSkillBar(GuiGraphicsExtractor ctx, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer p = canRender(mc);
        if (p == null) return;
        SekaiHudState s = SekaiUiClient.hudState();
        Font font = mc.font;
        // Wall-clock time is passed to interpolatedRemain so countdowns move smoothly between
        // state updates.
        long now = System.currentTimeMillis();

        int slot = SekaiHudLayout.SKILLBAR_SLOT;
        int gap = SekaiHudLayout.SKILLBAR_GAP;
        int count = SekaiHudLayout.SKILLBAR_COUNT;
        // Four 22 px slots and three 4 px gaps give 100 px; on a 320-wide GUI, x0 = 320 - 8 - 100
        // = 212.
        int totalW = count * slot + (count - 1) * gap;
        int x0 = ctx.guiWidth() - SekaiHudLayout.MARGIN - totalW;
        int y = ctx.guiHeight() - SekaiHudLayout.SKILLBAR_BOTTOM - slot;

        for (int i = 0; i < count; i++) {
            int slotNum = i + 1;
            int sx = x0 + i * (slot + gap);
            ctx.fill(sx, y, sx + slot, y + slot, SekaiWidgetColors.SLOT_BG);
            SekaiRoundPanel.render(ctx, sx, y, sx + slot, y + slot, SekaiWidgetColors.PANEL_BEIGE);

            SekaiHudState.SkillSlot bound = null;
            for (SekaiHudState.SkillSlot b : s.skillBindings()) {
                // Slot numbers are 1-based to match i + 1. The first binding found wins if two
                // share a slot.
                if (b.slot() == slotNum) { bound = b; break; }
            }
            if (bound != null) {
                // 스킬 이름 첫 글자
                String glyph = bound.displayName().isEmpty() ? "?" : bound.displayName().substring(0, 1);
                ctx.centeredText(font, Component.literal(glyph), sx + slot / 2, y + slot / 2 - 4, SekaiWidgetColors.TEXT_PRIMARY);
                // 쿨다운 오버레이(반투명 채움 + 남은 초)
                for (SekaiHudState.Cooldown cd : s.cooldowns()) {
                    // Only the first cooldown matching the bound skill id is used. The break after
                    // it stops the search even if that entry has already expired.
                    if (!cd.key().equals(bound.skillId())) continue;
                    long remain = s.interpolatedRemain(cd.remainMs(), now);
                    if (cd.totalMs() > 0 && remain > 0) {
                        float r = clamp01((float) remain / cd.totalMs());
                        // The overlay rises from the bottom in proportion to time left. 3000 of
                        // 10000 ms gives r = 0.3 and fillTop = y + 15, covering the lower 7 px.
                        int fillTop = y + (int) (slot * (1.0f - r));
                        ctx.fill(sx, fillTop, sx + slot, y + slot, SekaiHudLayout.CD_OVERLAY);
                        // %.0f rounds half up, so 2500 ms shows 3 and 400 ms shows 0.
                        ctx.centeredText(font, Component.literal(String.format("%.0f", remain / 1000.0f)),
                                sx + slot / 2, y + slot - 7, SekaiWidgetColors.TEXT_PRIMARY);
                    }
                    break;
                }
            } else {
                // 빈 칸 — 어두운 칩
                ctx.fill(sx + 2, y + 2, sx + slot - 2, y + slot - 2, SekaiHudLayout.SKILLBAR_EMPTY);
            }
            // 키 라벨(Q/Z/X/C)
            ctx.text(font, Component.literal(SekaiHudLayout.SKILLBAR_KEYS[i]), sx + 2, y + 1, SekaiWidgetColors.TEXT_MUTED, true);
        }
    }

    /** 던전 HUD — 좌상단 유리 패널에 제목·구간·잔존 적·목숨·타이머. */
    public static void renderDungeon(GuiGraphicsExtractor ctx, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer p = canRender(mc);
        if (p == null) return;
        SekaiDungeonStore.Snapshot s = SekaiDungeonStore.current();
        // The panel draws only while the snapshot is active.
        if (!s.active()) return;
        Font font = mc.font;
        long now = System.currentTimeMillis();

        int x = SekaiHudLayout.DUNGEON_X;
        int top = SekaiHudLayout.DUNGEON_TOP;
        int pad = SekaiHudLayout.DUNGEON_PAD;
        int row = SekaiHudLayout.DUNGEON_ROW;
        int w = SekaiHudLayout.DUNGEON_W;

        // 행: 제목 · 스테이지 · (잔존 몹) · 목숨(하트) · (타이머)
        boolean showMobs = s.mobsRemaining() > 0;
        int remain = s.interpolatedRemain(now);
        // The remaining value is whole seconds, since it is split by 60 below. A negative value
        // hides the timer row.
        boolean showTimer = remain >= 0;
        int rows = 2 + (showMobs ? 1 : 0) + 1 + (showTimer ? 1 : 0);
        // Title, stage and hearts always appear; mobs and timer are optional, so there are 3 to 5
        // rows. Five rows give 6 * 2 + 5 * 12 = 72 px.
        int panelH = pad * 2 + rows * row;

        // 유리 패널 배경
        int fillTop   = SekaiWidgetColors.SLOT_BG;
        int edge      = SekaiWidgetColors.PANEL_BEIGE;
        // The background fill is drawn before the round panel edge so the edge stays on top.
        ctx.fill(x, top, x + w, top + panelH, fillTop);
        SekaiRoundPanel.render(ctx, x, top, x + w, top + panelH, edge);

        int tx = x + pad;
        int ty = top + pad;

        // 행1 제목
        ctx.text(font, Component.literal("⚔ " + s.name()), tx, ty, SekaiWidgetColors.FRAME_GOLD, true);
        ty += row;
        // 행2 스테이지
        String stageText = "구간 " + (s.stageIndex() + 1) + "/" + Math.max(1, s.stageTotal())
                + (s.stageLabel().isEmpty() ? "" : " · " + s.stageLabel());
        // The stage is shown 1-based with the total floored at 1, so index 0 of total 0 reads "구간
        // 1/1".
        ctx.text(font, Component.literal(stageText), tx, ty, SekaiWidgetColors.TEXT_PRIMARY, true);
        ty += row;
        // 행3 (선택) 잔존 몹
        if (showMobs) {
            ctx.text(font, Component.literal("남은 적 " + s.mobsRemaining()), tx, ty, SekaiWidgetColors.TEXT_MUTED, true);
            ty += row;
        }
        // 행4 목숨 — 하트
        int max = Math.max(s.maxLives(), s.lives());
        // The heart count is the larger of maxLives and lives, so extra lives still all show as
        // full. Lives 2 of max 3 give two full hearts and one empty.
        int hx = tx;
        for (int i = 0; i < max; i++) {
            boolean full = i < s.lives();
            int tint = full ? SekaiHudLayout.DUNGEON_HEART_FULL : SekaiHudLayout.DUNGEON_HEART_EMPTY;
            drawHeart(ctx, hx, ty + 1, tint);
            // Hearts are 7 px wide and stepped by 9, leaving 2 px between them.
            hx += SekaiHudLayout.DUNGEON_HEART;
        }
        ty += row;
        // 행5 (선택) 타이머
        if (showTimer) {
            // 125 s becomes 2:05; seconds below 10 get a leading zero.
            int mm = remain / 60;
            int ss = remain % 60;
            String timeText = "⏱ " + mm + ":" + (ss < 10 ? "0" + ss : Integer.toString(ss));
            // The warning colour starts at 60 s and includes 0.
            int timeColor = remain <= 60 ? SekaiHudLayout.DUNGEON_TIMER_WARN : SekaiWidgetColors.TEXT_PRIMARY;
            ctx.text(font, Component.literal(timeText), tx, ty, timeColor, true);
        }
    }

    /** 7×7 픽셀 하트(색으로 채움/빈 칸 구분). */
    private static void drawHeart(GuiGraphicsExtractor ctx, int x, int y, int tint) {
        // Two 3 px lobes with a 1 px notch at x + 3 form the top two rows.
        ctx.fill(x,     y,     x + 3, y + 2, tint);
        ctx.fill(x + 4, y,     x + 7, y + 2, tint);
        // Below the full-width rows the heart narrows to 5, 3 and 1 px, ending in a single-pixel
        // tip.
        ctx.fill(x,     y + 2, x + 7, y + 4, tint);
        ctx.fill(x + 1, y + 4, x + 6, y + 5, tint);
        ctx.fill(x + 2, y + 5, x + 5, y + 6, tint);
        ctx.fill(x + 3, y + 6, x + 4, y + 7, tint);
    }

    /** 아이템 내구도 2px 바. */
    private static void drawDurability(GuiGraphicsExtractor ctx, int x, int y, int w, ItemStack stack) {
        int max = stack.getMaxDamage();
        // Stacks with no positive maximum damage get no bar, which also avoids dividing by zero.
        if (max <= 0) return;
        float remain = (float) (max - stack.getDamageValue()) / max;
        remain = clamp01(remain);
        ctx.fill(x, y, x + w, y + 2, 0xFF202020);
        // Example: max 250 and damage 200 give remain 0.2, so fw = round(3.2) = 3 over the 16 px
        // track.
        int fw = Math.round(w * remain);
        // 녹 → 적 그라데이션(남은 내구도 비율)
        int r = (int) (255 * (1.0f - remain));
        int g = (int) (255 * remain);
        // The same example gives r = 204 and g = 51 with full alpha, shading from green at full
        // durability to red near breaking.
        int color = 0xFF000000 | (r << 16) | (g << 8);
        // When the fill rounds to 0 px, only the dark track shows.
        if (fw > 0) ctx.fill(x, y, x + fw, y + 2, color);
    }

    /** 우하단 RPG 정보 — 미바인딩 쿨다운 칩, 개인 버프, 스탯. */
    public static void renderRpg(GuiGraphicsExtractor ctx, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer p = canRender(mc);
        if (p == null) return;
        SekaiHudState s = SekaiUiClient.hudState();
        Font font = mc.font;
        long now = System.currentTimeMillis();
        int right = ctx.guiWidth() - SekaiHudLayout.RPG_RIGHT;
        int yBottom = ctx.guiHeight() - SekaiHudLayout.RPG_BOTTOM;
        int theme = SekaiWidgetColors.classTheme(s.rpgClass());

        // 스킬슬롯에 바인딩되지 않은 쿨다운 칩
        Set<String> boundIds = new HashSet<>();
        for (SekaiHudState.SkillSlot b : s.skillBindings()) boundIds.add(b.skillId());
        List<SekaiHudState.Cooldown> unbound = new ArrayList<>();
        for (SekaiHudState.Cooldown cd : s.cooldowns()) {
            // Cooldowns whose key matches no binding's skill id would not appear on the skill bar,
            // so they get chips here instead.
            if (!boundIds.contains(cd.key())) unbound.add(cd);
        }
        if (!unbound.isEmpty()) {
            int slot = SekaiHudLayout.CD_SLOT;
            int y = yBottom - slot;
            int n = unbound.size();
            // The total includes a trailing gap: three chips give 66 px, so the last chip ends 4
            // px left of the right edge.
            int totalW = n * (slot + SekaiHudLayout.CD_SLOT_GAP);
            int cx = right - totalW;
            for (SekaiHudState.Cooldown cd : unbound) {
                long remain = s.interpolatedRemain(cd.remainMs(), now);
                ctx.fill(cx, y, cx + slot, y + slot, SekaiWidgetColors.SLOT_BG);
                SekaiRoundPanel.render(ctx, cx, y, cx + slot, y + slot, SekaiWidgetColors.PANEL_BEIGE);
                String glyph = cd.displayName().isEmpty() ? "?" : cd.displayName().substring(0, 1);
                ctx.centeredText(font, Component.literal(glyph), cx + slot / 2, y + slot / 2 - 4, theme);
                // Unbound chips are drawn even when expired; only the overlay and seconds need
                // time remaining.
                if (cd.totalMs() > 0 && remain > 0) {
                    float r = clamp01((float) remain / cd.totalMs());
                    int fillTop = y + (int) (slot * (1.0f - r));
                    ctx.fill(cx, fillTop, cx + slot, y + slot, SekaiHudLayout.CD_OVERLAY);
                    ctx.centeredText(font, Component.literal(String.format("%.0f", remain / 1000.0f)),
                            cx + slot / 2, y + slot - 7, SekaiWidgetColors.TEXT_PRIMARY);
                }
                cx += slot + SekaiHudLayout.CD_SLOT_GAP;
            }
            // Content above the chips starts 4 px higher, so buffs and stats stack upward from
            // there.
            yBottom = y - 4;
        }

        // 개인 버프 — 텍스트 행(RPG_ROW)
        for (SekaiHudState.Buff b : s.buffs()) {
            long remain = s.interpolatedRemain(b.remainMs(), now);
            // Expired buffs take no row. Each live buff sits 13 px above the previous one,
            // right-aligned; a null label becomes "버프", and 1500 ms shows "1.5s".
            if (remain <= 0) continue;
            int y = yBottom - SekaiHudLayout.RPG_ROW;
            String label = ((b.label() != null ? b.label() : "버프") + " " + String.format("%.1f", remain / 1000.0f) + "s");
            int w = font.width(label);
            ctx.text(font, Component.literal(label), right - w, y, SekaiHudLayout.BUFF_TINT, true);
            yBottom = y;
        }

        // 스탯 — 텍스트 행(RPG_ROW)
        if (s.hasStats()) {
            // The stats row goes one row above the last row drawn, whether that was a buff, the
            // chips or the base line.
            int y = yBottom - SekaiHudLayout.RPG_ROW;
            String chips = "STR " + (int) s.str() + "  DEF " + (int) s.def() + "  AGI " + (int) s.agi();
            int w = font.width(chips);
            ctx.text(font, Component.literal(chips), right - w, y, theme, true);
        }
    }

    /**
     * Values below 0 become 0 and above 1 become 1, e.g. -0.2 gives 0 and 1.5 gives 1.
     */
    private static float clamp01(float v) { return v < 0 ? 0 : (v > 1 ? 1 : v); }
}
