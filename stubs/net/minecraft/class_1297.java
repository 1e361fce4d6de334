// Stand-in for Minecraft's Entity (class_1297): UUID, position, rotation, name, flags, data; view-ray picking.
package net.minecraft;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public abstract class class_1297 implements class_1275, class_5568, class_2165 {
    private final class_1937 level;
    private UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private float yaw, pitch;
    private class_2561 customName;
    private boolean customNameVisible, invisible, noGravity, removed;
    private final class_2945 entityData = new class_2945();

    protected class_1297(class_1937 level) {
        this.level = level;
    }

    protected void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    @Override
    public UUID method_5667() {
        return uuid;
    }

    @Override
    public class_2338 method_24515() {
        return class_2338.containing(x, y, z);
    }

    /** The custom name, or else the entity type's name. */
    @Override
    public class_2561 getName() {
        return customName != null ? customName : getTypeName();
    }

    /**
     * Minecraft names an entity by its type's description, but this stub uses the Java class's
     * simple name instead.
     */
    protected class_2561 getTypeName() {
        return class_2561.method_43470(getClass().getSimpleName());
    }

    /** sendSystemMessage: an ordinary entity ignores it. */
    @Override
    public void method_43496(class_2561 message) {
    }

    /** getServer: null on the client */
    public MinecraftServer method_5682() {
        return level.getServer();
    }

    protected int getPermissionLevel() {
        return 0;
    }

    /** hasPermissions */
    public boolean method_5687(int permissionLevel) {
        return getPermissionLevel() >= permissionLevel;
    }

    /** getScoreboardName: the UUID text (players: their name) */
    public String method_5820() {
        return uuid.toString();
    }

    /** getDirection: horizontal facing from the yaw (0 south, 90 west, 180 north, 270 east). */
    public class_2350 method_5735() {
        return class_2350.fromYaw(yaw);
    }

    /**
     * In this stub it is always 1.62 for every entity, whereas in Minecraft eye height depends on
     * the entity type and its pose.
     */
    public double getEyeHeight() {
        return 1.62;
    }

    /** pick: walks the view ray from the eyes in small steps through the level's blocks; a block hit or a miss. */
    public class_239 method_5745(double maxDistance, float tickDelta, boolean includeFluids) {
        double ex = x, ey = y + getEyeHeight(), ez = z;
        double pitchRad = Math.toRadians(pitch), yawRad = Math.toRadians(-yaw);
        double dx = Math.sin(yawRad) * Math.cos(pitchRad);
        double dy = -Math.sin(pitchRad);
        double dz = Math.cos(yawRad) * Math.cos(pitchRad);
        class_2338 previous = class_2338.containing(ex, ey, ez);
        for (int i = 0; i <= (int) (maxDistance * 100); i++) {
            double t = i / 100.0;
            class_2338 pos = class_2338.containing(ex + dx * t, ey + dy * t, ez + dz * t);
            if (!level.method_8320(pos).isAir()) {
                class_2350 side;
                if (pos.method_10263() != previous.method_10263()) side = pos.method_10263() > previous.method_10263() ? class_2350.WEST : class_2350.EAST;
                else if (pos.method_10264() != previous.method_10264()) side = pos.method_10264() > previous.method_10264() ? class_2350.DOWN : class_2350.UP;
                else if (pos.method_10260() != previous.method_10260()) side = pos.method_10260() > previous.method_10260() ? class_2350.NORTH : class_2350.SOUTH;
                else side = class_2350.getNearest(-dx, -dy, -dz);
                return new class_3965(pos, side);
            }
            previous = pos;
        }
        class_2338 end = class_2338.containing(ex + dx * maxDistance, ey + dy * maxDistance, ez + dz * maxDistance);
        return class_3965.miss(end, class_2350.getNearest(dx, dy, dz));
    }

    /** level */
    public class_1937 method_37908() {
        return level;
    }

    /** isAlive */
    public boolean method_5805() {
        return !removed;
    }

    /** discard: removed from its level */
    public final void method_31472() {
        removed = true;
        level.removeEntity(this);
    }

    /** setCustomName (null clears it) */
    public void method_5665(class_2561 name) {
        this.customName = name;
    }

    /** setCustomNameVisible */
    public void method_5880(boolean visible) {
        this.customNameVisible = visible;
    }

    public boolean isCustomNameVisible() {
        return customNameVisible;
    }

    /** setInvisible */
    public void method_5648(boolean invisible) {
        this.invisible = invisible;
    }

    public boolean isInvisible() {
        return invisible;
    }

    /** setNoGravity */
    public void method_5875(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public boolean isNoGravity() {
        return noGravity;
    }

    /** getEntityData */
    public class_2945 method_5841() {
        return entityData;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** Turns the entity: yaw (0 south, 90 west, 180 north, 270 east) and pitch (90 looks down). */
    public void setRot(float yaw, float pitch) {
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + getName().getString() + "'/" + uuid
                + ", x=" + x + ", y=" + y + ", z=" + z + "]";
    }
}
