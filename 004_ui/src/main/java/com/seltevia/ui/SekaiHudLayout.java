package com.seltevia.ui;

/**
 * 게임 HUD 좌표/크기/색 상수(GUI px).
 */
public final class SekaiHudLayout {
    private SekaiHudLayout() {}

    /** 화면 가장자리 여백(GUI px). */
    public static final int MARGIN = 8;

    // ── 좌하단 원형 아바타 ──
    public static final int VITALS_X = 8;
    public static final int VITALS_BOTTOM = 8;
    /**
     * The diameter is 38, so with VITALS_X 8 the avatar spans x 8 to 46.
     */
    public static final int AVATAR_RADIUS = 19;

    // ── 핫바 위 체력/MP/배고픔 필 바 ──
    public static final int BAR_HP_W = 100;
    public static final int BAR_HP_H = 7;
    public static final int BAR_SUB_W = 80;
    public static final int BAR_SUB_H = 5;
    public static final int VITALS_ROW_HP = 8;
    public static final int VITALS_ROW_SUB = 6;
    /** 수치 텍스트가 바 오른쪽에 그려지므로 블록 중앙정렬 시 더하는 폭. */
    public static final int BAR_TEXT_RSV = 30;
    /** 바 블록 바닥이 화면 하단에서 떠 있는 거리. */
    public static final int BARS_BOTTOM = 30;

    /** 레벨 뱃지. */
    public static final int BADGE_H = 10;
    public static final int BADGE_W = 12;

    // ── 갑옷 픽셀 행 ──
    public static final int ARMOR_PIP = 8;
    public static final int ARMOR_ROW_GAP = 3;

    // ── 마이크 상태 배지 ──
    public static final int MIC_SIZE = 9;

    // ── 핫바 ──
    public static final int HOTBAR_SLOT_STEP = 22;
    public static final int HOTBAR_BOTTOM = 8;

    // ── 스킬 숏컷 바(우하단) ──
    public static final int SKILLBAR_SLOT = 22;
    public static final int SKILLBAR_GAP = 4;
    public static final int SKILLBAR_COUNT = 4;
    public static final int SKILLBAR_BOTTOM = 8;
    /**
     * There must be at least SKILLBAR_COUNT entries, since the skill bar indexes this array by
     * slot.
     */
    public static final String[] SKILLBAR_KEYS = {"Q", "Z", "X", "C"};
    public static final int SKILLBAR_EMPTY = -9735552;

    // ── RPG 정보(우하) ──
    public static final int RPG_RIGHT = 8;
    /**
     * The skill bar top is guiHeight − 8 − 22 = guiHeight − 30, so RPG rows begin 4 px above it.
     */
    public static final int RPG_BOTTOM = 34;
    public static final int RPG_ROW = 13;

    // ── 스킬 쿨다운 칩(우하 RPG 줄) ──
    public static final int CD_SLOT = 18;
    public static final int CD_SLOT_GAP = 4;

    // ── 던전 HUD(좌상단) ──
    public static final int DUNGEON_X = 8;
    public static final int DUNGEON_TOP = 8;
    public static final int DUNGEON_W = 150;
    public static final int DUNGEON_PAD = 6;
    public static final int DUNGEON_ROW = 12;
    public static final int DUNGEON_HEART = 9;
    public static final int DUNGEON_TIMER_WARN = -38015;
    public static final int DUNGEON_HEART_FULL = -38015;
    public static final int DUNGEON_HEART_EMPTY = -9735552;

    // ── 색 ──
    public static final int ARMOR_TINT = -4601898;
    public static final int ARMOR_EMPTY = -9735552;
    public static final int BUFF_TINT = -5708081;
    public static final int CD_OVERLAY = -1728053248;

    /**
     * v / max 를 0~1 로 클램프한 비율. max 가 0 이하이면 0.
     */
    public static float ratio(float v, float max) {
        if (max <= 0f) {
            return 0f;
        }
        // For example, ratio(5, 20) = 0.25, ratio(25, 20) = 1 and ratio(−3, 20) = 0.
        float r = v / max;
        return r < 0f ? 0f : (r > 1f ? 1f : r);
    }
}
