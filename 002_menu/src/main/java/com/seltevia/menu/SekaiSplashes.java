package com.seltevia.menu;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * 스플래시 풀 — 타이틀 화면 노란 글씨 라인 재정의.
 *
 * resources/assets/sekai-menu/splashes.txt 단일 파일에서 빈 줄을 뺀 라인을 읽고,
 * pick()이 균등 랜덤으로 한 줄을 고른다.
 */
public final class SekaiSplashes {
	private SekaiSplashes() {}

	/** splashes.txt 리소스 경로 (assets/sekai-menu/ 루트). */
	private static final String RESOURCE_PATH = "assets/sekai-menu/splashes.txt";

	/** 리소스가 없거나 라인이 없을 때 쓰는 fallback 한 줄. */
	private static final String FALLBACK = "2D세카이";

	/**
	 * Read once, when the class is first used. Changes to splashes.txt need a restart.
	 */
	private static final List<String> LINES = loadLines();
	private static final Random RANDOM = new Random();

	private static List<String> loadLines() {
		List<String> out = new ArrayList<>();
		ClassLoader cl = SekaiSplashes.class.getClassLoader();
		try (InputStream in = cl.getResourceAsStream(RESOURCE_PATH)) {
			if (in == null) {
				SekaiMenuClient.LOGGER.warn("[sekai-menu] splashes.txt 미발견 ({}). fallback 라인 사용.", RESOURCE_PATH);
				// An empty list rather than null, so pick() returns the fallback instead of
				// failing.
				return Collections.emptyList();
			}
			try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
				String line;
				while ((line = r.readLine()) != null) {
					String trimmed = line.trim();
					// Lines are trimmed and blank ones dropped, so whitespace-only lines never
					// show.
					if (!trimmed.isEmpty()) out.add(trimmed);
				}
			}
		} catch (IOException e) {
			SekaiMenuClient.LOGGER.warn("[sekai-menu] splashes.txt 로드 실패: {}", e.toString());
			return Collections.emptyList();
		}
		SekaiMenuClient.LOGGER.info("[sekai-menu] 스플래시 {} 라인 로드 완료.", out.size());
		return Collections.unmodifiableList(out);
	}

	/** 스플래시 풀에서 균등 랜덤 한 줄. 풀이 비어 있으면 fallback 리턴. */
	public static String pick() {
		if (LINES.isEmpty()) return FALLBACK;
		// nextInt(size) gives 0..size-1, each line equally likely. The empty check above keeps
		// size above zero.
		return LINES.get(RANDOM.nextInt(LINES.size()));
	}
}
