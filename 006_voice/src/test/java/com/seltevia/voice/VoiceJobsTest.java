/*
 * Runs the voice client over a config file that is cut off mid-JSON and written before the client
 * starts, so the first load must fail. The tests check three things: the hello goes out only to a
 * server that announces voice, the failed load leaves the defaults in place and on screen, and the
 * K settings screen cycles the talk mode and saves each choice.
 */
package com.seltevia.voice;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.gui.screens.PauseScreen;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import sekai.host.StandInClient;

/** V1, V3 and V6 (broken config) through the stand-in client, started over a broken config file. */
class VoiceJobsTest {
    /**
     * VoiceConfig reads this same file from the config directory. VoiceSavedConfigTest and
     * VoiceSessionTest share it, and each sets it before starting its own client.
     */
    static final Path CONFIG = Path.of(System.getProperty("sekai.run.dir"), "config", "sekai-voice.json");
    static StandInClient client;

    @BeforeAll
    static void start() throws Exception {
        Files.createDirectories(CONFIG.getParent());
        // Gson cannot parse this truncated object, so VoiceConfig.load catches the error, logs it
        // and returns a fresh default config.
        Files.writeString(CONFIG, "{ \"pttMode\": ");
        client = StandInClient.start();
    }

    private static boolean drawn(String text) {
        return client.exec("render").stream().anyMatch(l -> l.startsWith("  text \"" + text + "\""));
    }

    @Test
    void helloGoesOutOnlyToAServerThatAnnouncesVoice() {
        assertTrue(client.exec("join").contains("-> server sekai:voice {\"t\":\"hello\"}"));
        List<String> vanilla = client.exec("join vanilla");
        assertFalse(vanilla.stream().anyMatch(l -> l.startsWith("-> server")), vanilla.toString());
        assertTrue(vanilla.stream().anyMatch(l -> l.contains("sekai:voice 미지원")));
    }

    @Test
    void aBrokenConfigFallsBackToDefaults() {
        assertTrue(client.startLog().stream().anyMatch(l -> l.contains("설정 로드 실패 — 기본값 사용")), client.startLog().toString());
        client.exec("join");
        client.exec("key K");
        // These are the defaults: the push-to-talk label, mute shown as off, and 100% for the 1.0
        // volume factors.
        assertTrue(drawn("눌러서 말하기 (V)") && drawn("꺼짐") && drawn("100%"));
        client.exec("key ESCAPE");
    }

    @Test
    void kOpensSettingsWhereTheTalkModeRowCyclesAndIsSaved() throws Exception {
        client.exec("join");
        // A press made in the world, consumed on a tick when another screen has opened meanwhile, opens nothing.
        client.exec("hold K");
        client.exec("release K");
        client.exec("screen pause");
        client.exec("tick");
        assertTrue(client.mc.screen instanceof PauseScreen);
        client.exec("key ESCAPE");
        assertTrue(client.exec("key K").contains("screen: VoiceSettingsScreen \"2D세카이 음성 설정\""));
        assertTrue(drawn("눌러서 말하기 (V)"));

        client.exec("click 100 50");
        assertTrue(drawn("토글 on/off (V)"));
        // Gson pretty printing puts a space after the colon, and this match relies on it.
        assertTrue(Files.readString(CONFIG).contains("\"pttMode\": \"TOGGLE\""));
        client.exec("click 100 50");
        assertTrue(drawn("음성 인식 (VAD)") && drawn("음성 인식 감도"), "the VAD slider shows in voice activation");
        assertTrue(Files.readString(CONFIG).contains("\"pttMode\": \"VOICE_ACTIVATION\""));
        client.exec("click 100 50");
        // Three clicks walk through all three modes back to PUSH_TO_TALK. The other test therefore
        // sees the default label whichever test runs first.
        assertTrue(Files.readString(CONFIG).contains("\"pttMode\": \"PUSH_TO_TALK\""));
        client.exec("key ESCAPE");
    }
}
