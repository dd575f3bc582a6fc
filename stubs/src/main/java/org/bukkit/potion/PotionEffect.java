// Stand-in for Paper's API: only what the NiceLife plugin calls, written for the stand-in server in stubs/.
package org.bukkit.potion;

public record PotionEffect(PotionEffectType type, int duration, int amplifier,
                           boolean ambient, boolean particles, boolean icon) {
    public PotionEffectType getType() { return type; }
    public int getDuration() { return duration; }
}
