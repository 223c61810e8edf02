package com.seltevia.ui;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.seltevia.ui.widget.SekaiWidgetColors;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/**
 * 서버가 보내는 토스트 알림.
 *
 * 우상단에 스택으로 표시. 5초(celebrate 은 8초) 후 페이드아웃되며 사라짐.
 * level 에 따라 좌측 색 바가 바뀜.
 */
public final class SekaiNotifyToast {

    private SekaiNotifyToast() {}

    private static final long LIFETIME_MS = 5_000L;
    private static final long FADE_MS = 600L;
    private static final int MAX_VISIBLE = 5;

    /** 토스트 1개 너비 — 우측에 살짝 띄워 정렬. */
    private static final int TOAST_W = 180;
    private static final int MARGIN = 6;
    private static final int PAD = 5;
    private static final int LINE_H = 10;

    /** 큐 (최신이 0번). */
    private static final Deque<Toast> toasts = new ArrayDeque<>();

    private static final class Toast {
        final String level;      // info | warn | error | success | celebrate
        final String tag;
        final String body;
        final String title;
        final long   bornMs;
        final long   lifetimeMs; // 토스트별 lifetime — celebrate 은 8초
        List<String> cachedLines;
        Toast(String level, String tag, String body, String title, long bornMs) {
            this.level = level; this.tag = tag; this.body = body; this.title = title; this.bornMs = bornMs;
            // celebrate 은 8초, 나머지는 LIFETIME_MS.
            this.lifetimeMs = "celebrate".equalsIgnoreCase(level) ? 8_000L : LIFETIME_MS;
        }

        List<String> lines(Font font) {
            // Wrapped once with the font of the first render. Later font changes do not rewrap
            // existing toasts.
            if (cachedLines == null) {
                List<String> out = new ArrayList<>();
                boolean celebrate = "celebrate".equalsIgnoreCase(level);
                // celebrate 의 경우 title 이 있으면 첫 줄로 추가 (별도 색으로 렌더).
                if (celebrate && title != null && !title.isEmpty()) {
                    out.add(title);
                }
                // 일반 본문. tag 가 있으면 "[tag] body". 폭 170px 기준으로 wrap.
                // celebrate 가 아니고 body 가 비었으면 title 을 본문 자리에 쓴다.
                String text = (!celebrate && body.isEmpty() && title != null) ? title : body;
                String head = (tag.isEmpty() ? "" : "[" + tag + "] ") + text;
                // Width is TOAST_W minus padding on both sides: 180 - 5*2 = 170 px.
                out.addAll(wrap(font, head, TOAST_W - PAD * 2));
                cachedLines = out;
            }
            return cachedLines;
        }
    }

    /** 페이로드 수신 시 호출. */
    public static void push(String json) {
        try {
            JsonObject o = JsonParser.parseString(json).getAsJsonObject();
            String level = o.has("level") ? o.get("level").getAsString() : "info";
            String tag   = o.has("tag")   ? o.get("tag").getAsString()   : "";
            String body  = o.has("body")  ? o.get("body").getAsString()  : "";
            String title = (o.has("title") && !o.get("title").isJsonNull())
                    ? o.get("title").getAsString() : null;
            // A message with neither body nor title is dropped. Missing level, tag and body
            // default to "info", "" and "".
            if (body.isEmpty() && (title == null || title.isEmpty())) return;
            // Added at the head and trimmed from the tail, so beyond MAX_VISIBLE the oldest toasts
            // are dropped.
            toasts.addFirst(new Toast(level, tag, body, title, System.currentTimeMillis()));
            while (toasts.size() > MAX_VISIBLE) toasts.removeLast();
        } catch (Exception ignored) {}
    }

    /** 매 프레임 — overlay 위에서 우상단 스택으로 토스트 렌더. */
    public static void render(GuiGraphicsExtractor ctx, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.options.hideGui) return;
        if (toasts.isEmpty()) return;

        long now = System.currentTimeMillis();
        // Expired toasts are removed before layout, so the survivors close the gap in the same
        // frame.
        toasts.removeIf(t -> now - t.bornMs >= t.lifetimeMs);
        if (toasts.isEmpty()) return;

        Font font = mc.font;
        int screenW = ctx.guiWidth();
        int x = screenW - TOAST_W - MARGIN;
        int y = MARGIN;

        // Each toast is placed below the previous one by its own height plus MARGIN. Heights vary
        // with line count.
        for (Toast t : toasts) {
            int h = renderToast(ctx, font, t, x, y, now);
            y += h + MARGIN;
        }
    }

    private static int renderToast(GuiGraphicsExtractor ctx, Font font, Toast t, int x, int y, long now) {
        // 페이드아웃: 수명 끝 FADE_MS 동안 alpha 감소 (lifetime 가변).
        long age = now - t.bornMs;
        float alpha = 1f;
        long remain = t.lifetimeMs - age;
        // Example: lifetime 5000, age 4700 gives remain 300 and alpha 300/600 = 0.5.
        if (remain < FADE_MS) alpha = Math.max(0f, remain / (float) FADE_MS);

        List<String> lines = t.lines(font);
        boolean celebrate = "celebrate".equalsIgnoreCase(t.level);
        // celebrate 의 첫 줄(title)은 별도 색 — 본문과 시각 분리.
        int h = lines.size() * LINE_H + PAD * 2;

        // ── 배경 (반투명, 모서리 1px 깎음) ──
        int bg = applyAlpha(SekaiWidgetColors.PANEL_BG, alpha);
        // Three fills leave the four corner pixels undrawn for a clipped look. For two lines, h is
        // 2*10 + 5*2 = 30.
        ctx.fill(x + 1, y,         x + TOAST_W - 1, y + h,     bg);
        ctx.fill(x,     y + 1,     x + 1,           y + h - 1, bg);
        ctx.fill(x + TOAST_W - 1, y + 1, x + TOAST_W, y + h - 1, bg);

        // ── 좌측 색 바 (3px) ──
        int barColor = applyAlpha(levelColor(t.level), alpha);
        // Spans columns x+1 to x+3, inside the one-pixel outline.
        ctx.fill(x + 1, y + 1, x + 4, y + h - 1, barColor);

        // ── 가느다란 외곽선 ──
        drawOutline(ctx, x, y, x + TOAST_W, y + h, applyAlpha(SekaiWidgetColors.FRAME_GOLD_DARK, alpha));

        // ── 텍스트 ──
        int ty = y + PAD;
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            // celebrate 의 title(첫 줄) 은 celebrate 색 — 본문 색과 대비.
            int color = (celebrate && i == 0) ? applyAlpha(SekaiWidgetColors.FRAME_GOLD, alpha)
                                              : applyAlpha(SekaiWidgetColors.TEXT_PRIMARY, alpha);
            ctx.text(font, Component.literal(line), x + PAD, ty, color, true);
            ty += LINE_H;
        }
        return h;
    }

    private static void drawOutline(GuiGraphicsExtractor ctx, int x1, int y1, int x2, int y2, int color) {
        ctx.fill(x1, y1, x2, y1 + 1, color);
        ctx.fill(x1, y2 - 1, x2, y2, color);
        ctx.fill(x1, y1, x1 + 1, y2, color);
        ctx.fill(x2 - 1, y1, x2, y2, color);
    }

    /** level → 좌측 색 바 색. */
    private static int levelColor(String level) {
        // Matched case-insensitively. A null or unknown level gets the default bar color.
        return switch (level == null ? "" : level.toLowerCase()) {
            case "success"   -> 0xFF_22_C5_5E;
            case "warn"      -> 0xFF_F5_9E_0B;
            case "error"     -> 0xFF_EF_44_44;
            case "celebrate" -> 0xFF_F5_9F_0A;
            default          -> 0xFF_3B_82_F6;
        };
    }

    private static int applyAlpha(int argb, float alpha) {
        int a = (argb >>> 24) & 0xFF;
        // Scales the color's own alpha rather than replacing it. Example: 0xE6 (230) at alpha 0.5
        // gives 115. Alpha is clamped to 0..1 first.
        int na = Math.round(a * Math.max(0f, Math.min(1f, alpha)));
        return (na << 24) | (argb & 0xFFFFFF);
    }

    /** 단어 단위 줄바꿈. 한 단어가 maxW 보다 길면 글자 단위로 자름. */
    private static List<String> wrap(Font font, String s, int maxW) {
        List<String> out = new ArrayList<>();
        if (s == null || s.isEmpty()) return out;
        String[] words = s.split(" ");
        StringBuilder line = new StringBuilder();
        for (String w : words) {
            String cand = line.isEmpty() ? w : line + " " + w;
            if (font.width(cand) <= maxW) {
                line = new StringBuilder(cand);
            } else {
                // Overlong word: the pending line is flushed, then the word is broken per
                // character. The last fragment becomes the current line so following words can
                // join it.
                if (!line.isEmpty()) { out.add(line.toString()); line = new StringBuilder(); }
                StringBuilder cur = new StringBuilder();
                for (char c : w.toCharArray()) {
                    // The !cur.isEmpty() check puts at least one character on each line, so a
                    // single glyph wider than maxW cannot produce empty lines.
                    if (font.width(cur.toString() + c) > maxW && !cur.isEmpty()) {
                        out.add(cur.toString());
                        cur = new StringBuilder();
                    }
                    cur.append(c);
                }
                line = cur;
            }
        }
        if (!line.isEmpty()) out.add(line.toString());
        return out;
    }
}
