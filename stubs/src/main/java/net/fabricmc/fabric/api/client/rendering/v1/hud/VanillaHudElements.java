/* Stand-in for the host (Minecraft / Fabric), written for this project from what the sekai mods call; not the real class. */
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.List;

import net.minecraft.resources.Identifier;

public final class VanillaHudElements {
    public static final Identifier HOTBAR = Identifier.withDefaultNamespace("hotbar");
    public static final Identifier HEALTH_BAR = Identifier.withDefaultNamespace("health_bar");
    public static final Identifier ARMOR_BAR = Identifier.withDefaultNamespace("armor_bar");
    public static final Identifier FOOD_BAR = Identifier.withDefaultNamespace("food_bar");
    public static final Identifier EXPERIENCE_LEVEL = Identifier.withDefaultNamespace("experience_level");
    public static final Identifier INFO_BAR = Identifier.withDefaultNamespace("info_bar");
    public static final Identifier CHAT = Identifier.withDefaultNamespace("chat");

    /**
     * Only these seven ids are listed here, while Fabric's class names more vanilla elements, such
     * as the crosshair.
     */
    static final List<Identifier> ALL =
            List.of(HOTBAR, HEALTH_BAR, ARMOR_BAR, FOOD_BAR, EXPERIENCE_LEVEL, INFO_BAR, CHAT);

    private VanillaHudElements() {}
}
