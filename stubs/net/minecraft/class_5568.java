// Stand-in for Minecraft's EntityAccess (class_5568): an entity's UUID and block position.
package net.minecraft;

import java.util.UUID;

public interface class_5568 {
    /** getUUID */
    UUID method_5667();

    /** blockPosition: the block the feet are in */
    class_2338 method_24515();
}
