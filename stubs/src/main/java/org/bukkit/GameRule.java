// Stand-in for Paper's API: only what the NiceLife plugin calls, written for the stand-in server in stubs/.
package org.bukkit;

/** A world rule with a value of type T. */
public final class GameRule<T> {
    private final String name;
    private final T defaultValue;

    GameRule(String name, T defaultValue) { this.name = name; this.defaultValue = defaultValue; }

    public T getDefaultValue() { return defaultValue; }
}
