package com.seltevia.menu;

/**
 * 2D세카이 메뉴 브랜딩 — 고정 설정값. 변경 시 재빌드 필요.
 */
public final class SekaiMenuConfig {
	/**
	 * Holds only constants. The private constructor blocks instances.
	 */
	private SekaiMenuConfig() {}

	/** [서버 접속] 버튼이 접속할 서버 주소. */
	public static final String SERVER_ADDRESS = "play.server.example";

	/** [Discord] 버튼이 여는 초대 링크. */
	public static final String DISCORD_URL = "https://community.example/join";
}
