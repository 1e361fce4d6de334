// Stand-in for Minecraft's DirectionProperty (class_2753): a property whose values are directions.
package net.minecraft;

import java.util.List;

public class class_2753 extends class_2754<class_2350> {
    public class_2753(String name, class_2350... values) {
        super(name, class_2350.class, List.of(values));
    }
}
