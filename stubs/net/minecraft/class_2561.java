// Stand-in for Minecraft's Component (class_2561): chat text, literal or translatable, with siblings.
package net.minecraft;

import com.mojang.brigadier.Message;
import java.util.List;

public interface class_2561 extends Message, class_5348 {
    static class_5250 method_43470(String text) {
        return class_5250.literal(text);
    }

    static class_5250 method_43471(String key) {
        return class_5250.translatable(key, null);
    }

    static class_5250 method_43469(String key, Object... args) {
        return class_5250.translatable(key, null, args);
    }

    /** The text of this component alone, translated, without its siblings. */
    String getContentsString();

    List<class_2561> getSiblings();

    class_2583 getStyle();

    @Override
    default String getString() {
        StringBuilder out = new StringBuilder(getContentsString());
        for (class_2561 sibling : getSiblings()) out.append(sibling.getString());
        return out.toString();
    }

    default class_5250 method_27661() {
        return class_5250.copyOf(this);
    }
}
