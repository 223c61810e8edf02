/*
 * Checks, on the title and pause screens of a StandInClient, how the menu mixins change the
 * vanilla menus. The singleplayer, multiplayer and Realms buttons give way to SekaiMenuButton
 * widgets placed where Singleplayer stood, and these connect to the configured server or ask to
 * open the Discord invite. The pause menu's Disconnect becomes a quit button, and the splash and
 * logo come from the mod's assets. Screens without the vanilla labels keep their own widgets. The
 * helpers look widgets up by their displayed text.
 */
package com.seltevia.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.seltevia.menu.widget.SekaiMenuButton;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.ConfirmLinkScreen;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import sekai.host.StandInClient;

/** M1–M6 through the stand-in client, with the menu mixins applied by the agent. */
class MenuJobsTest {
    static StandInClient client;

    @BeforeAll
    static void start() throws Exception {
        client = StandInClient.start();
    }

    /**
     * The client is shared by all tests, so each one starts by putting the title screen back.
     */
    @BeforeEach
    void titleScreen() {
        client.exec("screen title");
    }

    /**
     * Reads the displayed text of every widget on the current screen, in list order.
     */
    private static List<String> labels() {
        return client.mc.screen.widgets().stream().map(w -> w.getMessage().getString()).toList();
    }

    /**
     * Returns the first widget whose text equals the label exactly. orElseThrow fails the test
     * when no widget has it.
     */
    private static AbstractWidget widget(String label) {
        return client.mc.screen.widgets().stream().filter(w -> w.getMessage().getString().equals(label)).findFirst().orElseThrow();
    }

    @Test
    void titleButtonsAreReplacedAtTheSingleplayerAnchor() {
        List<String> labels = labels();
        assertFalse(labels.contains("Singleplayer") || labels.contains("Multiplayer") || labels.contains("Minecraft Realms"), labels.toString());
        AbstractWidget join = widget("서버 접속");
        AbstractWidget discord = widget("Discord");
        assertTrue(join instanceof SekaiMenuButton && discord instanceof SekaiMenuButton);
        // 427x240: the Singleplayer button stood at (113, 108), 200x20.
        assertEquals(List.of(113, 108, 200, 20), List.of(join.getX(), join.getY(), join.getWidth(), join.getHeight()));
        // The Discord button sits 24 px below the server button: 108 plus the 20 px height plus a
        // 4 px gap gives 132.
        assertEquals(List.of(113, 132), List.of(discord.getX(), discord.getY()));
        // The label's y of 114 is 6 px below the button top at 108, so 8 px glyphs are centred in
        // the 20 px height.
        assertTrue(client.exec("render").contains("  text \"서버 접속\" 198,114 #FF5A4632"));
    }

    @Test
    void aTitleMenuWithoutTheVanillaLabelsStaysAsItIs() {
        // A title screen whose init adds only a Play button shows that a menu lacking the vanilla
        // labels keeps its widgets.
        client.mc.setScreen(new TitleScreen() {
            @Override
            protected void init() {
                addRenderableWidget(new Button(10, 10, 200, 20, Component.literal("Play"), b -> { }));
            }
        });
        assertEquals(List.of("Play"), labels());
    }

    @Test
    void serverButtonConnectsToTheConfiguredAddressByClickOrEnter() {
        // The point (120, 110) falls inside the server button's box, x 113 to 313 and y 108 to
        // 128.
        List<String> out = client.exec("click 120 110");
        assertTrue(client.mc.screen instanceof ConnectScreen, out.toString());
        // The connect target is the configured address with port 25565.
        assertEquals(SekaiMenuConfig.SERVER_ADDRESS + ":25565", ((ConnectScreen) client.mc.screen).address().toString());

        client.exec("screen title");
        // Focusing the button and pressing SPACE checks that keyboard activation leads to the same
        // ConnectScreen as the click.
        client.mc.screen.setFocused(widget("서버 접속"));
        client.exec("key SPACE");
        assertTrue(client.mc.screen instanceof ConnectScreen);
    }

    @Test
    void discordButtonAsksToOpenTheInvite() {
        // The point (120, 135) lands inside the Discord button, which spans y 132 to 152.
        client.exec("click 120 135");
        // The click opens a ConfirmLinkScreen rather than the link itself, and its URL must be the
        // configured invite.
        assertEquals(SekaiMenuConfig.DISCORD_URL, ((ConfirmLinkScreen) client.mc.screen).url());
    }

    @Test
    void pauseMenuQuitButtonStopsTheClient() {
        client.exec("screen pause");
        // Disconnect is removed from the pause menu, and the quit button takes its place.
        assertFalse(labels().contains("Disconnect"));
        AbstractWidget quit = widget("2D세카이 종료");
        assertEquals(List.of(111, 164), List.of(quit.getX(), quit.getY()));
        // The point (120, 170) lies inside the quit button, which starts at (111, 164). Clicking
        // it stops the client, so isRunning turns false.
        client.exec("click 120 170");
        assertFalse(client.mc.isRunning());
    }

    @Test
    void aPauseMenuWithoutDisconnectIsLeftAlone() {
        // The pause screen's init adds only Back to Game. With no Disconnect button, the mixin
        // leaves the list as it is.
        client.mc.setScreen(new PauseScreen(true) {
            @Override
            protected void init() {
                addRenderableWidget(new Button(10, 10, 200, 20, Component.literal("Back to Game"), b -> { }));
            }
        });
        assertEquals(List.of("Back to Game"), labels());
    }

    @Test
    void splashIsALineOfTheSplashFile() throws Exception {
        List<String> lines;
        // The splash file is read from the classpath as UTF-8, with each line trimmed and blank
        // lines dropped, so it matches the drawn text.
        try (BufferedReader r = new BufferedReader(new InputStreamReader(
                ClassLoader.getSystemResourceAsStream("assets/sekai-menu/splashes.txt"), StandardCharsets.UTF_8))) {
            lines = r.lines().map(String::trim).filter(l -> !l.isEmpty()).toList();
        }
        // The splash is the first rendered line that ends in the splash colour.
        String splash = client.exec("render").stream().filter(l -> l.endsWith("#FFFFFF00")).findFirst().orElseThrow();
        // Quotes wrap the line, so the drawn text must equal one whole line of the file, not just
        // part of one.
        assertTrue(lines.stream().anyMatch(l -> splash.contains("\"" + l + "\"")), splash);
    }

    @Test
    void logoIsTheSekaiTexture() {
        List<String> drawn = client.exec("render");
        // The logo is drawn at (85, 30), 256x44 in size, cut from a 512x128 texture.
        assertTrue(drawn.contains("  blit minecraft:textures/gui/title/sekai_logo.png 85,30 256x44 from 512x128"), drawn.toString());
        // No vanilla minecraft.png logo may be drawn alongside it.
        assertFalse(drawn.stream().anyMatch(l -> l.contains("minecraft.png")));
    }
}
