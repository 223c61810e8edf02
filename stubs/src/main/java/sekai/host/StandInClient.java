/* The stand-in client, written for this project: a Minecraft client without a window that loads the
 * mods on the classpath and is driven by typed commands (README) or by tests through the same commands. */
package sekai.host;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.phys.Vec3;
import com.mojang.blaze3d.vertex.PoseStack;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.level.block.state.BlockState;

public final class StandInClient {
    private static final Map<String, Integer> KEYS = new HashMap<>();

    static {
        for (char c = 'A'; c <= 'Z'; c++) KEYS.put(String.valueOf(c), (int) c);
        for (char c = '0'; c <= '9'; c++) KEYS.put(String.valueOf(c), (int) c);
        for (int i = 1; i <= 12; i++) KEYS.put("F" + i, 289 + i);
        String[] named = {"UNKNOWN", "-1", "SPACE", "32", "MINUS", "45", "EQUAL", "61", "ESCAPE", "256", "ENTER", "257",
                "TAB", "258", "BACKSPACE", "259", "DELETE", "261", "RIGHT", "262", "LEFT", "263", "DOWN", "264",
                "UP", "265", "PAGE_UP", "266", "PAGE_DOWN", "267", "HOME", "268", "END", "269", "KP_SUBTRACT", "333",
                "KP_ADD", "334", "KP_ENTER", "335", "LEFT_SHIFT", "340", "LEFT_CONTROL", "341", "LEFT_ALT", "342",
                "RIGHT_SHIFT", "344", "RIGHT_CONTROL", "345", "RIGHT_ALT", "346"};
        for (int i = 0; i < named.length; i += 2) KEYS.put(named[i], Integer.parseInt(named[i + 1]));
    }

    public final Minecraft mc;
    private final PrintStream stdout = System.out;
    private final List<String> printed = Collections.synchronizedList(new ArrayList<>());
    private final List<String> modIds;
    private final List<String> startLog;
    private int mouseX;
    private int mouseY;

    private StandInClient() throws Exception {
        // The mods' log lines (slf4j-simple writes to System.out) pass through print as well.
        System.setOut(new PrintStream(new LineOutput(this::print), true, StandardCharsets.UTF_8));
        this.mc = new Minecraft(this::print);
        this.modIds = ModLoader.loadAll(mc);
        print("mods: " + String.join(", ", modIds));
        mc.setScreen(new TitleScreen());
        reportScreen();
        startLog = List.copyOf(printed);
    }

    /** Loads every mod on the classpath, then opens the title screen. */
    public static StandInClient start() throws Exception {
        return new StandInClient();
    }

    /** Prints a line; lines printed while a command runs are what {@link #exec} returns. */
    private void print(String line) {
        stdout.println(line);
        printed.add(line);
    }

    public List<String> modIds() {
        return modIds;
    }

    /** What was printed while the client started. */
    public List<String> startLog() {
        return startLog;
    }

    public static int keyCode(String name) {
        Integer code = KEYS.get(name.toUpperCase());
        return code != null ? code : Integer.parseInt(name);
    }

    /** Runs one typed command and returns what it printed, the mods' log lines included. */
    public synchronized List<String> exec(String line) {
        printed.clear();
        run(line);
        System.out.flush();
        synchronized (printed) {
            return List.copyOf(printed);
        }
    }

    private void run(String line) {
        String[] a = line.trim().split("\\s+");
        Screen before = mc.screen;
        try {
            switch (a[0]) {
                case "size" -> {
                    mc.getWindow().setGuiScaledSize(Integer.parseInt(a[1]), Integer.parseInt(a[2]));
                    if (mc.screen != null) mc.screen.init(mc, Integer.parseInt(a[1]), Integer.parseInt(a[2]));
                }
                case "screen" -> mc.setScreen(switch (a[1]) {
                    case "title" -> new TitleScreen();
                    case "pause" -> new PauseScreen(true);
                    case "chat" -> new ChatScreen("");
                    case "inventory" -> new InventoryScreen(mc.player);
                    case "none" -> null;
                    default -> throw new IllegalArgumentException("unknown screen " + a[1]);
                });
                case "join" -> join(a.length > 1 && a[1].equals("vanilla"));
                case "leave" -> mc.disconnect();
                case "tp" -> {
                    mc.player.setPos(Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]));
                    if (a.length > 4) mc.player.setYRot(Float.parseFloat(a[4]));
                }
                case "block" -> {
                    BlockState state = BlockState.byName(a[4]);
                    if (state == null) throw new IllegalArgumentException("unknown block " + a[4]);
                    mc.level.setBlock(new BlockPos(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3])), state);
                }
                case "entity" -> {
                    String name = a.length > 5 ? line.trim().split("\\s+", 6)[5] : null;
                    Entity e = switch (a[1]) {
                        case "zombie" -> new Monster("zombie");
                        case "slime" -> new Slime();
                        case "cow" -> new LivingEntity("cow");
                        case "player" -> new AbstractClientPlayer(name != null ? name : "Player2");
                        default -> throw new IllegalArgumentException("unknown entity " + a[1]);
                    };
                    if (name != null && !(e instanceof AbstractClientPlayer)) e.setCustomName(Component.literal(name));
                    e.setPos(Double.parseDouble(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4]));
                    mc.level.addEntity(e);
                    print("entity " + a[1] + " " + e.getUUID());
                }
                case "key" -> {
                    int code = keyCode(a[1]);
                    if (mc.screen != null) {
                        mc.screen.keyPressed(new KeyEvent(code, 0, 0));
                    } else {
                        // Unlike the real client, which on a key press with no screen open both
                        // marks the mapping as down and counts a click, this command only counts a
                        // click and never holds the mapping down; the hold and release commands
                        // set the down state.
                        for (KeyMapping k : KeyMapping.ALL) if (k.boundKey() == code) k.click();
                    }
                    tick(1);
                }
                case "hold", "release" -> {
                    boolean down = a[0].equals("hold");
                    int code = keyCode(a[1]);
                    for (KeyMapping k : KeyMapping.ALL) {
                        if (k.boundKey() != code) continue;
                        if (down && mc.screen == null) k.click();
                        k.setDown(down);
                    }
                }
                case "bind" -> {
                    KeyMapping mapping = KeyMapping.ALL.stream().filter(k -> k.getName().equals(a[1])).findFirst()
                            .orElseThrow(() -> new IllegalArgumentException("no key mapping " + a[1]));
                    mapping.bind(keyCode(a[2]));
                }
                case "type" -> {
                    String text = line.trim().substring(4).trim();
                    text.codePoints().forEach(cp -> mc.screen.charTyped(new CharacterEvent(cp, 0)));
                }
                case "click" -> {
                    mouse(a);
                    mc.screen.mouseClicked(button(a), false);
                    mc.screen.mouseReleased(button(a));
                }
                case "press" -> {
                    mouse(a);
                    mc.screen.mouseClicked(button(a), false);
                }
                case "up" -> {
                    mouse(a);
                    mc.screen.mouseReleased(button(a));
                }
                case "move" -> mouse(a);
                case "scroll" -> {
                    mouse(a);
                    mc.screen.mouseScrolled(mouseX, mouseY, 0, Double.parseDouble(a[3]));
                }
                case "payload" -> {
                    String json = line.trim().split("\\s+", 3)[2];
                    if (!ClientPlayNetworking.receive(new Identifier(a[1].split(":")[0], a[1].split(":")[1]), json.getBytes(StandardCharsets.UTF_8))) {
                        print("no receiver for " + a[1]);
                    }
                    mc.runTasks();
                }
                case "tick" -> tick(a.length > 1 ? Integer.parseInt(a[1]) : 1);
                case "wait" -> {
                    Thread.sleep(Long.parseLong(a[1]));
                    mc.runTasks();
                }
                case "render" -> {
                    List<String> drawn = render();
                    boolean all = a.length > 1 && a[1].equals("all");
                    long fills = drawn.stream().filter(s -> s.startsWith("fill ")).count();
                    for (String s : drawn) if (all || !s.startsWith("fill ") && !s.startsWith("scissor ")) print("  " + s);
                    print("  (" + fills + " fills)");
                }
                case "quit" -> quit();
                default -> print("unknown command: " + a[0]);
            }
        } catch (Exception e) {
            print("error: " + e);
        }
        if (mc.screen != before) reportScreen();
    }

    private void reportScreen() {
        Screen s = mc.screen;
        print("screen: " + (s == null ? "none" : s.getClass().getSimpleName() + " \"" + s.getTitle().getString() + "\""));
    }

    /** The real client draws every frame, so a screen is laid out before the mouse reaches it. */
    private void mouse(String[] a) {
        render();
        mouseX = Integer.parseInt(a[1]);
        mouseY = Integer.parseInt(a[2]);
    }

    private MouseButtonEvent button(String[] a) {
        return new MouseButtonEvent(mouseX, mouseY, a.length > 3 ? Integer.parseInt(a[3]) : 0);
    }

    /** Enters a flat stand-in world; the server announces the mods' channels unless {@code vanilla}. */
    private void join(boolean vanilla) {
        if (mc.level != null) mc.disconnect();
        mc.level = new ClientLevel();
        mc.player = new LocalPlayer("Player");
        mc.player.setPos(0.5, 65, 0.5);
        mc.level.addEntity(mc.player);
        Set<Identifier> channels = new HashSet<>(PayloadTypeRegistry.clientboundPlay().channels());
        channels.addAll(PayloadTypeRegistry.serverboundPlay().channels());
        ClientPacketListener connection = new ClientPacketListener(vanilla ? Set.of() : channels, this::print);
        mc.setConnection(connection);
        mc.setScreen(null);
        for (ClientPlayConnectionEvents.Join l : ClientPlayConnectionEvents.JOIN.listeners()) {
            l.onPlayReady(connection, new net.fabricmc.fabric.api.networking.v1.PacketSender() { }, mc);
        }
    }

    /** One client tick per step: queued tasks, START, world time, END. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            mc.runTasks();
            for (ClientTickEvents.StartTick l : ClientTickEvents.START_CLIENT_TICK.listeners()) l.onStartTick(mc);
            if (mc.level != null) mc.level.tickTime();
            // Of the client's key mappings, only the inventory key is acted on in this tick; the
            // real client's tick also handles its other mappings, such as the chat, drop and
            // hotbar keys.
            while (mc.options.keyInventory.consumeClick()) {
                if (mc.player != null && mc.screen == null) mc.setScreen(new InventoryScreen(mc.player));
            }
            for (ClientTickEvents.EndTick l : ClientTickEvents.END_CLIENT_TICK.listeners()) l.onEndTick(mc);
        }
    }

    /** One frame: in a world the world render events (their quads) and the HUD elements in order, then the open screen. */
    public List<String> render() {
        GuiGraphicsExtractor ctx = new GuiGraphicsExtractor(mc.getWindow().getGuiScaledWidth(), mc.getWindow().getGuiScaledHeight());
        if (mc.level != null) {
            // World render events draw relative to the camera; the quads are printed in world space.
            Vec3 cam = mc.gameRenderer.getMainCamera().position();
            PoseStack pose = new PoseStack();
            pose.translate((float) cam.x, (float) cam.y, (float) cam.z);
            MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
            for (LevelRenderEvents.AfterSolidFeatures l : LevelRenderEvents.AFTER_SOLID_FEATURES.listeners()) {
                l.afterSolidFeatures(new LevelRenderContext(pose, buffers));
            }
            buffers.quads().forEach(ctx::record);
            for (HudElement e : HudElementRegistry.elements().values()) e.render(ctx, DeltaTracker.ONE);
        }
        if (mc.screen != null) mc.screen.extractRenderState(ctx, mouseX, mouseY, 1f);
        return ctx.drawn();
    }

    /** CLIENT_STOPPING, then the client ends. */
    public void quit() {
        for (ClientLifecycleEvents.ClientStopping l : ClientLifecycleEvents.CLIENT_STOPPING.listeners()) l.onClientStopping(mc);
        mc.stop();
    }

    public static void main(String[] args) throws Exception {
        // Korean text prints as UTF-8 whatever the locale says.
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        StandInClient client = start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (client.mc.isRunning() && (line = in.readLine()) != null) {
            if (line.isBlank() || line.startsWith("#")) continue;
            client.print("> " + line);
            client.exec(line);
        }
        if (client.mc.isRunning()) client.quit();
        System.exit(0);
    }
}
