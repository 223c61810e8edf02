/* Stand-in for the host (Minecraft / Fabric), written for this project from what the sekai mods call; not the real class. */
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

/** HUD elements in drawing order; the vanilla ones are {@link VanillaHudElements}. */
public final class HudElementRegistry {
    private static final Map<Identifier, HudElement> ELEMENTS = new LinkedHashMap<>();

    static {
        for (Identifier id : VanillaHudElements.ALL) {
            ELEMENTS.put(id, (ctx, delta) -> ctx.record("hud " + id));
        }
    }

    private HudElementRegistry() {}

    public static synchronized void addLast(Identifier id, HudElement element) {
        ELEMENTS.put(id, element);
    }

    public static synchronized void removeElement(Identifier id) {
        ELEMENTS.remove(id);
    }

    public static synchronized Map<Identifier, HudElement> elements() {
        return new LinkedHashMap<>(ELEMENTS);
    }
}
