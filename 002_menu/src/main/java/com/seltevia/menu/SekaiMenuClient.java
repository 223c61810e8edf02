package com.seltevia.menu;

import com.seltevia.menu.widget.SekaiMenuButton;

import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.ConfirmLinkScreen;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 2D세카이 메뉴 브랜딩 모드 — CLIENT-ONLY entrypoint.
 *
 * 타이틀 화면의 [싱글플레이 / 멀티플레이 / Realms]를 [서버 접속] + [Discord]로,
 * 일시정지 메뉴의 [연결 끊기]를 [2D세카이 종료]로 교체한다.
 */
public class SekaiMenuClient implements ClientModInitializer {

	public static final String MOD_ID = "sekai-menu";
	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	@Override
	public void onInitializeClient() {
		// Runs after every screen's init, including re-inits on resize, so both swaps are redone
		// each time a screen rebuilds its widgets.
		ScreenEvents.AFTER_INIT.register((client, screen, scaledWidth, scaledHeight) -> {
			if (screen instanceof TitleScreen ts) {
				sekai$replaceVanillaCtaButtons(ts);
			} else if (screen instanceof PauseScreen pause) {
				sekai$replaceDisconnectButton(pause);
			}
		});

		LOGGER.info("[sekai-menu] 2D세카이 메뉴 브랜딩 모드 초기화 완료 (client-only)");
	}

	/**
	 * 타이틀 바닐라 [싱글플레이 / 멀티플레이 / Realms]를 제거하고 2개 버튼으로 치환.
	 * [서버 접속]은 ConnectScreen 직행, [Discord]는 confirmLink로 링크를 연다.
	 */
	private static void sekai$replaceVanillaCtaButtons(TitleScreen screen) {
		List<AbstractWidget> widgets = Screens.getWidgets(screen);

		// 현재 언어의 버튼 라벨로 매칭.
		String singleplayer = I18n.get("menu.singleplayer");
		String multiplayer = I18n.get("menu.multiplayer");
		String realms = I18n.get("menu.online");

		// 앵커 좌표: [싱글플레이] 버튼의 위치/크기. 미발견 시 기본 좌표 폴백.
		int anchorX = -1;
		int anchorY = -1;
		int anchorW = 200;
		int anchorH = 20;
		int spacing = 4;

		for (AbstractWidget w : widgets) {
			if (!(w instanceof Button b)) continue;
			String msg = b.getMessage().getString();
			if (!msg.equals(singleplayer)) continue;
			anchorX = b.getX();
			anchorY = b.getY();
			anchorW = b.getWidth();
			anchorH = b.getHeight();
			break;
		}

		// With a 427x240 screen the fallback anchor is x = 213 - 100 = 113, y = 60 + 48 = 108.
		if (anchorX < 0) {
			// 백업: 화면 가운데 기준 기본 좌표.
			anchorX = screen.width / 2 - 100;
			anchorY = screen.height / 4 + 48;
			LOGGER.warn("[sekai-menu] 바닐라 [싱글플레이] 버튼 미발견 — 기본 좌표 폴백 ({},{}). i18n 키 변경 의심.",
					anchorX, anchorY);
		}

		// Realms/멀티/싱글 3개 모두 제거.
		boolean removed = widgets.removeIf((var w) -> {
			if (!(w instanceof Button b)) return false;
			String msg = b.getMessage().getString();
			return msg.equals(singleplayer) || msg.equals(multiplayer) || msg.equals(realms);
		});

		// Fail-soft: 제거가 0건이면 커스텀 버튼 주입 안 함 = 바닐라 메뉴 유지
		// (클릭 타깃 중첩 방지).
		if (!removed) {
			// removed is true if any one of the three labels matched, so a partial match still
			// adds both buttons.
			LOGGER.warn("[sekai-menu] 바닐라 싱글/멀티/Realms 버튼 제거 0건 — i18n 키({}, {}) 매핑 의심. 커스텀 버튼 삽입 보류 (바닐라 메뉴 유지 fail-soft — 클릭 타깃 중첩 방지).", singleplayer, multiplayer);
			return;
		}

		// [서버 접속] 즉시 접속 버튼 — ConnectScreen 직행, 실패 시 멀티 목록 폴백.
		widgets.add(new SekaiMenuButton(anchorX, anchorY, anchorW, anchorH, Component.literal("서버 접속"),
				b -> sekai$joinServer(screen)));
		// [Discord] — 초대 링크를 confirmLink로 연다.
		int discordY = anchorY + anchorH + spacing;
		widgets.add(new SekaiMenuButton(anchorX, discordY, anchorW, anchorH, Component.literal("Discord"),
				b -> sekai$openLink(screen, SekaiMenuConfig.DISCORD_URL)));
	}

	private static void sekai$openLink(TitleScreen parent, String url) {
		ConfirmLinkScreen.confirmLinkNow(parent, url);
	}

	/**
	 * 서버 목록을 거치지 않고 이름을 붙인 ServerData로 ConnectScreen 직행.
	 * 실패 시 멀티 목록 폴백.
	 */
	private static void sekai$joinServer(TitleScreen parent) {
		Minecraft client = Minecraft.getInstance();
		String address = SekaiMenuConfig.SERVER_ADDRESS;
		try {
			ServerData info = new ServerData("2D세카이", address, ServerData.Type.OTHER);
			// Any Throwable here, including an address parse failure, falls back to the
			// multiplayer list with the title screen as parent.
			ConnectScreen.startConnecting(parent, client, ServerAddress.parseString(address), info, false, null);
		} catch (Throwable t) {
			LOGGER.warn("[sekai-menu] 서버 직행 실패, 멀티 목록으로 폴백: {}", t.toString());
			client.setScreen(new JoinMultiplayerScreen(parent));
		}
	}

	/**
	 * 일시정지 메뉴 [연결 끊기] → [2D세카이 종료] (= 마크 프로세스 종료).
	 *
	 * Fabric ScreenEvents(AFTER_INIT)로 진입. [연결 끊기]를 찾으면 그 자리(좌표/크기 동일)에
	 * [2D세카이 종료]로 교체 → fail-soft(못 찾으면 안 건드림). 클릭 = Minecraft#stop().
	 */
	private static void sekai$replaceDisconnectButton(PauseScreen screen) {
		List<AbstractWidget> widgets = Screens.getWidgets(screen);

		// Same label matching as the title screen. If the label differs, the pause menu stays
		// vanilla.
		String disconnect = I18n.get("menu.disconnect");

		int anchorX = -1;
		int anchorY = -1;
		int anchorW = 200;
		int anchorH = 20;

		for (AbstractWidget w : widgets) {
			if (!(w instanceof Button b)) continue;
			if (!b.getMessage().getString().equals(disconnect)) continue;
			anchorX = b.getX();
			anchorY = b.getY();
			anchorW = b.getWidth();
			anchorH = b.getHeight();
			break;
		}

		if (anchorX < 0) {
			// 미발견 = 추가 버튼 없이 바닐라 메뉴 유지 (fail-soft).
			return;
		}

		// Removes every button with this label, not only the one used as the anchor.
		widgets.removeIf((var w) -> w instanceof Button b && b.getMessage().getString().equals(disconnect));
		widgets.add(new SekaiMenuButton(anchorX, anchorY, anchorW, anchorH, Component.literal("2D세카이 종료"),
				b -> sekai$quitGame()));
	}

	/**
	 * [2D세카이 종료] = 마크 프로세스 종료. Minecraft#stop() 요청.
	 */
	private static void sekai$quitGame() {
		LOGGER.info("[sekai-menu] [2D세카이 종료] — 마크 프로세스 종료(stop) 요청");
		// Closes the whole client rather than leaving the world, since the vanilla disconnect
		// button has been removed.
		Minecraft.getInstance().stop();
	}

}
