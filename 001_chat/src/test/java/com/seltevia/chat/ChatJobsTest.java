/*
 * Drives the chat screen through a StandInClient to check three things: the IME probe is logged
 * once at startup; IME toggle keys are logged by key code while other keys pass through; and
 * Korean typing, backspace and Enter-to-send still work.
 */
package com.seltevia.chat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.gui.screens.ChatScreen;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import sekai.host.StandInClient;

/** C1–C2 through the stand-in client, with ChatScreenMixin applied by the agent. */
class ChatJobsTest {
    static StandInClient client;

    @BeforeAll
    static void start() throws Exception {
        client = StandInClient.start();
    }

    @Test
    void startLogsTheImeProbeOnceAndTicksWithTheChatScreen() {
        // The probe line must appear exactly once in the startup log. A second match would mean
        // the probe ran twice.
        assertEquals(1, client.startLog().stream().filter(l -> l.contains("네이티브 IME 진단")).count());
        client.exec("screen chat");
        // An empty result from three ticks means the chat screen writes nothing on each tick.
        assertTrue(client.exec("tick 3").isEmpty());
    }

    @Test
    void imeToggleCandidatesAreLoggedAndNoKeyIsSwallowed() {
        client.exec("screen chat");
        assertTrue(client.exec("key RIGHT_ALT").stream().anyMatch(l -> l.contains("key=346")));
        // A key with no code is still logged, as key=-1.
        assertTrue(client.exec("key UNKNOWN").stream().anyMatch(l -> l.contains("key=-1")));
        assertTrue(client.exec("key A").isEmpty(), "ordinary keys are not logged");

        client.exec("type 안녕하세요");
        client.exec("key BACKSPACE");
        // Backspace removes the last syllable, so five syllables become four before sending.
        assertEquals("안녕하세", ((ChatScreen) client.mc.screen).inputValue());
        List<String> sent = client.exec("key ENTER");
        assertTrue(sent.contains("chat: 안녕하세"), sent.toString());
    }
}
