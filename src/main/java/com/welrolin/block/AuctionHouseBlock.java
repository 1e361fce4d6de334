/*
 * Defines the auction-house block: a block with a FACING state that carries an
 * AuctionHouseBlockEntity and opens the auction menu for the player using it. On the server, use
 * first checks that the database is ready, then opens AuctionHouseMenu, and reports either failure
 * in chat. The block entity's label is spawned in the hook given oldState, when the block is set
 * in place. It is removed in the hook given newState, only when a different block replaces this
 * one. Both label steps run on the server side only.
 */
package com.welrolin.block;

import com.welrolin.block.entity.AuctionHouseBlockEntity;
import com.welrolin.db.AHDatabaseManager;
import com.welrolin.inventory.AuctionHouseMenu;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1937;
import net.minecraft.class_2237;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2464;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2753;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.class_4970;

import org.jetbrains.annotations.Nullable;

public class AuctionHouseBlock extends class_2237 {
    public static final class_2753 FACING = class_2741.field_12481;

    public AuctionHouseBlock(class_4970.class_2251 properties) {
        super(properties);
        // The default state gives FACING a value, so a state built without placement context is
        // still complete. This works only because method_9515 registers FACING.
        this.method_9590(this.field_10647.method_11664().method_11657(FACING, class_2350.field_11043));
    }

    @Nullable
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new AuctionHouseBlockEntity(pos, state);
    }

    public class_2464 method_9604(class_2680 state) {
        return class_2464.field_11458;
    }

    /**
     * Only server-side calls from a server player do work. A failed readiness check or an
     * exception while opening returns field_5814 early, so the error goes to the player's chat and
     * the log instead of escaping the interaction.
     */
    public class_1269 method_9534(class_2680 state, class_1937 level, class_2338 pos, class_1657 player, class_1268 hand, class_3965 hit) {
        if (!level.field_9236 && player instanceof class_3222) {
            class_3222 serverPlayer = (class_3222)player;
            if (!AHDatabaseManager.isReady()) {
                serverPlayer.method_43496(class_2561.method_43470("[Auction House] Database is not ready yet. Please try again."));
                return class_1269.field_5814;
            }

            try {
                AuctionHouseMenu.open(serverPlayer);
            } catch (Exception e) {
                serverPlayer.method_43496(class_2561.method_43470("[Auction House] Error opening Auction House: " + e.getMessage()));
                e.printStackTrace();
                return class_1269.field_5814;
            }
        }

        // Reached on the client and after a successful open. The result depends only on whether
        // this call runs on the client side.
        return class_1269.method_29236(level.field_9236);
    }

    @Override
    public void method_9615(class_2680 state, class_1937 level, class_2338 pos, class_2680 oldState, boolean isMoving) {
        super.method_9615(state, level, pos, oldState, isMoving);
        if (!level.field_9236) {
            class_2586 be = level.method_8321(pos);
            if (be instanceof AuctionHouseBlockEntity) {
                ((AuctionHouseBlockEntity)be).spawnHologram();
            }
        }

    }

    @Override
    public void method_9536(class_2680 state, class_1937 level, class_2338 pos, class_2680 newState, boolean isMoving) {
        // A change that keeps the same block, such as a new FACING value, skips both the label
        // removal and the parent call, so the label stays up.
        if (state.method_26204() != newState.method_26204()) {
            if (!level.field_9236) {
                // The label is removed before super runs, while the block entity can still be
                // looked up at pos.
                class_2586 be = level.method_8321(pos);
                if (be instanceof AuctionHouseBlockEntity) {
                    ((AuctionHouseBlockEntity)be).removeHologram();
                }
            }

            super.method_9536(state, level, pos, newState, isMoving);
        }
    }

    public class_2680 method_9605(class_1750 context) {
        // FACING comes from the placement context's direction passed through method_10153, so
        // orientation follows how the block was placed.
        return this.method_9564().method_11657(FACING, context.method_8042().method_10153());
    }

    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        // Registering FACING here is what makes the FACING values set in the constructor and in
        // method_9605 valid states.
        builder.method_11667(FACING);
    }
}
