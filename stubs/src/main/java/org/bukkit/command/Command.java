// Stand-in for Paper's API: only what the NiceLife plugin calls, written for the stand-in server in stubs/.
package org.bukkit.command;

public class Command {
    private final String name;

    protected Command(String name) { this.name = name; }

    public String getName() { return name; }
}
