// Stand-in for Minecraft's FeatureElement (class_7695): a marker for things gated by feature flags.
package net.minecraft;

public interface class_7695 {
}
