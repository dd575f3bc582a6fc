// Stand-in for Paper's API: only what the NiceLife plugin calls, written for the stand-in server in stubs/.
package org.bukkit;

public final class GameRules {
    /** When false, the world's time stands still. */
    public static final GameRule<Boolean> ADVANCE_TIME = new GameRule<>("advance_time", true);

    private GameRules() {}
}
