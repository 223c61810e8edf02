package com.seltevia.ui.widget;

import com.seltevia.uikit.SekaiPalette;

/**
 * 위젯 공용 색 팔레트 상수 모음.
 * 매직 넘버를 피해 일관된 색 사용을 보장한다.
 */
public final class SekaiWidgetColors {

    /**
     * Private constructor, because the class only holds constants and static helpers and is never
     * instantiated.
     */
    private SekaiWidgetColors() {}

    // ── 패널/슬롯 ─────────────────────────────────────────────
    public static final int PANEL_BG = 0xE610131C;            // 패널 본체 반투명 배경 (~90% 불투명)
    public static final int SLOT_BG = 0xC60B0E16;             // 슬롯 셀 배경 반투명
    public static final int FRAME_GOLD = 0xFFF59F0A;          // 프레임 골드
    public static final int FRAME_GOLD_DARK = 0xFF7A5C28;     // 프레임 골드 (어두운 톤)
    public static final int BUTTON_BG = 0xC6232838;           // 버튼 배경 (반투명)
    public static final int BUTTON_HOVER = 0xD63A4258;        // 호버 시 살짝 밝은 버튼 배경
    public static final int BUTTON_DISABLED = 0x80161A24;     // 비활성 (반투명)
    public static final int TOOLTIP_BG = 0xF00B0E16;          // 툴팁 배경 (거의 불투명)

    // ── 텍스트 ────────────────────────────────────────────────
    public static final int TEXT_PRIMARY = 0xFFEDE3C4;        // 본문 텍스트 (밝은 크림)
    public static final int TEXT_MUTED = 0xFF8A8F9C;          // 보조 텍스트 (회색)

    // ── 등급(레어도) → 색 ─────────────────────────────────────
    public static final int RARITY_COMMON = 0xFF9CA3AF;       // 회색
    public static final int RARITY_RARE = 0xFF3B82F6;         // 블루
    public static final int RARITY_EPIC = 0xFFA855F7;         // 퍼플
    public static final int RARITY_LEGENDARY = 0xFFF59E0B;    // 앰버골드

    // ── 직업 테마 ─────────────────────────────────────────────
    public static final int WARRIOR_THEME = 0xFFD8503C;       // 레드
    public static final int MAGE_THEME = 0xFF4C8BE0;          // 블루
    public static final int ARCHER_THEME = 0xFF52B765;        // 그린
    public static final int ROGUE_THEME = 0xFF9B6FD4;         // 라벤더
    public static final int HYBRID_THEME = 0xFFD9A441;        // 골드

    // ── 슬롯 그리드 상태 ──────────────────────────────────────
    public static final int SLOT_ACCEPT = 0xFF52B765;         // 허용 (그린)
    public static final int SLOT_REJECT = 0xFF6B7280;         // 거부 (회색)
    public static final int SLOT_INSET_BG = 0xFF8B8B8B;       // 슬롯 안쪽 채움 (회색)
    public static final int SLOT_BEVEL_DARK = 0xFF373737;     // 베벨 어두운 면
    public static final int SLOT_BEVEL_LIGHT = 0xFFFFFFFF;    // 베벨 밝은 면 (순백)

    // ── HP·MP 바 ──────────────────────────────────────────────
    public static final int HP_PINK = 0xFFFF9FB2;             // HP 일반 (핑크)
    public static final int HP_RED = 0xFFFF6B81;              // HP 저체력 (레드)
    public static final int HP_TRACK = 0xFF8A4A55;            // HP 트랙 (어두운 로즈)
    public static final int MP_SKY = 0xFF8FD3FF;              // MP 하이라이트 (스카이블루)
    public static final int MP_BLUE = 0xFF5FB0F0;             // MP 일반 (블루)

    // ── 허기·경험치 ───────────────────────────────────────────
    public static final int HUNGER_ORANGE = 0xFFFFC07A;        // 허기 일반 (주황)
    public static final int HUNGER_ORANGE_SOFT = 0xCCE8B57A;   // 허기 부드러운 톤 (반투명 주황)
    public static final int HUNGER_BEIGE = 0xFFE8C9A0;         // 허기 베이지
    public static final int EXP_MINT = 0xFFA8E6CF;             // 경험치 일반 (민트)
    public static final int EXP_GOLD = 0xFFFFE39A;             // 경험치 골드

    // ── 추가 팔레트 ───────────────────────────────────────────
    public static final int PANEL_CREAM = 0xF2FFF6E9;          // 크림 패널 면 (~95%)
    public static final int PANEL_BEIGE = 0xF2F2E4CC;          // 베이지 패널 면 (~95%)
    public static final int SHADOW_SOFT = 0x40000000;          // 부드러운 그림자 (~25%)
    public static final int HEART_EMPTY = 0xFF6B5E55;          // 빈 하트 (다크 그레이브라운)
    public static final int MIC_SENDING = 0xFF6BD98C;          // 마이크 송신 중 (초록)
    public static final int MIC_MUTED = 0xFFFF6B81;            // 마이크 음소거 (빨강)
    public static final int MIC_OUTLINE = 0xCC101824;          // 마이크 라인 (어두운 네이비)
    public static final int AVATAR_DISC_BG = 0xCC1A2230;       // 아바타 원형 디스크 (어두운 슬레이트)
    public static final int BAR_TRACK_LIGHT = 0xE6F4F1EA;      // 밝은 컬러바 트랙 (라이트 톤)

    // ── 스킬트리 캔버스 ───────────────────────────────────────
    public static final int TREE_BG_TOP = 0xF0FBF4E6;          // 트리 배경 그라데이션 상단 (밝은 크림)
    public static final int TREE_BG_BOTTOM = 0xF0F2E6CE;       // 트리 배경 그라데이션 하단 (베이지)
    public static final int TREE_RING = 0x3FD9B86A;            // 섹터 구분 링 (반투명 골드)
    public static final int TREE_HUB = 0xFFFFD98A;             // 중앙 허브 (연한 골드)
    public static final int TREE_HUB_RING = 0xFFD9A441;        // 중앙 허브 외곽 링
    public static final int TREE_EDGE_ON = 0xFF7FCBA8;         // 활성 엣지 (민트)
    public static final int TREE_EDGE_OFF = 0x66B8A98A;        // 비활성 엣지 (반투명)
    public static final int NODE_BG_LOCKED = 0xF0E4D8C0;       // 잠긴 노드 채움
    public static final int NODE_BG_ACTIVE = 0xFFFFF7E8;       // 활성 노드 채움 (밝은 크림)
    public static final int NODE_FRAME_LOCKED = 0xFFC9B68C;    // 잠긴 노드 테두리
    public static final int NODE_FRAME_LEARNABLE = 0xFFF6C75A; // 습득 가능 테두리 (골드)
    public static final int NODE_FRAME_LEARNED = 0xFF7BB8E8;   // 습득 완료 테두리 (블루)
    public static final int NODE_FRAME_MAXED = 0xFFFFB36B;     // 최대 레벨 테두리 (오렌지)
    public static final int NODE_GLOW_LEARNABLE = 0x80FFD98A;  // 습득 가능 노드 후광 (반투명 골드)
    public static final int TREE_LABEL = 0xFF6B5440;           // 트리 텍스트 (브라운)
    public static final int TREE_LABEL_MUTED = 0xFFA89878;     // 보조 텍스트
    public static final int TREE_LABEL_CHIP = 0xCCFFF7E8;      // 라벨 칩 바탕 (반투명 크림)
    public static final int TREE_SECTOR_CHIP = 0xE6FBF4E6;     // 섹터 라벨 칩 바탕

    // ── 등급 → 색 ─────────────────────────────────────────────
    /** 등급 문자열(COMMON/RARE/EPIC/LEGENDARY) → 색. */
    public static int rarityColor(String rarity) {
        // 등급 색은 SekaiPalette에 위임.
        return SekaiPalette.rarityColor(rarity);
    }

    /** 직업 ID → 테마 색. */
    public static int classTheme(String rpgClass) {
        // A null ID gets the same fallback as any unknown ID in the default branch below.
        if (rpgClass == null) return FRAME_GOLD;
        // Upper-casing makes the match case-insensitive, so "mage" and "Mage" both give
        // MAGE_THEME.
        return switch (rpgClass.toUpperCase()) {
            case "WARRIOR" -> WARRIOR_THEME;
            case "MAGE" -> MAGE_THEME;
            case "ARCHER" -> ARCHER_THEME;
            case "ROGUE" -> ROGUE_THEME;
            case "HYBRID" -> HYBRID_THEME;
            default -> FRAME_GOLD;
        };
    }

    /** 직업 ID → 어둡게 낮춘 테마 색. */
    public static int classThemeDim(String rpgClass) {
        // A factor of 0.4 keeps 40% of each channel. For WARRIOR_THEME 0xFFD8503C, R 216→86, G
        // 80→32 and B 60→24, which gives 0xFF562018.
        return dim(classTheme(rpgClass), 0.4f);
    }

    /** ARGB 색을 비율만큼 어둡게. 알파는 유지. */
    public static int dim(int argb, float factor) {
        int a = (argb >>> 24) & 0xFF;
        // The factor must stay within 0–1. Above 1 a channel can exceed 255 and spill into the
        // next channel's bits, and a negative factor corrupts the packing. The int cast truncates
        // the result.
        int r = (int) (((argb >> 16) & 0xFF) * factor);
        int g = (int) (((argb >> 8) & 0xFF) * factor);
        int b = (int) ((argb & 0xFF) * factor);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /** HP 비율(0~1)이 0.3 이하면 레드, 아니면 핑크. */
    public static int hpTint(float ratio) {
        // The threshold is inclusive, so exactly 0.3 is already red. NaN compares false and yields
        // pink.
        return ratio <= 0.3f ? HP_RED : HP_PINK;
    }

    /** 파스텔화: 알파는 유지한 채 RGB를 흰색 쪽으로 45% 끌어올린다. */
    public static int pastelize(int argb) {
        // Alpha is extracted unsigned and written back unchanged, so translucent colours stay
        // equally translucent.
        int a = (argb >>> 24) & 0xFF;
        int r = (argb >> 16) & 0xFF;
        int g = (argb >> 8) & 0xFF;
        int b = argb & 0xFF;
        // 114.75 is 255 × 0.45, so each channel becomes c·0.55 + 255·0.45 and moves 45% of the way
        // toward 255. For example, 0 becomes 115, 255 stays 255, and the RARE blue channel 0x3B
        // (59) becomes 147. The result never leaves 0–255, so no channel spills into its
        // neighbour.
        r = Math.round(r * 0.55f + 114.75f);
        g = Math.round(g * 0.55f + 114.75f);
        b = Math.round(b * 0.55f + 114.75f);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
}
