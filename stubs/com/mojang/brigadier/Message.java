// Stand-in for Brigadier's Message: a text that can be shown to a player.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
