/* Stand-in for the host (Minecraft / Fabric), written for this project from what the sekai mods call; not the real class. */
package net.minecraft.client.multiplayer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;

/** The client's world: the block grid plus the entities in it; every column is plains. */
public class ClientLevel extends Level {
    private static final Holder<Biome> PLAINS =
            new Holder<>(new ResourceKey<>(Identifier.withDefaultNamespace("plains")), new Biome());

    private final List<Entity> entities = new CopyOnWriteArrayList<>();

    public void addEntity(Entity entity) {
        entity.setLevel(this);
        entities.add(entity);
    }

    public Iterable<Entity> entitiesForRendering() {
        return entities;
    }

    public Holder<Biome> getBiome(BlockPos pos) {
        return PLAINS;
    }
}
