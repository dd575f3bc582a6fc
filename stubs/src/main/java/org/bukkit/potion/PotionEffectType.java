// Stand-in for Paper's API: only what the NiceLife plugin calls, written for the stand-in server in stubs/.
package org.bukkit.potion;

public record PotionEffectType(String name) {
    public static final PotionEffectType GLOWING = new PotionEffectType("GLOWING");
    public static final PotionEffectType DARKNESS = new PotionEffectType("DARKNESS");

    @Override public String toString() { return name; }
}
