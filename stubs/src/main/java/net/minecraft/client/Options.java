/* Stand-in for the host (Minecraft / Fabric), written for this project from what the sekai mods call; not the real class. */
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.resources.Identifier;

public class Options {
    private static final KeyMapping.Category MISC = KeyMapping.Category.register(Identifier.withDefaultNamespace("misc"));

    public boolean hideGui;
    public final KeyMapping keyDrop = new KeyMapping("key.drop", InputConstants.Type.KEYSYM, 81, MISC);
    public final KeyMapping keyInventory = new KeyMapping("key.inventory", InputConstants.Type.KEYSYM, 69, MISC);
    private final OptionInstance<Boolean> narratorHotkey = new OptionInstance<>(true);

    /** Reads {@code <gameDir>/options.txt} when it exists (the lines {@link #save()} writes). */
    public Options() {
        Path file = FabricLoader.getInstance().getGameDir().resolve("options.txt");
        try {
            if (!Files.exists(file)) return;
            for (String line : Files.readAllLines(file)) {
                String[] kv = line.split(":", 2);
                if (kv[0].equals("narratorHotkey")) narratorHotkey.set(Boolean.parseBoolean(kv[1]));
                for (KeyMapping k : List.of(keyDrop, keyInventory)) {
                    // Key bindings are read and saved as integer codes here, while Minecraft's own
                    // options.txt stores key names, such as key.keyboard.q.
                    if (kv[0].equals("key_" + k.getName())) k.bind(Integer.parseInt(kv[1]));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public OptionInstance<Boolean> narratorHotkey() {
        return narratorHotkey;
    }

    /** Writes {@code <gameDir>/options.txt}: the narrator hotkey and every key binding. */
    public void save() {
        // Only the narrator hotkey and key bindings are written, while Minecraft saves every
        // option in this file.
        String keys = KeyMapping.ALL.stream().map(k -> "key_" + k.getName() + ":" + k.boundKey()).collect(Collectors.joining("\n"));
        try {
            Files.writeString(FabricLoader.getInstance().getGameDir().resolve("options.txt"),
                    "narratorHotkey:" + narratorHotkey.get() + "\n" + keys + "\n");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
