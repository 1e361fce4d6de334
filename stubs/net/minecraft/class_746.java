// Stand-in for Minecraft's LocalPlayer (class_746): the client's own player; messages shown by the host.
package net.minecraft;

import com.mojang.authlib.GameProfile;

import gamehost.GameHost;

public class class_746 extends class_1657 {
    public class_746(class_1937 clientLevel, GameProfile profile) {
        super(clientLevel, profile);
    }

    @Override
    public void method_43496(class_2561 message) {
        GameHost.show(method_7334().getName(), message.getString());
    }
}
