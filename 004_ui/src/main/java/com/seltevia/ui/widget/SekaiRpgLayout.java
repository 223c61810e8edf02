package com.seltevia.ui.widget;

/**
 * 2D세카이 RPG 메인 화면 레이아웃 계산기.
 *
 * <p>화면 구성:
 * <pre>
 *   ┌─ 헤더 (칩, 도움말 아이콘, 세그먼트 탭) ───────────┐
 *   ├─ 콘텐츠 (가운데 정렬 카드 — 최대 520 wide) ──────┤
 *   ├─ 바인드 슬롯 (스킬 탭 전용) ──────────────────────┤
 *   └─ 상태 스트립 ─────────────────────────────────────┘
 * </pre>
 */
public record SekaiRpgLayout(
        int width,
        int height,
        boolean skillTab,
        int contentX1, int contentX2,
        int contentW,
        int headerY1, int headerY2,
        int contentTop, int contentBottom,
        int bindBarH,
        int statusLine1Y) {

    // ── 그리드 토큰 ─────────────────────────────────────────
    /** 콘텐츠 좌우 여백. */
    private static final int MARGIN_X = 16;
    /** 콘텐츠 카드 최소 폭 — 작은 창에서도 읽기 가능. */
    private static final int CONTENT_W_MIN = 320;
    /** 콘텐츠 카드 최대 폭 — 큰 창에서도 중앙 정렬, 카드가 화면 전체를 차지하지 않게. */
    private static final int CONTENT_W_MAX = 520;

    /** 헤더 상단 여백. */
    private static final int HEADER_TOP = 6;
    private static final int HEADER_H = 34;     // SP/스탯 + EXP 2줄 헤더
    private static final int HEADER_TO_CONTENT = 4;

    /** 세그먼트 탭 3개 전체 폭/높이. */
    public static final int SEG_W = 126;
    public static final int SEG_H = 16;
    private static final int SEG_PAD = 8;
    public static final int SEG_COUNT = 3;
    /** 도움말 아이콘 크기. */
    private static final int HELP_SIZE = 12;

    /** 상태 스트립 높이. */
    private static final int STATUS_H = 12;
    private static final int BIND_BAR_GAP = 0;
    /** 콘텐츠 카드 최소 높이 (확보 안 되면 stretch). */
    private static final int CONTENT_MIN_H = 80;

    /** 바인드 슬롯 (Q Z X C) — 정사각형 24×24, 4개 일렬. */
    public static final int BIND_SLOT = 24;
    public static final int BIND_GAP = 6;

    /** 폭 {@code width} 기준 콘텐츠/세그/도움말 좌표 계산. */
    public static SekaiRpgLayout of(int width, int height, boolean skillTab) {
        // For example, width 400 gives 368, width 1000 is capped at 520, and width 300 is raised
        // to 320.
        int contentW = clamp(width - MARGIN_X * 2, CONTENT_W_MIN, CONTENT_W_MAX);
        // That raised 320 is wider than a 300px screen, so this cuts it back to the screen width.
        if (contentW > width) contentW = width; // 화면 자체가 너무 좁으면 풀폭
        int contentX1 = (width - contentW) / 2;
        int contentX2 = contentX1 + contentW;

        int headerY1 = HEADER_TOP;
        int headerY2 = headerY1 + HEADER_H;
        // With these tokens the header spans y 6..40 and the content starts at 44.
        int contentTop = headerY2 + HEADER_TO_CONTENT;

        // The bind bar only takes height on the skill tab (24px); otherwise it is 0.
        int bindBarH = skillTab ? (BIND_SLOT + 0) : 0;
        int statusLine1Y = height - 10; // 상태 스트립 첫 줄 y
        // 콘텐츠 하단: 바인드바 또는 상태 스트립 직전
        int contentBottom = height - STATUS_H - bindBarH - BIND_BAR_GAP;
        // 최소 높이 보장: 모자라면 콘텐츠 stretch (화면 끝까지 확장)
        if (contentBottom < contentTop + CONTENT_MIN_H) {
            // Here the minimum height wins over the bind bar and status strip, capped at height -
            // 4. For example, height 100 gives min(96, 124) = 96.
            contentBottom = Math.min(height - 4, contentTop + CONTENT_MIN_H);
        }
        return new SekaiRpgLayout(width, height, skillTab,
                contentX1, contentX2, contentW,
                headerY1, headerY2,
                contentTop, contentBottom,
                bindBarH, statusLine1Y);
    }

    // ── 도우미 좌표 ────────────────────────────────────────
    /** 세그먼트 탭 {@code index} 의 x1·y1·w·h. */
    public int[] segTabRect(int index) {
        // Three 42px cells fill exactly SEG_W (126). The index is not range-checked.
        int x0 = contentX2 - SEG_PAD - SEG_W; // 우측 정렬, SEG_PAD 만큼 띄움
        int cellW = 42;
        int x = x0 + index * cellW;
        // The tabs are centred vertically in the header: 6 + (34 - 16) / 2 = 15.
        int y = headerY1 + (HEADER_H - SEG_H) / 2;
        return new int[]{x, y, cellW, SEG_H};
    }

    /** 편의용: skill 탭 여부로 segTabRect(1) 또는 segTabRect(0). */
    public int[] segTabRect(boolean skill) { return segTabRect(skill ? 1 : 0); }

    /** 도움말 아이콘 rect — segTabs 의 왼쪽, 헤더 카드 정중앙(수직). */
    public int[] helpIconRect() {
        // The help icon sits 6px left of tab 0. Its y is 6 + (34 - 12) / 2 = 17.
        int[] seg = segTabRect(false);
        return new int[]{seg[0] - 6 - HELP_SIZE, headerY1 + (HEADER_H - HELP_SIZE) / 2,
                HELP_SIZE, HELP_SIZE};
    }

    /** 헤더 칩(SP/스탯 등)이 segTabs 와 도움말 아이콘을 침범하지 않게 경계 선언. */
    public int headerChipRight() { return helpIconRect()[0] - 6; }

    /** 바인드 슬롯 Q Z X C 첫 슬롯 좌표. */
    public int bindBarLeft() {
        // The bar is 4 × 24 + 3 × 6 = 114px wide and is centred on the full screen width, not the
        // content card.
        int totalW = 4 * BIND_SLOT + 3 * BIND_GAP;
        return (width - totalW) / 2;
    }

    public int bindSlotX(int i) {
        // i is expected to be 0..3 and is not checked.
        return bindBarLeft() + i * (BIND_SLOT + BIND_GAP);
    }

    public int bindBarY() {
        int y = contentBottom + BIND_BAR_GAP;
        // 상태 스트립과 충돌 방지 — 스트립 직전까지만 내림
        return Math.min(y, statusLine1Y - BIND_SLOT - 2);
    }

    private static int clamp(int v, int lo, int hi) {
        return v < lo ? lo : (v > hi ? hi : v);
    }
}
