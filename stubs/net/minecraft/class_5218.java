// Stand-in for Minecraft's LevelResource (class_5218): a named place inside the world folder.
package net.minecraft;

public class class_5218 {
    /** ROOT: the world folder itself. */
    public static final class_5218 field_24188 = new class_5218(".");

    private final String id;

    public class_5218(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
