/*
 * Owns a floating label, an armor stand, above the auction-house block and tracks it by UUID.
 * spawnHologram reuses a living stand found by that UUID or spawns a new one. removeHologram
 * discards the stand and forgets the UUID. The UUID is saved to and loaded from the block's tag,
 * so the link survives reloads. Both methods act only when the level is present and not client
 * side.
 */
package com.welrolin.block.entity;

import com.welrolin.registry.AHModRegistry;

import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1531;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_3218;

public class AuctionHouseBlockEntity extends class_2586 {
    /**
     * Null when no stand is tracked. It is stored under "HologramUUID" so a reloaded block can
     * find its old stand instead of spawning a second one.
     */
    private UUID hologramUuid;

    public AuctionHouseBlockEntity(class_2338 pos, class_2680 state) {
        super(AHModRegistry.AUCTION_HOUSE_ENTITY.get(), pos, state);
    }

    public void spawnHologram() {
        if (this.field_11863 != null && !this.field_11863.field_9236) {
            class_3218 serverLevel = (class_3218) this.field_11863;
            // If the lookup finds nothing or the stand is not alive, a new stand is spawned and
            // its UUID replaces the old one.
            if (this.hologramUuid != null) {
                class_1297 existing = serverLevel.method_14190(this.hologramUuid);
                if (existing != null && existing.method_5805()) return;
            }
            // The stand is centred on the block and raised 0.9. Example: pos (10, 64, -3) gives
            // (10.5, 64.9, -2.5).
            double x = this.field_11867.method_10263() + 0.5;
            double y = this.field_11867.method_10264() + 0.9;
            double z = this.field_11867.method_10260() + 0.5;
            class_1531 armorStand = new class_1531(serverLevel, x, y, z);
            armorStand.method_5665(class_2561.method_43471("welrolin.hologram.auction_house"));
            armorStand.method_5880(true);
            armorStand.method_5648(true);
            armorStand.method_5875(true);
            // Bits 4 and 16 are OR-ed into the stand's byte data. Example: 0 becomes 4, then 20.
            setArmorStandFlag(armorStand, 4, true);
            setArmorStandFlag(armorStand, 16, true);
            // The UUID is recorded and the entity marked changed only if the level accepted the
            // stand. Otherwise nothing is kept and the next call tries again.
            if (serverLevel.method_8649(armorStand)) {
                this.hologramUuid = armorStand.method_5667();
                this.method_5431();
            }
        }
    }

    /**
     * Read-modify-write of one byte, so other bits are kept. Example: clearing 4 from 20 uses 20 &
     * ~4 and gives 16.
     */
    private void setArmorStandFlag(class_1531 stand, int flag, boolean val) {
        byte b = stand.method_5841().method_12789(class_1531.field_7107);
        if (val) {
            b |= flag;
        } else {
            b &= ~flag;
        }
        stand.method_5841().method_12778(class_1531.field_7107, b);
    }

    public void removeHologram() {
        if (this.field_11863 != null && !this.field_11863.field_9236) {
            if (this.hologramUuid == null) return;
            class_3218 serverLevel = (class_3218) this.field_11863;
            class_1297 existing = serverLevel.method_14190(this.hologramUuid);
            // The UUID is cleared even when the lookup finds nothing, so the block entity forgets
            // the stand either way.
            if (existing != null) {
                existing.method_31472();
            }
            this.hologramUuid = null;
            this.method_5431();
        }
    }

    @Override
    public void method_11014(class_2487 tag) {
        super.method_11014(tag);
        // The key is read only when present. An older tag without it leaves hologramUuid
        // unchanged.
        if (tag.method_25928("HologramUUID")) {
            this.hologramUuid = tag.method_25926("HologramUUID");
        }
    }

    @Override
    protected void method_11007(class_2487 tag) {
        super.method_11007(tag);
        // With no stand tracked, no key is written, which matches the presence check on load.
        if (this.hologramUuid != null) {
            tag.method_25927("HologramUUID", this.hologramUuid);
        }
    }
}
