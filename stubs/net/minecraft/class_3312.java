// Stand-in for Minecraft's GameProfileCache (class_3312): every profile that ever joined, by name and UUID.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

public class class_3312 {
    private final Map<String, GameProfile> byName = new LinkedHashMap<>();
    private final Map<UUID, GameProfile> byId = new LinkedHashMap<>();

    public void add(GameProfile profile) {
        GameProfile old = byId.put(profile.getId(), profile);
        if (old != null) byName.remove(old.getName().toLowerCase(Locale.ROOT));
        byName.put(profile.getName().toLowerCase(Locale.ROOT), profile);
    }

    /** By name, ignoring case as the game does. */
    public Optional<GameProfile> get(String name) {
        // A name not cached gives empty here; the game may look it up through its profile
        // repository.
        return Optional.ofNullable(byName.get(name.toLowerCase(Locale.ROOT)));
    }

    /** get(UUID) */
    public Optional<GameProfile> method_14512(UUID uuid) {
        return Optional.ofNullable(byId.get(uuid));
    }
}
