/* Part of the stand-in host: a stand-in for the Fabric loader's Mixin service, written for this project; not Fabric's code. */
package sekai.host.agent;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.extensibility.IMixinConfig;
import org.spongepowered.asm.mixin.extensibility.IMixinErrorHandler;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.IMixinService;
import org.spongepowered.asm.service.ISyntheticClassInfo;
import org.spongepowered.asm.service.ISyntheticClassRegistry;
import org.spongepowered.asm.service.MixinService;

/**
 * Java agent ({@code -javaagent:} on the stubs jar) that applies the mods' mixins with the real
 * Mixin library: boots Mixin on {@link SekaiMixinService}, adds every mixin config named by the
 * {@code fabric.mod.json} files on the class path, and transforms classes as they load. Any
 * failure is printed to stderr and halts the JVM, so a broken mixin fails the run. Nothing is
 * printed to stdout.
 */
public final class MixinAgent implements ClassFileTransformer {

    private static final String[] SKIPPED = {
        "java/", "javax/", "jdk/", "sun/", "com/sun/", "org/spongepowered/", "org/objectweb/asm/",
        "com/google/", "sekai/host/agent/",
    };

    private final IMixinTransformer transformer;
    private final Method defineClass;
    /** Synthetic classes (mixin nested classes) seen so far, by generated internal name. */
    private final Map<String, ISyntheticClassInfo> known = new ConcurrentHashMap<>();
    /** Internal names of the synthetic classes this agent has defined. */
    private final Set<String> synthetics = ConcurrentHashMap.newKeySet();

    private MixinAgent(IMixinTransformer transformer, Method defineClass) {
        this.transformer = transformer;
        this.defineClass = defineClass;
    }

    public static void premain(String args, Instrumentation inst) {
        try {
            MixinBootstrap.init();
            Mixins.registerErrorHandlerClass(FatalErrors.class.getName());
            List<String> configs = mixinConfigs();
            for (String config : configs) {
                Mixins.addConfiguration(config);
            }
            IMixinService service = MixinService.getService();
            if (!(service instanceof SekaiMixinService sekai)) {
                throw new IllegalStateException("Mixin chose the service " + service.getClass().getName()
                        + ", not " + SekaiMixinService.class.getName());
            }
            sekai.gotoPhase(MixinEnvironment.Phase.DEFAULT);
            MixinEnvironment.getCurrentEnvironment().setSide(MixinEnvironment.Side.CLIENT);
            IMixinTransformer transformer = sekai.createTransformer();

            // Synthetic classes are defined in the loader of their target: open java.lang to the
            // agent so ClassLoader.defineClass can be called.
            inst.redefineModule(Object.class.getModule(), Set.of(), Map.of(),
                    Map.of("java.lang", Set.of(MixinAgent.class.getModule())), Set.of(), Map.of());
            Method defineClass = ClassLoader.class.getDeclaredMethod("defineClass",
                    String.class, byte[].class, int.class, int.class, ProtectionDomain.class);
            defineClass.setAccessible(true);

            inst.addTransformer(new MixinAgent(transformer, defineClass));
            System.err.println("[sekai-mixin] mixin configs: " + configs);
        } catch (Throwable t) {
            fail("the Mixin agent could not start", t);
        }
    }

    /** The configs named in the "mixins" arrays of every fabric.mod.json (strings or {"config": ...}). */
    private static List<String> mixinConfigs() throws Exception {
        Set<String> configs = new LinkedHashSet<>();
        Enumeration<URL> files = ClassLoader.getSystemClassLoader().getResources("fabric.mod.json");
        while (files.hasMoreElements()) {
            URL file = files.nextElement();
            try (Reader in = new InputStreamReader(file.openStream(), StandardCharsets.UTF_8)) {
                JsonElement mixins = JsonParser.parseReader(in).getAsJsonObject().get("mixins");
                if (mixins == null) {
                    continue;
                }
                for (JsonElement entry : mixins.getAsJsonArray()) {
                    if (entry.isJsonObject()) {
                        JsonObject object = entry.getAsJsonObject();
                        JsonElement environment = object.get("environment");
                        if (environment == null || !"server".equals(environment.getAsString())) {
                            configs.add(object.get("config").getAsString());
                        }
                    } else {
                        configs.add(entry.getAsString());
                    }
                }
            } catch (RuntimeException e) {
                throw new IllegalStateException("unreadable \"mixins\" in " + file, e);
            }
        }
        return new ArrayList<>(configs);
    }

    @Override
    public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain,
            byte[] bytes) {
        if (loader == null || redefined != null || name == null || skipped(name) || synthetics.contains(name)) {
            return null;
        }
        String dotted = name.replace('/', '.');
        try {
            byte[] result = transformer.transformClassBytes(dotted, dotted, bytes);
            if (result == null || result == bytes) {
                return null;
            }
            return withSynthetics(loader, domain, result);
        } catch (Throwable t) {
            fail("applying mixins to " + dotted + " failed", t);
            return null;
        }
    }

    private static boolean skipped(String name) {
        for (String prefix : SKIPPED) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Defines, in the same loader, the synthetic classes (mixin nested classes copied under a
     * generated name) that a transformed or generated class refers to, and mends its references
     * with each synthetic record's remapper: in Mixin 0.8.7 the owner of static field reads such
     * as {@code Link.UNKNOWN}, and references from one copied nested class to another, still name
     * the mixin's own nested class.
     */
    private byte[] withSynthetics(ClassLoader loader, ProtectionDomain domain, byte[] bytes) throws Exception {
        Set<String> refs = new HashSet<>();
        new ClassReader(bytes).accept(new ClassRemapper(new ClassNode(), new Remapper() {
            @Override
            public String map(String internalName) {
                refs.add(internalName);
                return internalName;
            }
        }), 0);
        ISyntheticClassRegistry registry = transformer.getExtensions().getSyntheticClassRegistry();
        for (String ref : refs) {
            ISyntheticClassInfo info = registry.findSyntheticClass(ref);
            if (info != null) {
                known.putIfAbsent(ref, info);
            }
        }

        // The synthetic classes this class names, by their generated or their original name.
        Map<String, ISyntheticClassInfo> used = new LinkedHashMap<>();
        known.forEach((generated, info) -> {
            if (refs.contains(generated) || info instanceof Remapper remapper
                    && refs.stream().anyMatch(ref -> generated.equals(remapper.map(ref)))) {
                used.put(generated, info);
            }
        });
        for (ISyntheticClassInfo info : used.values()) {
            if (info instanceof Remapper remapper) {
                ClassWriter writer = new ClassWriter(0);
                new ClassReader(bytes).accept(new ClassRemapper(writer, remapper), 0);
                bytes = writer.toByteArray();
            }
        }
        for (Map.Entry<String, ISyntheticClassInfo> entry : used.entrySet()) {
            if (synthetics.add(entry.getKey())) {
                String className = entry.getValue().getClassName();
                byte[] generated = transformer.transformClassBytes(className, className, null);
                if (generated == null) {
                    throw new IllegalStateException("Mixin generated no bytes for synthetic class " + className);
                }
                generated = withSynthetics(loader, domain, generated);
                defineClass.invoke(loader, className, generated, 0, generated.length, domain);
            }
        }
        return bytes;
    }

    /**
     * Makes every mixin prepare/apply error fatal. Without it, a config that is not
     * {@code "required": true} only logs a warning and the target class loads unmixed.
     */
    public static final class FatalErrors implements IMixinErrorHandler {
        @Override
        public ErrorAction onPrepareError(IMixinConfig config, Throwable th, IMixinInfo mixin, ErrorAction action) {
            return ErrorAction.ERROR;
        }

        @Override
        public ErrorAction onApplyError(String targetClassName, Throwable th, IMixinInfo mixin, ErrorAction action) {
            return ErrorAction.ERROR;
        }
    }

    private static void fail(String message, Throwable t) {
        System.err.println("[sekai-mixin] " + message + ": " + t);
        t.printStackTrace(System.err);
        System.err.flush();
        Runtime.getRuntime().halt(1);
    }
}
