/* Stand-in for the host (Minecraft / Fabric), written for this project from what the sekai mods call; not the real class. */
package net.minecraft.client.resources.language;

import java.util.Map;

/** The English labels of the keys the stand-in screens use; other keys are returned as they are. */
public final class I18n {
    private static final Map<String, String> EN = Map.of(
            "menu.singleplayer", "Singleplayer",
            "menu.multiplayer", "Multiplayer",
            "menu.online", "Minecraft Realms",
            "menu.options", "Options...",
            "menu.returnToGame", "Back to Game",
            "menu.disconnect", "Disconnect");

    private I18n() {}

    public static String get(String key, Object... args) {
        return EN.getOrDefault(key, key);
    }
}
