package com.seltevia.ui.widget;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/**
 * Q Z X C 4-key 스킬 bindBar(24×24 슬롯).
 *
 * <p>좌클릭 = 학습한 시전 가능 스킬 선택 창, 우클릭 = 해당 슬롯 bind 해제.
 */
public final class SekaiSkillBindBar {

    /** bind 확정 콜백. (slot 1..4, null = unbind). */
    public interface OnBind {
        /**
         * slot is 1..4, and skillId null means unbind.
         */
        void onBind(int slot, String skillId);
    }

    private static final String[] BIND_KEYS = {"Q", "Z", "X", "C"};

    private OnBind onBind;
    private Map<Integer, String> skillBindings = Map.of();
    private Map<String, Integer> learnedSkills = Map.of();
    private Map<String, String> skillTypeById = Map.of();
    private Map<String, String> skillNameById = Map.of();

    /** 현재 열린 bind picker 슬롯(1..4). 닫혀있으면 0. */
    private int pickerSlot = 0;
    /** 마우스 좌클릭 검증용 — render 시 picker 옵션별 화면 좌표. */
    private final List<PickRow> pickRows = new ArrayList<>();

    public SekaiSkillBindBar onBind(OnBind cb) { this.onBind = cb; return this; }

    /** 스킬 데이터 갱신. */
    public void setData(Map<Integer, String> skillBindings,
                        Map<String, Integer> learnedSkills,
                        Map<String, String> skillTypeById,
                        Map<String, String> skillNameById) {
        // The maps are kept as given, not copied. Bind and unbind callbacks do not change them;
        // only a new setData does.
        this.skillBindings = skillBindings;
        this.learnedSkills = learnedSkills;
        this.skillTypeById = skillTypeById;
        this.skillNameById = skillNameById;
    }

    public boolean isPickerOpen() { return pickerSlot != 0; }
    public void closePicker() { pickerSlot = 0; }

    /** 평상시 4슬롯 그리기. */
    public void render(GuiGraphicsExtractor context, Font font, SekaiRpgLayout layout,
                       int mouseX, int mouseY) {
        int y = layout.bindBarY();
        int slot = SekaiRpgLayout.BIND_SLOT;
        // bindBar 전체 위쪽 1px 구분선.
        context.fill(layout.bindSlotX(0), y - 1, layout.bindSlotX(3) + slot, y,
                SekaiWidgetColors.FRAME_GOLD_DARK);
        for (int i = 0; i < 4; i++) {
            int sx = layout.bindSlotX(i);
            boolean hover = mouseX >= sx && mouseX < sx + slot
                    && mouseY >= y && mouseY < y + slot;
            // The bindings map is keyed 1..4, while i runs 0..3.
            boolean bound = skillBindings.get(i + 1) != null;
            // 슬롯 — 둥근 패널, 바인드/해제 상태별 채움색, hover 시 강조 테두리.
            SekaiRoundPanel.render(context, sx, y, sx + slot, y + slot,
                    bound ? SekaiWidgetColors.NODE_BG_ACTIVE
                            : SekaiWidgetColors.NODE_BG_LOCKED,
                    hover ? SekaiWidgetColors.NODE_FRAME_LEARNABLE
                            : (bound ? SekaiWidgetColors.NODE_FRAME_LEARNED
                                    : SekaiWidgetColors.NODE_FRAME_LOCKED));
            // 좌상단: 키 힌트
            context.text(font, Component.literal(BIND_KEYS[i]),
                    sx + 2, y + 1, SekaiWidgetColors.TREE_LABEL_MUTED, false);
            // 중앙: 바인드된 스킬 글리프 / 빈 슬롯 "·" / hover 시 "배치"
            String boundId = skillBindings.get(i + 1);
            if (boundId != null) {
                // The name falls back to the id. The glyph is the first char, or "?" for an empty
                // name.
                String name = skillNameById.getOrDefault(boundId, boundId);
                String glyph = name.isEmpty() ? "?" : name.substring(0, 1);
                context.centeredText(font, Component.literal(glyph),
                        sx + slot / 2, y + slot / 2 - 2, SekaiWidgetColors.TREE_LABEL);
            } else if (hover) {
                context.centeredText(font, Component.literal("배치"),
                        sx + slot / 2, y + slot / 2 - 2, SekaiWidgetColors.TREE_LABEL_MUTED);
            } else {
                context.centeredText(font, Component.literal("·"),
                        sx + slot / 2, y + slot / 2 - 2, SekaiWidgetColors.TREE_LABEL_MUTED);
            }
        }
    }

    /** 열린 bind picker 오버레이 그리기. */
    public void renderPicker(GuiGraphicsExtractor context, Font font, SekaiRpgLayout layout,
                             int mouseX, int mouseY) {
        // pickRows is rebuilt on every draw, and mouseClickedLeft tests the rows recorded by the
        // latest call.
        if (pickerSlot == 0) return;
        pickRows.clear();
        List<String> options = new ArrayList<>();
        // The options follow learnedSkills' iteration order. The learned level values are not used
        // here.
        for (Map.Entry<String, Integer> e : learnedSkills.entrySet()) {
            if (isCastableSkill(e.getKey())) options.add(e.getKey());
        }
        // 선택 창: 화면 중앙 정렬, 6px 패딩, rowH 16
        int rowH = 16;
        // For example, 3 options give 4 rows, so panelH = 26 + 4 × 16 + 8 = 98.
        int rows = options.size() + 1; // +1 for unbind row
        int panelW = 220, panelH = 26 + rows * rowH + 8;
        int px = (layout.width() - panelW) / 2;
        int py = (layout.height() - panelH) / 2;
        // The panel is kept at or below contentTop. The bottom clamp runs last and wins, but never
        // above y 4.
        if (py < layout.contentTop()) py = layout.contentTop();
        if (py + panelH > layout.height() - 4) py = Math.max(4, layout.height() - 4 - panelH);
        // dim background + panel
        context.fill(0, 0, layout.width(), layout.height(), -2013265920);
        SekaiPanel.render(context, px, py, px + panelW, py + panelH);
        context.centeredText(font,
                Component.literal(BIND_KEYS[pickerSlot - 1] + " 슬롯에 배치할 스킬"),
                layout.width() / 2, py + 8, SekaiWidgetColors.TEXT_PRIMARY);
        int ry = py + 26;
        // The unbind row always comes first and records skillId null.
        renderPickRow(context, font, px + 6, ry, panelW - 12, rowH, "— 비우기 —", null,
                mouseX, mouseY);
        ry += rowH;
        // This message is not a pick row, so clicking it closes the picker without binding.
        if (options.isEmpty()) {
            context.centeredText(font,
                    Component.literal("배치할 시전형 스킬이 없어요 (스킬트리에서 습득)"),
                    layout.width() / 2, ry + 4, SekaiWidgetColors.TEXT_MUTED);
        }
        for (String id : options) {
            String label = skillNameById.getOrDefault(id, id) + "  ("
                    + typeLabel(skillTypeById.get(id)) + ")";
            renderPickRow(context, font, px + 6, ry, panelW - 12, rowH, label, id,
                    mouseX, mouseY);
            ry += rowH;
        }
    }

    private void renderPickRow(GuiGraphicsExtractor context, Font font,
                               int x, int y, int w, int h, String label,
                               String skillId, int mouseX, int mouseY) {
        // Hover and the click test both use the row's x and y span.
        boolean hover = mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
        if (hover) context.fill(x, y, x + w, y + h, SekaiWidgetColors.SLOT_BG);
        context.text(font, Component.literal(label), x + 4, y + 4,
                hover ? SekaiWidgetColors.TEXT_PRIMARY : SekaiWidgetColors.TEXT_MUTED, false);
        // The span recorded here is exactly what mouseClickedLeft tests.
        pickRows.add(new PickRow(skillId, x, y, x + w, y + h));
    }

    /** 마우스 좌클릭 핸들. picker open 중이면 row 선택(null = 해제) 처리,
     *  그렇지 않으면 bindBar 슬롯 클릭 시 picker 열기. 처리 시 true. */
    public boolean mouseClickedLeft(SekaiRpgLayout layout, double mx, double my) {
        // While the picker is open, every left click is consumed. A click on a row picks that row.
        if (pickerSlot != 0) {
            // picker 행 클릭 검증 (가로·세로 좌표 비교)
            for (PickRow row : pickRows) {
                if (mx >= row.x0() && mx < row.x1() && my >= row.y0() && my < row.y1()) {
                    if (onBind != null) onBind.onBind(pickerSlot, row.skillId());
                    pickerSlot = 0;
                    return true;
                }
            }
            // 행 외부 클릭 — 닫기만.
            pickerSlot = 0;
            return true;
        }
        int hit = bindSlotAt(layout, mx, my);
        if (hit != 0) {
            pickerSlot = hit;
            return true;
        }
        return false;
    }

    /** 우클릭 핸들 — bind 해제. */
    public boolean mouseClickedRight(SekaiRpgLayout layout, double mx, double my) {
        // Right clicks are not handled while the picker is open; false lets the caller pass them
        // on.
        if (pickerSlot != 0) return false;
        int hit = bindSlotAt(layout, mx, my);
        if (hit != 0) {
            // Only the callback is told. skillBindings stays as it is until setData supplies new
            // data.
            if (onBind != null) onBind.onBind(hit, null);
            return true;
        }
        return false;
    }

    /** (mx,my) 가 슬롯(1..4) 어디에 들어가는지. 0 = 빗나감. */
    private int bindSlotAt(SekaiRpgLayout layout, double mx, double my) {
        int y = layout.bindBarY();
        int slot = SekaiRpgLayout.BIND_SLOT;
        // A y miss rejects the click before testing each slot.
        if (my < y || my >= y + slot) return 0;
        for (int i = 0; i < 4; i++) {
            int sx = layout.bindSlotX(i);
            if (mx >= sx && mx < sx + slot) return i + 1;
        }
        return 0;
    }

    private boolean isCastableSkill(String skillId) {
        String t = skillTypeById.get(skillId);
        if (t == null) return false;
        String u = t.toUpperCase(Locale.ROOT);
        // The match ignores case. Only ACTIVE and ULTIMATE can go in a slot, and a missing type is
        // excluded.
        return u.equals("ACTIVE") || u.equals("ULTIMATE");
    }

    private static String typeLabel(String skillType) {
        // A null or unknown type is labelled as active.
        return switch (skillType == null ? "" : skillType.toUpperCase(Locale.ROOT)) {
            case "ULTIMATE" -> "궁극기";
            case "PASSIVE" -> "패시브";
            default -> "액티브";
        };
    }

    private record PickRow(String skillId, int x0, int y0, int x1, int y1) {}
}
