package com.seltevia.uikit;

import java.util.Locale;

/**
 * 공통으로 쓰는 디자인 토큰.
 *
 * 게임이 의존할 수 있도록 Java 상수로 제공한다.
 * 모든 값은 정적 상수/순수 함수로만 구성하며, 테마에 따른 분기를 만들지 않는다.
 */
public final class SekaiPalette {

	/**
	 * Holds only constants and static functions, so it is never instantiated.
	 */
	private SekaiPalette() {}

	// --- 컬러 (0xAARRGGBB) ---

	public static final int BLUE = 0xFF1D4FD7;
	/**
	 * Colors are 0xAARRGGBB; alpha 0xFF makes these fully opaque.
	 */
	public static final int RED = 0xFFEF4343;
	public static final int PINK = 0xFFF995CE;
	public static final int GOLD = 0xFFF59F0A;
	public static final int DARK = 0xFF1A1A2E;
	public static final int CREAM = 0xFFFCE6CF;

	/** 패널 배경: 반투명 다크 */
	public static final int PANEL_BG = 0xE610131C;

	/** 화면 딤 */
	public static final int SCRIM = 0xD0070910;

	/** 슬롯/리스트 행 배경 */
	public static final int SLOT_BG = 0xC60B0E16;

	/** 골드 프레임 (#f59f0a), 어두운 음영 (#7a5c28) */
	public static final int FRAME_GOLD = 0xFFF59F0A;
	public static final int FRAME_GOLD_DK = 0xFF7A5C28;

	public static final int TEXT_PRIMARY = 0xFFEDE3C4;
	public static final int TEXT_MUTED = 0xFF8A8F9C;

	// --- 마이크 LED 색 ---
	//   MIC_SENDING = 송신 중 / MIC_MUTED = 뮤트.
	public static final int MIC_SENDING = 0xFF6BD98C;
	public static final int MIC_MUTED = 0xFFFF6B81;

	/** 마이크 상태를 읽는 클라이언트 키 */
	public static final String MIC_STATE_KEY = "sekai.voice.micState";

	/**
	 * Values read under MIC_STATE_KEY.
	 */
	public static final String MIC_STATE_SENDING = "sending";
	public static final String MIC_STATE_MUTED = "muted";
	/** 송신/뮤트가 아닌 상태 */
	public static final String MIC_STATE_IDLE = "idle";

	// --- 희귀도 ---

	public static final int RARITY_COMMON = 0xFF9CA3AF;
	public static final int RARITY_RARE = 0xFF3B82F6;
	public static final int RARITY_EPIC = 0xFFA855F7;
	public static final int RARITY_LEGENDARY = 0xFFF59E0B;

	/** 희귀도 문자열 → 색. 알 수 없으면 common. */
	public static int rarityColor(String rarity) {
		// Checked first because toUpperCase on null would throw; null gives common.
		if (rarity == null) return RARITY_COMMON;
		// Upper-casing makes matching ignore case, so "epic" and "Epic" both give EPIC; "COMMON"
		// and unknown strings fall to default.
		return switch (rarity.toUpperCase(Locale.ROOT)) {
			case "EPIC" -> RARITY_EPIC;
			case "RARE" -> RARITY_RARE;
			case "LEGENDARY" -> RARITY_LEGENDARY;
			default -> RARITY_COMMON;
		};
	}
}
