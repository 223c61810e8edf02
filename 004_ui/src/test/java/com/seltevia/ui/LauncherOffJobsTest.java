/*
 * Starts a client whose session file has a backend base but no token. With that file, both the
 * relay and the push socket stay off, the skill key shows an overlay message instead of posting,
 * and the shop shows that it cannot load without a session.
 */
package com.seltevia.ui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sekai.host.StandInClient;

/** U3/U4 without a usable session: a session file without a token leaves the relay and socket off. */
class LauncherOffJobsTest {
    @Test
    void tokenlessSessionLeavesTheRelayOff(@TempDir Path dir) throws Exception {
        // Only backendBase is present, so the missing token is what turns both services off.
        Path session = Files.writeString(dir.resolve("sekai-hud-session.json"), "{\"backendBase\":\"http://127.0.0.1:9\"}");
        System.setProperty("sekai.hud.session", session.toString());
        StandInClient client = StandInClient.start();
        List<String> log = client.startLog();
        assertTrue(log.stream().anyMatch(l -> l.contains("HUD 세션 파일에 backendBase/token 누락 — HUD 릴레이 비활성")), log.toString());
        assertTrue(log.stream().anyMatch(l -> l.contains("WS 세션 없음 — 푸시 수신 비활성")), log.toString());

        client.exec("join");
        // The overlay line is the only feedback the skill key gives without a session.
        assertTrue(client.exec("key Q").contains("overlay: 런처 세션이 없어 스킬을 쓸 수 없어요"));
        client.exec("key G");
        assertTrue(client.exec("render").stream().anyMatch(l -> l.contains("런처 세션이 없어 상점을 표시할 수 없습니다.")));
    }
}
