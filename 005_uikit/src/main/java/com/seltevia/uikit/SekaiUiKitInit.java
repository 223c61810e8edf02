package com.seltevia.uikit;

import net.fabricmc.api.ClientModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 공유 디자인 토큰 라이브러리의 클라이언트 엔트리포인트.
 *
 * 디자인 토큰(팔레트 상수)만 담는다. 로드 시 로그만 남긴다.
 */
public final class SekaiUiKitInit implements ClientModInitializer {

	public static final String MOD_ID = "sekai-ui-kit";

	/**
	 * The logger is named by MOD_ID, which is also the log prefix.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	@Override
	public void onInitializeClient() {
		// Logging is the only effect of loading; nothing is registered.
		LOGGER.info("[{}] 공유 디자인 토큰 라이브러리 로드 (SekaiPalette, 표시 전용)", MOD_ID);
	}
}
