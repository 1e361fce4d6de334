/*
 * Reports the current platform target as the fixed string "fabric", with no state read or changed.
 */
package architectury_inject_rpgwarehouse_auctionhousecommon_78c9118837184a298bddf16db3b50dcd_d7186afe6d6458e1b64ecb159365a2605905442718dfcda1ba21454e3e60f69crpgwarehouse103b109devjar;

public final class PlatformMethods {
 public static String getCurrentTarget() {
 return "fabric";
 }
}
