package com.seltevia.ui;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.seltevia.ui.widget.SekaiButton;
import com.seltevia.ui.widget.SekaiPanel;
import com.seltevia.ui.widget.SekaiScrollList;
import com.seltevia.ui.widget.SekaiWidgetColors;
import com.seltevia.uikit.SekaiPalette;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 2D세카이 퀘스트 대화창 — 브릿지 데이터를 모달로 표시한다.
 *
 * <p>좌측 리스트는 {@code active}(진행 중/완료)·{@code available}(수주 가능) 목록을
 * 하나로 합쳐 보여준다. 항목을 고르면 우측에 상세(설명/조건/목표/보상)가 펼쳐지고,
 * 하단 버튼으로 수주({@code quest_accept}) 또는 완료 보고({@code quest_report})를 실행한다.
 *
 * <p>데이터 소스(MC 측은 GET 결과 그대로 렌더 — hasMcLink 필터만 반영):
 *   <ul>
 *     <li>{@code GET  /api/minecraft/launcher/hud/quest} → {@code {hasMcLink,active[],available[]}}</li>
 *     <li>{@code POST /api/minecraft/launcher/hud/rpg/intent} {@code type:"quest_accept"|"quest_report"}</li>
 *   </ul>
 */
public final class QuestDialogScreen extends Screen {

	private static final Logger LOGGER = LoggerFactory.getLogger("sekai-ui/quest");

	/** null이거나 세션이 없으면 네트워크 호출을 하지 않고 안내 문구만 보인다. */
	private final SekaiHudRelay relay;

	/** 좌측 퀘스트 리스트 — 렌더러·클릭은 init에서 등록. */
	private final SekaiScrollList<QuestEntry> list = new SekaiScrollList<>();
	private QuestEntry selected;
	private SekaiButton actionBtn;
	/** 수주/보고 요청이 진행 중이면 true — 그동안 새로 고른 항목의 버튼도 비활성으로 만든다. */
	private boolean submitting;
	private String statusLine = "퀘스트를 불러오는 중…";

	private int listX;
	private int listY;
	private int panelX;

	public QuestDialogScreen(SekaiHudRelay relay) {
		super(Component.literal("2D세카이 퀘스트"));
		this.relay = relay;
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}

	@Override
	public boolean shouldCloseOnEsc() {
		return true;
	}

	@Override
	protected void init() {
		computeLayout();
		list.bounds(listX, listY, 130, 150).rowHeight(16)
				.renderer(this::renderRow).onRowClick(this::selectEntry);

		actionBtn = new SekaiButton(Component.literal("수주"), this::submitAction)
				.bounds(panelX, 168, 120, 22).enabled(false);

		// Without a relay or session, no request is made and the button stays disabled, since
		// nothing can ever be selected.
		if (relay == null || !relay.hasSession()) {
			statusLine = "런처 세션이 없어 퀘스트를 표시할 수 없습니다. (dev/런처 미경유)";
		} else {
			fetchQuests();
		}
	}

	private void computeLayout() {
		// 두 패널(목록~상세)을 화면 중앙에 정렬한다.
		listX = width / 2 - 150;
		listY = 56;
		panelX = width / 2 + 16;
	}

	/** 한 행: 상태 접두사 + 제목. */
	private void renderRow(GuiGraphicsExtractor ctx, Font font, QuestEntry e, int x, int y, int w, int h, boolean hovered) {
		// (h - 8) / 2 centers 8 px text in the row, e.g. row height 16 gives y + 4.
		ctx.text(font, Component.literal(e.prefix() + e.title), x, y + (h - 8) / 2, e.rowColor(), false);
	}

	/** available(수주 전) / active(진행중) 좌측 리스트 한 줄의 표시 상태. */
	private static final class QuestEntry {
		final String id;
		final String title;
		final String description;
		final String type;
		final int minLevel;
		final int rewardGold;
		final int rewardGem;
		final int rewardExp;
		final boolean active;	  // available이면 false
		final boolean completed;	// active && 서버가 completed로 보낸 경우
		final List<String> objectiveLines; // "처치 좀비 (3/10)" 또는 available 쪽 "처치 좀비 ×10"

		QuestEntry(String id, String title, String description, String type, int minLevel,
				int rewardGold, int rewardGem, int rewardExp,
				boolean active, boolean completed, List<String> objectiveLines) {
			this.id = id;
			this.title = title;
			this.description = description;
			this.type = type;
			this.minLevel = minLevel;
			this.rewardGold = rewardGold;
			this.rewardGem = rewardGem;
			this.rewardExp = rewardExp;
			this.active = active;
			this.completed = completed;
			this.objectiveLines = objectiveLines;
		}

		/** 행 접두사 — 가능(＋)·진행(…)·보고가능(체크) 구분. */
		String prefix() {
			if (!active) {
				return "＋ ";
			}
			return completed ? "✔ " : "… ";
		}

		/** 행 색상 — 행동 가능 신호를 색으로도 구분(텍스트 접두사와 병행). */
		int rowColor() {
			if (!active) {
				return SekaiWidgetColors.TEXT_PRIMARY;	// 수주 가능
			}
			return completed ? SekaiWidgetColors.FRAME_GOLD : SekaiWidgetColors.TEXT_MUTED; // 보고 가능 / 진행 중
		}
	}

	/** GET 호출 → 목록 파싱 후 리스트에 적용. 실패 시 본문 문구를 그대로 상태줄에 노출. */
	private void fetchQuests() {
		// The relay callback may run off the client thread, so each result is handed to
		// Minecraft.execute and every screen field is only touched on the client thread.
		relay.fetchJson("/api/minecraft/launcher/hud/quest", (ok, body) -> Minecraft.getInstance().execute(() -> {
			if (ok) {
				applyQuests(body);
			} else {
				// A failed fetch leaves the list as it was and shows the body text verbatim.
				statusLine = body;
			}
		}));
	}

	private void applyQuests(String json) {
		List<QuestEntry> entries = new ArrayList<>();
		// The selection is dropped and the button disabled on every reload, so an entry from the
		// previous list can never be submitted.
		selected = null;
		actionBtn.enabled(false);

		try {
			JsonObject obj = JsonParser.parseString(json).getAsJsonObject();
			// Only an explicit false blocks the list. A missing hasMcLink is treated as linked.
			if (obj.has("hasMcLink") && !obj.get("hasMcLink").getAsBoolean()) {
				statusLine = "MC 미연동 — 퀘스트를 이용할 수 없습니다.";
				list.setItems(entries);
				return;
			}
			if (obj.has("active")) {
				JsonArray arr = obj.getAsJsonArray("active");
				for (int i = 0; i < arr.size(); i++) {
					// Active entries are added before available ones, so in-progress quests always
					// list first.
					entries.add(parseEntry(arr.get(i).getAsJsonObject(), true));
				}
			}
			if (obj.has("available")) {
				JsonArray arr = obj.getAsJsonArray("available");
				for (int i = 0; i < arr.size(); i++) {
					entries.add(parseEntry(arr.get(i).getAsJsonObject(), false));
				}
			}
			statusLine = entries.isEmpty() ? "지금은 받을 수 있는 퀘스트가 없어요." : "퀘스트 " + entries.size() + "건";
		} catch (Exception e) {
			// Only the exception's toString is logged, not the response body.
			LOGGER.warn("[sekai-ui] 퀘스트 목록 파싱 실패: {}", e.toString());
			statusLine = "퀘스트 데이터를 해석하지 못했습니다.";
		}
		// This runs after the catch too, so a failed parse still applies whatever entries were
		// collected up to the failing one.
		list.setItems(entries);
	}

	private QuestEntry parseEntry(JsonObject q, boolean active) {
		// The completed flag counts only for active entries. An available entry is never
		// completed, even if the server sends completed:true.
		boolean completed = active && q.has("completed") && q.get("completed").getAsBoolean();
		List<String> objLines = new ArrayList<>();
		if (q.has("objectives")) {
			JsonArray objs = q.getAsJsonArray("objectives");
			for (int i = 0; i < objs.size(); i++) {
				JsonObject o = objs.get(i).getAsJsonObject();
				String type = o.has("type") ? o.get("type").getAsString() : "?";
				String target = (o.has("target") && !o.get("target").isJsonNull()) ? o.get("target").getAsString() : null;
				// A missing required count defaults to 1 and a missing progress to 0, so the line
				// reads "(0/1)".
				int required = o.has("required") ? o.get("required").getAsInt() : 1;
				int prog = o.has("progress") ? o.get("progress").getAsInt() : 0;
				String label = objectiveTypeLabel(type) + (target != null ? " " + target : "");
				// Progress is capped at required, e.g. progress 12 of 10 shows "(10/10)".
				// Available entries show only the amount, e.g. "×10".
				objLines.add(active
						? label + " (" + Math.min(prog, required) + "/" + required + ")"
						: label + " ×" + required);
			}
		}
		// There is no default for id, so a quest without one throws. The whole parse then falls
		// into the catch in applyQuests, and any entries parsed before it are still shown.
		return new QuestEntry(
				q.get("id").getAsString(),
				q.has("title") ? q.get("title").getAsString() : "퀘스트",
				q.has("description") ? q.get("description").getAsString() : "",
				q.has("type") ? q.get("type").getAsString() : "SIDE",
				q.has("minLevel") ? q.get("minLevel").getAsInt() : 1,
				q.has("rewardGold") ? q.get("rewardGold").getAsInt() : 0,
				q.has("rewardGem") ? q.get("rewardGem").getAsInt() : 0,
				q.has("rewardExp") ? q.get("rewardExp").getAsInt() : 0,
				active, completed, objLines);
	}

	/** 항목 선택 → 상세 표시 + 버튼 라벨/활성 갱신. */
	private void selectEntry(QuestEntry e) {
		selected = e;
		String label;
		boolean enabled;
		if (!e.active) {
			label = "수주";
			enabled = true;
		} else if (e.completed) {
			label = "보고";
			enabled = true;
		} else {
			label = "진행 중";	// 미완료는 비활성(버튼 소실 대신 라벨로 상태 표시)
			enabled = false;
		}
		// 라벨이 바뀌므로 선택 시 버튼을 재생성한다. 요청이 진행 중이면 비활성으로 만든다.
		actionBtn = new SekaiButton(Component.literal(label), this::submitAction)
				.bounds(panelX, 168, 120, 22).enabled(enabled && !submitting);
		statusLine = e.title + " 선택됨";
	}

	/** 수주/보고 버튼 동작 — intent POST. 결과는 statusLine으로 피드백하고 목록을 새로고침. */
	private void submitAction() {
		if (selected == null || relay == null || !relay.hasSession()) {
			return;
		}
		// 미완료 진행 퀘스트는 보고 불가 — 버튼이 비활성이지만 이중 방어.
		if (selected.active && !selected.completed) {
			return;
		}
		// available → 수주(quest_accept), active+completed → 보고(quest_report).
		boolean report = selected.active && selected.completed;
		String type = report ? "quest_report" : "quest_accept";
		JsonObject payload = new JsonObject();
		payload.addProperty("questId", selected.id);
		JsonObject intent = new JsonObject();
		intent.addProperty("type", type);
		intent.addProperty("nonce", nonce());
		intent.add("payload", payload);

		statusLine = report ? "보고 중…" : "수주 중…";
		// Disabled while the request is in flight to stop a double submit, also for a button that
		// selectEntry recreates meanwhile. On success the reload resets the button; only a failure
		// re-enables it.
		submitting = true;
		actionBtn.enabled(false);
		relay.postJson("/api/minecraft/launcher/hud/rpg/intent", intent.toString(),
				(ok, resp) -> Minecraft.getInstance().execute(() -> {
					submitting = false;
					// On success the server's message is preferred over the fallback text; on
					// failure the response body is shown as is.
					statusLine = ok ? extractMessage(resp, report ? "보고했어요." : "수주했어요.") : resp;
					if (ok) {
						fetchQuests();	// 목록 상태는 서버 측이 갱신 — 반드시 새로고침.
					} else {
						actionBtn.enabled(true);
					}
				}));
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor ctx, int mouseX, int mouseY, float delta) {
		// 반투명 배경
		ctx.fill(0, 0, width, height, SekaiPalette.SCRIM);

		// 타이틀
		ctx.centeredText(font, Component.literal("📜 2D세카이 퀘스트"), width / 2, 22, SekaiWidgetColors.FRAME_GOLD);

		// 좌측 리스트
		list.render(ctx, font, mouseX, mouseY);

		// 우측 상세 패널
		SekaiPanel.render(ctx, panelX - 6, 50, panelX + 126, 196);

		if (selected != null) {
			ctx.text(font, Component.literal(selected.title), panelX, 58, SekaiWidgetColors.FRAME_GOLD, true);
			ctx.text(font, Component.literal("필요 Lv " + selected.minLevel + " · " + questTypeLabel(selected.type)),
					panelX, 72, SekaiWidgetColors.TEXT_MUTED, true);

			int y = 88;
			// Each chunk is at most 22 chars and takes 10 px, e.g. a 50-char description becomes
			// 22, 22 and 6 chars on three lines.
			for (String line : wrap(selected.description, 22)) {
				ctx.text(font, Component.literal(line), panelX, y, SekaiWidgetColors.TEXT_PRIMARY, false);
				y += 10;
			}
			y += 2;
			ctx.text(font, Component.literal("[ 목표 ]"), panelX, y, SekaiWidgetColors.TEXT_MUTED, true);
			y += 11;
			for (String obj : selected.objectiveLines) {
				ctx.text(font, Component.literal("· " + obj), panelX, y, SekaiWidgetColors.TEXT_PRIMARY, false);
				y += 10;
			}
			y += 2;
			ctx.text(font, Component.literal("[ 보상 ] " + rewardLine(selected)), panelX, y, -7270, true);
		} else {
			ctx.text(font, Component.literal("퀘스트를 선택하세요"), panelX, 72, SekaiWidgetColors.TEXT_MUTED, true);
		}

		actionBtn.render(ctx, font, mouseX, mouseY);

		// 하단 상태줄 + 범례(상태 아이콘 의미를 텍스트로 안내).
		ctx.centeredText(font, Component.literal(statusLine), width / 2, height - 30, SekaiWidgetColors.TEXT_MUTED);
		ctx.centeredText(font,
				Component.literal("＋수주가능 · …진행중 · ✔보고가능 · 클릭=선택 · ESC 닫기"),
				width / 2, height - 18, SekaiWidgetColors.TEXT_MUTED);
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean doubled) {
		if (event.button() == 0) {
			double mx = event.x();
			double my = event.y();
			// The button gets the click before the list.
			if (actionBtn.mouseClicked(mx, my)) {
				return true;
			}
			if (list.mouseClicked(mx, my)) {
				return true;
			}
		}
		return super.mouseClicked(event, doubled);
	}

	@Override
	public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
		// Scroll is always consumed, wherever the pointer is.
		list.scroll(verticalAmount);
		return true;
	}

	@Override
	public boolean keyPressed(KeyEvent event) {
		// 256 is the GLFW escape key code.
		if (event.key() == GLFW.GLFW_KEY_ESCAPE) {
			onClose();
			return true;
		}
		return super.keyPressed(event);
	}

	// ========================================================================
	// 포맷/해석 헬퍼
	// ========================================================================

	/** 보상 한 줄 문구 — 0인 화폐/EXP는 생략(빈 문자열이면 "—"). */
	private static String rewardLine(QuestEntry e) {
		StringBuilder sb = new StringBuilder();
		if (e.rewardGold > 0) {
			sb.append(e.rewardGold).append("G ");
		}
		if (e.rewardGem > 0) {
			sb.append(e.rewardGem).append("보석 ");
		}
		if (e.rewardExp > 0) {
			sb.append(e.rewardExp).append("EXP");
		}
		// trim drops the trailing space, e.g. gold 100, gem 0, exp 0 gives "100G". All three zero
		// or negative gives "—".
		return sb.length() == 0 ? "—" : sb.toString().trim();
	}

	private static String questTypeLabel(String type) {
		// Matching is case-insensitive; null and any unknown type fall back to the side-quest
		// label.
		return switch (type == null ? "" : type.toUpperCase()) {
			case "MAIN" -> "메인";
			case "DAILY" -> "일일";
			case "WEEKLY" -> "주간";
			case "REPEATABLE" -> "반복";
			case "GUILD" -> "길드";
			default -> "사이드";
		};
	}

	private static String objectiveTypeLabel(String type) {
		return switch (type == null ? "" : type.toUpperCase()) {
			case "KILL", "KILL_ELITE", "KILL_BOSS" -> "처치";
			case "COLLECT" -> "수집";
			case "DELIVER" -> "전달";
			case "DUNGEON_CLEAR" -> "던전 클리어";
			case "LEVEL_REACH" -> "레벨 도달";
			case "EARN_GOLD" -> "골드 획득";
			case "SPEND_GOLD" -> "골드 소비";
			case "USE_SKILL" -> "스킬 사용";
			case "FISH" -> "낚시";
			case "MINE" -> "채광";
			case "CRAFT" -> "제작";
			// Unknown types are shown as sent; only null becomes the generic label.
			default -> type == null ? "목표" : type;
		};
	}

	/** 단순 글자 수 기반 줄바꿈 — 한글 폭을 감안해 보수적으로. */
	private static List<String> wrap(String text, int maxLen) {
		List<String> out = new ArrayList<>();
		if (text == null || text.isEmpty()) {
			return out;
		}
		String rest = text;
		// The cut is by char count, not by word or glyph width.
		while (rest.length() > maxLen) {
			out.add(rest.substring(0, maxLen));
			rest = rest.substring(maxLen);
		}
		if (!rest.isEmpty()) {
			out.add(rest);
		}
		return out;
	}

	/** 응답 본문에서 message를 뽑는다 — 실패 시 fallback. */
	private static String extractMessage(String body, String fallback) {
		try {
			JsonObject o = JsonParser.parseString(body).getAsJsonObject();
			if (o.has("message") && !o.get("message").isJsonNull()) {
				return o.get("message").getAsString();
			}
		} catch (Exception ignore) {
		}
		return fallback;
	}

	/** 요청마다 다른 값이면 되는 간단한 nonce. */
	private static String nonce() {
		// nanoTime hex followed by the identity hash of a fresh object. It only needs to differ
		// between requests.
		return Long.toHexString(System.nanoTime()) + Integer.toHexString(System.identityHashCode(new Object()));
	}
}
