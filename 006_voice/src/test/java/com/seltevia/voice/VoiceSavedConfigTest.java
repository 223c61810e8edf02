/*
 * Writes a config file by hand, starts a fresh client and checks that the settings screen shows
 * each stored value.
 */
package com.seltevia.voice;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import sekai.host.StandInClient;

/** V6: the config saved by an earlier run is what the next start shows and uses. */
class VoiceSavedConfigTest {
    @Test
    void aSavedConfigIsLoadedAtStart() throws Exception {
        Files.createDirectories(VoiceJobsTest.CONFIG.getParent());
        // Keys left out keep their defaults. Here -30.0 shows as -30 dB, micVolume 0.5 as 50% and
        // masterVolume 1.5 as 150%.
        Files.writeString(VoiceJobsTest.CONFIG, """
                {"pttMode": "VOICE_ACTIVATION", "vadThresholdDb": -30.0, "muted": true, "micVolume": 0.5, "masterVolume": 1.5}""");
        StandInClient client = StandInClient.start();
        client.exec("join");
        client.exec("key K");
        // Joining the frame's lines lets one search cover the whole render and print it on
        // failure.
        String frame = String.join("\n", client.exec("render"));
        for (String text : new String[] {"음성 인식 (VAD)", "-30 dB", "50%", "150%", "음소거 켜짐"}) {
            assertTrue(frame.contains("text \"" + text + "\""), text + " in\n" + frame);
        }
    }
}
