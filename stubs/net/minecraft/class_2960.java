// Stand-in for Minecraft's ResourceLocation (class_2960): a "namespace:path" id.
package net.minecraft;

public class class_2960 implements Comparable<class_2960> {
    private final String namespace;
    private final String path;

    public class_2960(String namespace, String path) {
        this.namespace = namespace == null || namespace.isEmpty() ? "minecraft" : namespace;
        this.path = path;
        check(this.namespace, "abcdefghijklmnopqrstuvwxyz0123456789_.-", "namespace");
        check(this.path, "abcdefghijklmnopqrstuvwxyz0123456789_.-/", "path");
    }

    public class_2960(String id) {
        this(namespaceOf(id), pathOf(id));
    }

    private static String namespaceOf(String id) {
        int colon = id.indexOf(':');
        return colon >= 1 ? id.substring(0, colon) : "minecraft";
    }

    private static String pathOf(String id) {
        int colon = id.indexOf(':');
        return colon >= 0 ? id.substring(colon + 1) : id;
    }

    private void check(String part, String allowed, String what) {
        for (char c : part.toCharArray()) {
            if (allowed.indexOf(c) < 0) {
                // Throws IllegalArgumentException where the game throws its
                // ResourceLocationException.
                throw new IllegalArgumentException("Non [a-z0-9_.-] character in " + what + " of location: " + this);
            }
        }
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

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2960 other && namespace.equals(other.namespace) && path.equals(other.path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public int compareTo(class_2960 other) {
        int byPath = path.compareTo(other.path);
        return byPath != 0 ? byPath : namespace.compareTo(other.namespace);
    }
}
