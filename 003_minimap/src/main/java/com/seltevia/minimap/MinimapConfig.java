package com.seltevia.minimap;

public final class MinimapConfig {
    private MinimapConfig() {
    }

    public static final String MOD_ID = "sekai-minimap";

    // ---- HUD 디스크 크기 ----
    /** HUD 디스크 반경 (픽셀). 지름 96px. */
    public static final int HUD_RADIUS = 48;
    public static final int HUD_MARGIN = 6;

    // ---- HUD 샘플링 ----
    public static final int HUD_CELL_PX = 2;
    public static final int HUD_BLOCKS_PER_CELL = 1;
    /** HUD 지형 반경 = HUD_SCAN_HALF + 안전여유 → 48px/2 + 6 = 30블록 */
    public static final int HUD_SCAN_HALF = 30;

    /** HUD 마스크 테스트 여유: (반경 - margin) + slack → 내접원 밖 모서리 믹스는 전부 거름 */
    public static final int HUD_MASK_SLACK_PX = 3;

    // ---- 캐시 ----
    public static final long REBUILD_MS = 350;
    /** 이동 없이 캐시를 강제 재구축하는 최대 간격(ms). 메이스 낙하/TNT 파괴/피스톤 등 '블록만 바뀌는'
     *  사건은 플레이어가 안 움직이므로 게이트가 막지만, 이 주기로 갱신해 최대 ~3초 내 반영. */
    public static final long MAX_STALE_MS = 3000;

    // ---- 지형 음영 ----
    public static final double SHADE_HIGH = 1.00;
    public static final double SHADE_FLAT = 0.86;
    public static final double SHADE_LOW = 0.70;

    // ---- 야외/지하 판정 ----
    public static final int ROOF_SCAN_UP = 6;
    public static final int ROOF_SCAN_START = 2;
    /** 지하 판정이 안정적으로 바뀌려면 같은 결과가 연속 N RENDER 프레임 유지돼야 한다. 경계 왕복 즉시 전환 방지. */
    public static final int MODE_HYSTERESIS_TICKS = 8;
    public static final int CAVE_SCAN_UP = 4;
    public static final int CAVE_SCAN_DOWN = 16;
    /** 지표면 천장 없음 판정: 위로 24블록 안에 솔리드가 없으면 '열려 있음'. */
    public static final int SURFACE_CEILING = 24;

    // ---- 엔티티 레이더 ----
    /** ClientLevel.entitiesForRendering() 기준 위/아래 허용. 플레이어 발치 대비 현재 층의 적만 점으로. */
    public static final double ENTITY_Y_WINDOW = 16.0;
    /** 이 Y-차 이내(±3, 같은 발판 레벨)인 적은 옅게 하지 않고 정상 밝기로 표시 */
    public static final double ENTITY_SAME_LEVEL = 3.0;
    public static final int BLIP_FADE_MIN_ALPHA = 112;

    // ---- 2D세카이 팔레트 (ARGB) ----
    public static final int BG_DARK = 0xE6_10131C;
    public static final int FRAME_GOLD = 0xFF_F59F0A;
    public static final int FRAME_GOLD_DARK = 0xFF_7A5C28;
    public static final int COMPASS_TEXT = 0xFF_EDE3C4;
    public static final int COORD_TEXT = 0xFF_EDE3C4;
    public static final int COORD_BG = 0xB0_0B0E16;
    public static final int PLAYER_DOT = 0xFF_FFFFFF;
    public static final int PLAYER_ARROW = 0xFF_F59F0A;
    public static final int BLIP_HOSTILE = 0xFF_E0405A;
    public static final int BLIP_PASSIVE = 0xFF_6FCF7F;
    public static final int BLIP_PLAYER = 0xFF_FFFFFF;
    public static final int BLIP_BOSS = 0xFF_FF3030;

    // ---- 줌 단계 (semi/M 풀맵) ----
    /** 줌 단계 [cellPx, blocksPerCell]. 픽셀이 커지는 방향이 look-in. */
    public static final int[][] ZOOM_LEVELS = {
            {4, 1}, {3, 1}, {2, 1}, {1, 1}, {1, 2}, {1, 4}, {1, 8}
    };
    public static final int ZOOM_DEFAULT_INDEX = 2;
    /** 텍스처 캐시의 최대 반경 (픽셀). */
    public static final int MAX_TEXTURE_PX_HALF = 512;
}
