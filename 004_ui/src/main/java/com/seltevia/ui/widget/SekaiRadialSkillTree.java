package com.seltevia.ui.widget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/**
 * 브랜치별 컬럼 스킬 트리 위젯 (세로 그래프).
 *
 * <p>레이아웃:
 *   각 브랜치는 컬럼 하나. 각 컬럼 안에서 tier(1~maxTier) 가 세로 위치
 *   (행 간 ROW_GAP 픽셀). 같은 tier 의 여러 노드는 같은 y 에 x 오프셋을 두고 펼친다.
 *   선행 연결(prerequisite)은 선으로 그린다. 컬럼 헤더 라벨은 컬럼 상단 위에 둔다.
 *
 *   pan/zoom — 드래그 패닝 + 마우스 휠 줌.
 * 클릭 시 콜백 호출. 툴팁은 마우스 아래 노드의 정보.
 */
public final class SekaiRadialSkillTree {

    /** 콘텐츠 좌표의 단일 node 박스 변 길이. */
    private static final int NODE_SIZE = 28;
    private static final int NODE_HALF   = NODE_SIZE / 2;

    /** 컬럼 사이 픽셀 (콘텐츠 좌표). */
    private static final int COL_GAP = 78;

    /** tier 사이 세로 간격 (콘텐츠 좌표). */
    private static final int ROW_GAP = 56;

    /** 같은 tier 안의 여러 노드 사이 가로 간격(콘텐츠 좌표). */
    private static final int SAME_TIER_DX = 34;

    /** 컬럼 헤더를 컬럼 상단 위쪽에 놓을 y 거리(콘텐츠 좌표). */
    private static final int HEADER_OFFSET = 26;

    /** 노드 이름 라벨을 렌더할 최소 zoom. */
    private static final float LABEL_MIN_ZOOM = 0.85f;

    /** 특별 취급되는 브랜치 라벨 — branch 가 없는 노드는 기본 브랜치로 묶인다. */
    private static final String COMMON_LABEL   = "기본";
    private static final String ULTIMATE_LABEL = "궁극기";

    /**
     * nodes keeps input order, which is also draw order and hit-test order. With duplicate ids,
     * byId and pos keep only the last one.
     */
    private final List<SekaiSkillNode> nodes   = new ArrayList<>();
    private final Map<String, SekaiSkillNode> byId = new HashMap<>();

    /**
     * 노드 id → 콘텐츠 좌표 (x, y) — 레이아웃 시 재산출.
     * 토폴로지: 컬럼마다 tier 1이 맨 위, tier N이 맨 아래.
     */
    private final Map<String, float[]> pos = new HashMap<>();

    /** 컬럼 헤더 (라벨, 컬럼 x, 헤더 y, 색). 콘텐츠 좌표. */
    private record ColumnHeader(String label, int cx, int headerY, int color) {}
    private final List<ColumnHeader> columns = new ArrayList<>();

    /**
     * The palette has twelve colors. The index wraps modulo the length, so a thirteenth column
     * reuses the first color.
     */
    private static final int[] BRANCH_PALETTE = {
            0xFF_E0_5A_5A, 0xFF_5A_A0_E0, 0xFF_5A_E0_8A, 0xFF_E0_C4_5A,
            0xFF_B0_5A_E0, 0xFF_5A_E0_D8, 0xFF_E0_90_5A, 0xFF_8A_E0_5A,
            0xFF_E0_5A_B0, 0xFF_5A_78_E0, 0xFF_C0_E0_5A, 0xFF_E0_5A_78,
    };

    /** 팬/줌 + 가시 창. */
    private final ZoomPanViewport viewport = new ZoomPanViewport();

    private int playerLevel = 1;
    private int skillPoints = 0;

    public interface OnNodeClick { void onClick(SekaiSkillNode n); }
    private OnNodeClick onClick;

    /**
     * While this is set, layout runs on the next render.
     */
    private boolean dirty = true;
    /** 다음 레이아웃 패스에서 fit-to-viewport 할지 여부. */
    private boolean refit = true;
    private float contentRadius = 78.0f;

    public SekaiRadialSkillTree bounds(int x, int y, int w, int h) {
        viewport.bounds(x, y, w, h);
        return this;
    }

    public SekaiRadialSkillTree onClick(OnNodeClick cb) {
        this.onClick = cb; return this;
    }

    /**
     * 카탈로그를 교체하고 다음 프레임에 레이아웃을 재계산한다.
     * 같은 id 노드셋(같은 크기)이면 fit-to-viewport 를 다시 하지 않는다.
     */
    public void setCatalog(List<SekaiSkillNode> input) {
        // The old id set must be compared before the maps are cleared below. The same ids in
        // another order count as the same set, and so does empty replacing empty.
        boolean sameSet = (input.size() == byId.size());
        if (sameSet) {
            for (SekaiSkillNode n : input) {
                if (!byId.containsKey(n.id)) { sameSet = false; break; }
            }
        }
        nodes.clear();
        byId.clear();
        nodes.addAll(input);
        for (SekaiSkillNode n : input) byId.put(n.id, n);
        dirty = true;
        if (!sameSet) refit = true; // 실제 새 카탈로그일 때만 현재 창 크기에 1회 fit
    }

    /** 학습 상태(노드별 레벨), 스킬 포인트, 플레이어 레벨을 적용한다. */
    public void applyState(Map<String, Integer> learned, int skillPoints, int playerLevel) {
        for (SekaiSkillNode n : nodes) {
            // Ids missing from learned reset to level 0. Levels are written into the node objects
            // themselves.
            n.currentLevel = learned.getOrDefault(n.id, 0);
        }
        this.skillPoints = skillPoints;
        this.playerLevel = playerLevel;
        dirty = true;
    }

    public int skillPoints() { return skillPoints; }

    /**
     * The tooltip reasons follow the same check order. A prerequisite id with no matching node
     * blocks learning.
     */
    public boolean canLearn(SekaiSkillNode n) {
        if (n.currentLevel >= n.maxLevel) return false;
        if (skillPoints <= 0) return false;
        if (playerLevel < n.requiredLevel) return false;
        if (n.prerequisiteId != null) {
            SekaiSkillNode pre = byId.get(n.prerequisiteId);
            if (pre == null || pre.currentLevel < n.prerequisiteLevel) return false;
        }
        return true;
    }

    /**
     * 각 노드의 콘텐츠 좌표를 계산한다. 컬럼은 브랜치별로, tier 는 세로 위치.
     * 컬럼 순서는 {@link #rank} 기준 정렬.
     * 컬럼 범위와 tier 범위의 반을 빼서 트리 자체가 원점 중심에 오게 한다.
     */
    private void layout() {
        pos.clear();
        columns.clear();

        // 브랜치별 그룹 — 노드가 있는 브랜치만 컬럼이 된다.
        Map<String, List<SekaiSkillNode>> byBranch = new LinkedHashMap<>();
        for (SekaiSkillNode n : nodes) {
            // Nodes with a null branch join the column named COMMON_LABEL, together with any
            // branch literally named that.
            String key = (n.branch == null) ? COMMON_LABEL : n.branch;
            byBranch.computeIfAbsent(key, b -> new ArrayList<>()).add(n);
        }
        List<String> orderedBranches = new ArrayList<>(byBranch.keySet());
        // The sort is stable, so branches of equal rank keep their first-appearance order from the
        // LinkedHashMap.
        orderedBranches.sort((a, b) -> rank(a) - rank(b));

        // The minimum of 1 only matters with no nodes, where no column is laid out anyway.
        int colCount = Math.max(1, orderedBranches.size());
        float totalW = (colCount - 1) * (float) COL_GAP;
        // Columns are centered on x=0; e.g. three columns give totalW 156, startX -78, and columns
        // at -78, 0 and 78.
        float startX = -totalW / 2f;

        // 모든 노드를 넣을 만큼 충분한 세로 tier 수.
        int maxTier = 1;
        // Tier 1 is the top row. A tier below 1 lands above it, since rows come from (tier - 1)
        // alone.
        for (SekaiSkillNode n : nodes) maxTier = Math.max(maxTier, n.tier);
        float totalH = (maxTier - 1) * (float) ROW_GAP;
        // e.g. maxTier 4 gives totalH 168, startY -84, and rows at -84, -28, 28 and 84.
        float startY = -totalH / 2f;

        // 콘텐츠 바운딩 — fit-to-viewport 를 위한 콘텐츠 반경 추적.
        float maxAbsX = NODE_HALF, maxAbsY = NODE_HALF;

        for (int ci = 0; ci < orderedBranches.size(); ci++) {
            String branch = orderedBranches.get(ci);
            List<SekaiSkillNode> col = byBranch.get(branch);
            int colX = Math.round(startX + ci * (float) COL_GAP);
            // Other branches use their column index, so they can share palette entry 3 or 4 with
            // the two fixed branches.
            int paletteIdx = colorIndexOf(branch, ci);
            int color = BRANCH_PALETTE[paletteIdx % BRANCH_PALETTE.length];

            // 노드를 tier 별로 묶어 tier 별 가로 배치.
            Map<Integer, List<SekaiSkillNode>> byTier = new LinkedHashMap<>();
            for (SekaiSkillNode n : col) byTier.computeIfAbsent(n.tier, t -> new ArrayList<>()).add(n);
            for (Map.Entry<Integer, List<SekaiSkillNode>> te : byTier.entrySet()) {
                int tier = te.getKey();
                List<SekaiSkillNode> tnodes = te.getValue();
                int rowY = Math.round(startY + (tier - 1) * (float) ROW_GAP);
                int k = tnodes.size();
                for (int j = 0; j < k; j++) {
                    // Nodes of one tier are centered on the column; k=2 gives -17 and 17, and k=3
                    // gives -34, 0 and 34.
                    int dx = (k == 1) ? 0 : Math.round((j - (k - 1) / 2f) * SAME_TIER_DX);
                    int tx = colX + dx;
                    int ty = rowY;
                    pos.put(tnodes.get(j).id, new float[]{tx, ty});
                    // Bounds add half a node because positions are node centers.
                    maxAbsX = Math.max(maxAbsX, Math.abs(tx) + NODE_HALF);
                    maxAbsY = Math.max(maxAbsY, Math.abs(ty) + NODE_HALF);
                }
            }

            // Every header sits 26px above the tier-1 row, whatever tiers its column actually
            // holds.
            int headerY = Math.round(startY) - HEADER_OFFSET;
            columns.add(new ColumnHeader(branch, colX, headerY, color));
            // The extra 8 leaves room for the header label around headerY.
            maxAbsY = Math.max(maxAbsY, Math.abs(headerY) + 8);
        }

        // This is the corner distance of the half-extents; e.g. 100 and 75 give 125. The viewport
        // fits to this radius.
        contentRadius = (float) Math.hypot(maxAbsX, maxAbsY);
        viewport.setContentRadius(contentRadius);
        // refit is set only when the id set changed, so a relayout for new levels keeps the
        // current pan and zoom.
        if (refit) {
            viewport.resetAndFit();
            refit = false;
        }
        dirty = false;
    }

    /** 기본 첫 번째, 궁극기 마지막, 나머지는 그 사이. */
    private static int rank(String branch) {
        if (COMMON_LABEL.equals(branch))   return 0;
        // Ranks stay within 0..2, so subtracting them in the comparator cannot overflow.
        if (ULTIMATE_LABEL.equals(branch)) return 2;
        return 1;
    }

    /** 브랜치의 {@link #BRANCH_PALETTE} 인덱스. */
    private int colorIndexOf(String branch, int ci) {
        if (COMMON_LABEL.equals(branch))   return 3;
        if (ULTIMATE_LABEL.equals(branch)) return 4;
        return ci;
    }

    public void render(GuiGraphicsExtractor ctx, Font font, int mouseX, int mouseY) {
        // Layout is recomputed here rather than in the setters, so several updates before one
        // frame cost a single pass.
        if (dirty) layout();
        // Sprites must be baked before the first sprite blit below.
        SekaiSkillNodeSprite.ensureBaked();

        int vx = viewport.viewX(), vy = viewport.viewY();
        int vw = viewport.viewW(), vh = viewport.viewH();
        float z = viewport.zoom();

        // (1) 캔버스 카드 배경 + 상하 그라디언트.
        SekaiRoundPanel.render(ctx, vx, vy, vx + vw, vy + vh,
                SekaiWidgetColors.TREE_BG_TOP, SekaiWidgetColors.FRAME_GOLD);
        ctx.fillGradient(vx, vy, vx + vw, vy + vh, SekaiWidgetColors.TREE_BG_TOP, SekaiWidgetColors.TREE_BG_BOTTOM);

        // Clip and transform are undone in reverse order at the end of this method.
        viewport.beginScissor(ctx);
        viewport.apply(ctx);

        // (2) 컬럼 헤더 라벨 + 헤더에서 컬럼 바닥까지의 옅은 세로선.
        for (ColumnHeader col : columns) {
            // Draw order is guide lines, edges, nodes, then labels. Later layers cover earlier
            // ones, so edges run under the nodes.
            int pastel = SekaiWidgetColors.pastelize(col.color());
            int topY = col.headerY() + 6;
            int botY = columnBottomY(col.cx());
            // The guide line keeps the pastel RGB at alpha 0x22.
            drawSoftLine(ctx, col.cx(), topY, col.cx(), botY,
                    (pastel & 0x00FFFFFF) | 0x22000000, 1);
            drawLabelChip(ctx, font, col.label(), col.cx(), col.headerY(),
                    SekaiWidgetColors.TREE_SECTOR_CHIP, SekaiWidgetColors.dim(pastel, 0.45f));
        }

        // (3) 선행 연결 엣지 — 선행 레벨 충족 시 굵고 진하게.
        for (SekaiSkillNode n : nodes) {
            if (n.prerequisiteId == null) continue;
            SekaiSkillNode pre = byId.get(n.prerequisiteId);
            if (pre == null) continue;
            float[] p = pos.get(pre.id);
            float[] c = pos.get(n.id);
            if (p == null || c == null) continue;
            // This is the same rule as the prerequisite check in canLearn: the edge is lit once
            // the prerequisite reaches the required level.
            boolean on = pre.currentLevel >= n.prerequisiteLevel;
            int edgeColor = on ? SekaiWidgetColors.TREE_EDGE_ON : SekaiWidgetColors.TREE_EDGE_OFF;
            // half 2 draws a 4px-wide line and half 1 a 2px one.
            drawSoftLine(ctx, (int) p[0], (int) p[1], (int) c[0], (int) c[1], edgeColor, on ? 2 : 1);
        }

        // (4) 노드.
        for (SekaiSkillNode n : nodes) {
            float[] c = pos.get(n.id);
            if (c == null) continue;
            renderNode(ctx, font, (int) c[0], (int) c[1], n);
        }

        // (4.5) 노드 이름 라벨 — 축소 zoom 에서는 숨김.
        if (z >= LABEL_MIN_ZOOM) {
            // This is reached only at zoom 0.85 and up.
            for (SekaiSkillNode n : nodes) {
                float[] c = pos.get(n.id);
                if (c == null) continue;
                boolean active = n.currentLevel > 0 || canLearn(n);
                // The label is centered 7px below the node's bottom edge.
                drawLabelChip(ctx, font, n.displayName, (int) c[0], (int) c[1] + NODE_HALF + 7,
                        SekaiWidgetColors.TREE_LABEL_CHIP, active ? SekaiWidgetColors.TREE_LABEL : SekaiWidgetColors.TREE_LABEL_MUTED);
            }
        }

        viewport.unapply(ctx);
        viewport.endScissor(ctx);
    }

    /** colCx 컬럼 근처 노드들의 콘텐츠 최대 y (세로선 바닥). */
    private int columnBottomY(int colCx) {
        // Only positions within SAME_TIER_DX of the column x count toward its bottom.
        int bottom = Integer.MIN_VALUE;
        for (float[] c : pos.values()) {
            if (Math.abs(c[0] - colCx) <= SAME_TIER_DX) {
                bottom = Math.max(bottom, (int) c[1]);
            }
        }
        return bottom == Integer.MIN_VALUE ? colCx : bottom;
    }

    /**
     * 노드 하나.
     * 상태별 sprite → 아이콘 → (비활성이면) 어두운 오버레이 → 레벨 pip 순으로 그린다.
     */
    private void renderNode(GuiGraphicsExtractor ctx, Font font, int nx, int ny,
                             SekaiSkillNode n) {
        boolean learned = n.currentLevel > 0;
        // A maxLevel of 0 counts as maxed even with nothing learned, so such a node shows the
        // MAXED sprite.
        boolean maxed = n.currentLevel >= n.maxLevel;
        boolean learnable = canLearn(n);
        boolean active = learned || learnable;
        int r = NODE_HALF;

        // (1) 상태 sprite — MAXED > LEARNED > LEARNABLE > LOCKED 우선순위.
        SekaiSkillNodeSprite.NodeState state = maxed      ? SekaiSkillNodeSprite.NodeState.MAXED
                                          : learned    ? SekaiSkillNodeSprite.NodeState.LEARNED
                                          : learnable  ? SekaiSkillNodeSprite.NodeState.LEARNABLE
                                          :              SekaiSkillNodeSprite.NodeState.LOCKED;
        SekaiSkillNodeSprite.blit(ctx, nx, ny,
                state, SekaiSkillNodeSprite.badgeOf(n.skillType));

        // (2) 아이콘 — 노드 중앙 16x16.
        SekaiIcon.draw(ctx, font, n.id, nx - 8, ny - 8, 16);

        // (3) 비활성 overlay.
        if (!active) {
            // The overlay radius is 13, one less than the half node size.
            SekaiPlayerHead.fillCircle(ctx, nx, ny, r - 1, 0x66_E4_D8_C0);
        }

        // (4) 레벨 — 노드 바닥 근처.
        renderLevelPips(ctx, font, nx, ny + r - 1, n, maxed);
    }

    /** 레벨 pip 도트. max 1~5 면 도트, max&gt;5 면 "현재/최대" 텍스트 chip. */
    private static void renderLevelPips(GuiGraphicsExtractor ctx, Font font,
                                         int nx, int dotY, SekaiSkillNode n, boolean maxed) {
        // A maxLevel of 0 or less still shows one dot. Levels above max fill at most max dots.
        int max = Math.max(1, n.maxLevel);
        int cur = Math.min(n.currentLevel, max);
        if (max <= 5) {
            int gap = 4;
            // Dots are 4px apart and centered on nx; e.g. max 5 spans nx-8 to nx+8. Each radius-1
            // dot is a 3px plus shape.
            int totalW = (max - 1) * gap;
            int startX = nx - totalW / 2;
            for (int i = 0; i < max; i++) {
                int px = startX + i * gap;
                boolean filled = i < cur;
                int color = filled ? (maxed ? SekaiWidgetColors.NODE_FRAME_MAXED : SekaiWidgetColors.NODE_FRAME_LEARNED) : SekaiWidgetColors.NODE_FRAME_LOCKED;
                SekaiPlayerHead.fillCircle(ctx, px, dotY, 1, color);
            }
        } else {
            // Above 5 levels, a text chip replaces the dots.
            String t = cur + "/" + max;
            int tw = font.width(t);
            ctx.fill(nx - tw / 2 - 2, dotY - 4, nx + tw / 2 + 2, dotY + 5, SekaiWidgetColors.TREE_LABEL_CHIP);
            ctx.centeredText(font, Component.literal(t), nx, dotY - 3,
                    maxed ? SekaiWidgetColors.dim(SekaiWidgetColors.NODE_FRAME_MAXED, 0.7f) : SekaiWidgetColors.TREE_LABEL);
        }
    }

    // --------------------------------------------------------------------------------
    // path/label helper
    // --------------------------------------------------------------------------------

    private static void drawSoftLine(GuiGraphicsExtractor ctx, int x1, int y1, int x2, int y2, int color, int half) {
        int dx = Math.abs(x2 - x1), dy = Math.abs(y2 - y1);
        int steps = Math.max(dx, dy);
        // A zero-length line draws nothing, not even a single point.
        if (steps == 0) return;
        for (int i = 0; i <= steps; i++) {
            // Stepping along the longer axis moves at most 1px per step. Integer division
            // truncates toward zero.
            int px = x1 + (x2 - x1) * i / steps;
            int py = y1 + (y2 - y1) * i / steps;
            ctx.fill(px - half, py - half, px + half, py + half, color);
        }
    }

    private static void drawLabelChip(GuiGraphicsExtractor ctx, Font font,
                                      String text, int cx, int cy, int chipBg, int textColor) {
        // Null or empty text draws no chip.
        if (text == null || text.isEmpty()) return;
        int tw = font.width(text);
        ctx.fill(cx - tw / 2 - 3, cy - 5, cx + tw / 2 + 3, cy + 5, chipBg);
        ctx.centeredText(font, Component.literal(text), cx, cy - 4, textColor);
    }

    // --------------------------------------------------------------------------------
    // 툴팁 — 뷰포트 변환 밖(screen 좌표)에서 그린다
    // --------------------------------------------------------------------------------

    /**
     * screen 좌표 마우스 커서 아래 노드의 자세한 정보를 뷰포트 안에 클램프해 그린다.
     */
    public void renderHoverTooltip(GuiGraphicsExtractor ctx, Font font, int mouseX, int mouseY) {
        // Mouse coordinates here are screen coordinates; nodeAt converts them to tree coordinates.
        SekaiSkillNode hovered = nodeAt(mouseX, mouseY);
        if (hovered == null) return;

        List<String> lines = new ArrayList<>();
        lines.add(hovered.displayName + "  (" + skillTypeLabel(hovered.skillType) + ")");
        lines.add("레벨 " + hovered.currentLevel + "/" + hovered.maxLevel
                + "   요구 Lv " + hovered.requiredLevel);
        if (hovered.prerequisiteId != null) {
            SekaiSkillNode pre = byId.get(hovered.prerequisiteId);
            lines.add("선행: " + (pre != null ? pre.displayName : hovered.prerequisiteId)
                    + " Lv" + hovered.prerequisiteLevel);
        }
        if (hovered.description != null && !hovered.description.isEmpty()) {
            lines.add(hovered.description);
        }
        // Reasons follow canLearn's check order, so the first failing check is reported. The last
        // case covers a missing prerequisite node or one below the required level.
        if (!canLearn(hovered)) {
            String reason;
            if (hovered.currentLevel >= hovered.maxLevel) {
                reason = "최대 레벨 도달";
            } else if (skillPoints <= 0) {
                reason = "스킬 포인트가 없습니다";
            } else if (playerLevel < hovered.requiredLevel) {
                reason = "레벨이 부족합니다";
            } else {
                reason = "선행 스킬이 필요합니다";
            }
            lines.add(reason);
        } else {
            lines.add("클릭하여 학습 (SP " + skillPoints + ")");
        }

        int maxW = 0;
        for (String s : lines) maxW = Math.max(maxW, font.width(s));
        int pad = 5, lineH = 10;
        int tw = maxW + pad * 2;
        int th = lines.size() * lineH + pad * 2;

        // 뷰포트 안에서 마우스 옆에 클램프.
        int vx = viewport.viewX(), vy = viewport.viewY();
        int vw = viewport.viewW(), vh = viewport.viewH();
        // The tooltip prefers 10px right of and 6px above the cursor, pulled back to fit. If it is
        // larger than the viewport, Math.max pins it to the left or top edge.
        int tx = Math.max(vx, Math.min(mouseX + 10, vx + vw - tw));
        int ty = Math.max(vy, Math.min(mouseY - 6, vy + vh - th));

        SekaiRoundPanel.render(ctx, tx, ty, tx + tw, ty + th, SekaiWidgetColors.TREE_BG_TOP, SekaiWidgetColors.FRAME_GOLD);
        for (int i = 0; i < lines.size(); i++) {
            int color = (i == 0) ? SekaiWidgetColors.TREE_LABEL : SekaiWidgetColors.TREE_LABEL_MUTED;
            ctx.text(font, Component.literal(lines.get(i)), tx + pad, ty + pad + i * lineH, color, false);
        }
    }

    /** 마우스 휠 줌. 뷰포트로 위임. */
    public void scroll(double mouseX, double mouseY, double verticalAmount) {
        viewport.zoomAt(mouseX, mouseY, verticalAmount);
    }

    /** 드래그 팬. 뷰포트로 위임. */
    public void panBy(double dx, double dy) {
        viewport.panBy(dx, dy);
    }

    public boolean mouseClicked(double mouseX, double mouseY) {
        SekaiSkillNode clicked = nodeAt(mouseX, mouseY);
        // Returns true only when a node was hit and a callback is set; otherwise the click is left
        // to the caller.
        if (clicked != null && onClick != null) {
            onClick.onClick(clicked);
            return true;
        }
        return false;
    }

    /** screen 좌표의 마우스 위치에 있는 노드를 찾는다. */
    private SekaiSkillNode nodeAt(double mx, double my) {
        // Points outside the viewport never hit, even where transformed content extends there.
        if (!viewport.inViewport(mx, my)) return null;
        float tmx = viewport.toTreeX(mx);
        float tmy = viewport.toTreeY(my);
        for (SekaiSkillNode n : nodes) {
            float[] c = pos.get(n.id);
            if (c == null) continue;
            // This is a half-open box test. Where boxes overlap, the earliest node in list order
            // wins, though a later one is drawn on top.
            if (tmx >= c[0] - NODE_HALF && tmx < c[0] + NODE_HALF
                    && tmy >= c[1] - NODE_HALF && tmy < c[1] + NODE_HALF) {
                return n;
            }
        }
        return null;
    }

    public boolean inViewport(double mx, double my) {
        return viewport.inViewport(mx, my);
    }

    private static String skillTypeLabel(String skillType) {
        // A null or unknown type gets the default label.
        switch (skillType == null ? "" : skillType.toUpperCase(Locale.ROOT)) {
            case "ULTIMATE": return "궁극기";
            case "PASSIVE":  return "패시브";
            default: return "액티브";
        }
    }
}
