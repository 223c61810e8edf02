/* Stand-in for Fabric Loader's mod loading, written for this project: reads the fabric.mod.json
 * files on the classpath and starts each mod's client entrypoints. */
package sekai.host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.minecraft.client.Minecraft;

public final class ModLoader {
    /** Dependencies the host itself stands for. */
    private static final Set<String> HOST_IDS = Set.of("fabricloader", "minecraft", "fabric-api", "java");

    private ModLoader() {}

    /** Every fabric.mod.json on the classpath, keyed by mod id. */
    public static Map<String, JsonObject> findMods() throws IOException {
        Map<String, JsonObject> mods = new LinkedHashMap<>();
        for (URL url : Collections.list(ClassLoader.getSystemClassLoader().getResources("fabric.mod.json"))) {
            try (Reader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                JsonObject json = JsonParser.parseReader(r).getAsJsonObject();
                mods.put(json.get("id").getAsString(), json);
            }
        }
        return mods;
    }

    /**
     * Creates each mod's client entrypoints and calls onInitializeClient, a mod after the mods it
     * depends on, then fires CLIENT_STARTED. Returns the ids in the order they were started.
     */
    public static List<String> loadAll(Minecraft client) throws Exception {
        Map<String, JsonObject> mods = findMods();
        List<String> order = new ArrayList<>();
        for (String id : mods.keySet()) visit(id, mods, order);
        for (String id : order) {
            JsonObject entrypoints = mods.get(id).getAsJsonObject("entrypoints");
            if (entrypoints == null || !entrypoints.has("client")) continue;
            for (JsonElement e : entrypoints.getAsJsonArray("client")) {
                Class<?> type = Class.forName(e.getAsString());
                ((ClientModInitializer) type.getDeclaredConstructor().newInstance()).onInitializeClient();
            }
        }
        for (ClientLifecycleEvents.ClientStarted l : ClientLifecycleEvents.CLIENT_STARTED.listeners()) {
            l.onClientStarted(client);
        }
        return order;
    }

    private static void visit(String id, Map<String, JsonObject> mods, List<String> order) {
        if (order.contains(id)) return;
        JsonObject depends = mods.get(id).getAsJsonObject("depends");
        if (depends != null) {
            for (String dep : depends.keySet()) {
                if (HOST_IDS.contains(dep)) continue;
                if (!mods.containsKey(dep)) throw new IllegalStateException("mod " + id + " needs " + dep + ", which is not present");
                visit(dep, mods, order);
            }
        }
        order.add(id);
    }
}
