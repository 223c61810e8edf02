/* Stand-in for the host (Minecraft / Fabric), written for this project from what the sekai mods call; not the real class. */
package net.minecraft.resources;

public record Identifier(String namespace, String path) {
    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        return new Identifier(namespace, path);
    }

    /** "namespace:path", or "path" in the minecraft namespace; other characters than [a-z0-9_.-/] are refused. */
    public static Identifier parse(String text) {
        int colon = text.indexOf(':');
        Identifier id = colon < 0 ? withDefaultNamespace(text) : new Identifier(text.substring(0, colon), text.substring(colon + 1));
        if (!id.namespace.matches("[a-z0-9_.-]+") || !id.path.matches("[a-z0-9_./-]+")) {
            throw new IllegalArgumentException("invalid identifier " + text);
        }
        return id;
    }

    public static Identifier withDefaultNamespace(String path) {
        return new Identifier("minecraft", path);
    }

    public String getNamespace() {
        return namespace;
    }

    public String getPath() {
        return path;
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
