package org.midedor.niceLife.models;

import java.util.UUID;

public class PlayerData {
    private final UUID uuid;
    private final String name;
    private int lives;
    private boolean eliminated;

    // List membership: neutral (0), NAUGHTY (1), NICE (2)
    public enum ListStatus { NONE, NAUGHTY, NICE }
    /**
     * New players start on neither list.
     */
    private ListStatus listStatus = ListStatus.NONE;

    // Whether a naughty player currently has the glowing effect applied
    private boolean glowingNaughty = false;

    public PlayerData(UUID uuid, String name, int startingLives) {
        this.uuid = uuid;
        this.name = name;
        this.lives = startingLives;
    }

    public UUID getUuid() { return uuid; }
    public String getName() { return name; }
    public int getLives() { return lives; }
    public boolean isEliminated() { return eliminated; }
    public ListStatus getListStatus() { return listStatus; }
    public boolean isGlowingNaughty() { return glowingNaughty; }

    /**
     * Negative values clamp to 0. There is no upper bound, and addLife is unbounded too.
     */
    public void setLives(int lives) { this.lives = Math.max(0, lives); }
    public void addLife() { this.lives++; }

    /** Returns true if a life was actually removed. */
    public boolean removeLife() {
        // Lives never go below 0 through this method; at 0 it returns false and changes nothing.
        if (this.lives > 0) {
            this.lives--;
            return true;
        }
        return false;
    }

    public void setEliminated(boolean eliminated) { this.eliminated = eliminated; }
    public void setListStatus(ListStatus status) { this.listStatus = status; }
    public void setGlowingNaughty(boolean glowingNaughty) { this.glowingNaughty = glowingNaughty; }

    // ── Phase helpers ────────────────────────────────────────────────────────

    /** Red: exactly 1 life remaining and not eliminated. */
    public boolean isRed() { return lives == 1 && !eliminated; }

    /** Yellow: exactly 2 lives remaining. */
    public boolean isYellow() { return lives == 2; }

    /** Green: 3 or more lives remaining. */
    public boolean isGreen() { return lives >= 3; }

    /** Player is on the naughty list. */
    public boolean isNaughty() { return listStatus == ListStatus.NAUGHTY; }

    /** Player is on the nice list. */
    public boolean isNice() { return listStatus == ListStatus.NICE; }

    /**
     * Alive depends only on the eliminated flag, so a player at 0 lives who is not yet eliminated
     * still counts as alive.
     */
    public boolean isAlive() { return !eliminated; }
}
