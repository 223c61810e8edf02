/*
 * Gathers the living entities within a horizontal radius and vertical window of one entity,
 * skipping that entity itself, and turns each into a blip holding its world X/Z, a colour picked
 * by entity kind, a boss flag and its signed height offset. The returned list is fresh on every
 * call. The renderer projects and fades these blips.
 */
package com.seltevia.minimap;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;

public final class EntityRadar {

    private EntityRadar() {
    }

    public record Blip(double worldX, double worldZ, int color, boolean boss, double dy) {
    }

    /**
     * Null world or self yields an empty list. Range is compared squared to avoid a square root:
     * with range 10, an entity at dx 6, dz 8 gives 100, which is not above 100, so it is kept.
     */
    public static List<Blip> collect(ClientLevel world, Entity self, double rangeBlocks) {
        List<Blip> out = new ArrayList<>();
        if (world == null || self == null) {
            return out;
        }
        double range2 = rangeBlocks * rangeBlocks;
        double sx = self.getX();
        double sy = self.getY();
        double sz = self.getZ();
        for (Entity e : world.entitiesForRendering()) {
            // Only LivingEntity instances count, and the viewer is skipped so it never shows as
            // its own blip.
            if (e == self || !(e instanceof LivingEntity)) {
                continue;
            }
            double dx = e.getX() - sx;
            double dz = e.getZ() - sz;
            if (dx * dx + dz * dz > range2) {
                continue;
            }
            // 현재 층 근처에 있는 것만 점으로 표시 (위/아래 층 적들 과표시 방지).
            double dy = e.getY() - sy;
            // The check is inclusive at ±ENTITY_Y_WINDOW. dy keeps its sign so the renderer can
            // fade blips by height difference.
            if (Math.abs(dy) > MinimapConfig.ENTITY_Y_WINDOW) {
                continue;
            }
            boolean boss = false;
            int color;
            // Player is tested before Enemy. An Enemy with a custom name becomes a boss blip, and
            // that flag drives the renderer's pulse.
            if (e instanceof Player) {
                color = MinimapConfig.BLIP_PLAYER;
            } else if (e instanceof Enemy) {
                if (e.hasCustomName()) {
                    color = MinimapConfig.BLIP_BOSS;
                    boss = true;
                } else {
                    color = MinimapConfig.BLIP_HOSTILE;
                }
            } else {
                color = MinimapConfig.BLIP_PASSIVE;
            }
            // World coordinates are stored rather than screen offsets, so one list can be
            // projected at any zoom or pan.
            out.add(new Blip(e.getX(), e.getZ(), color, boss, dy));
        }
        return out;
    }
}
