// Stand-in for Paper's API: only what the NiceLife plugin calls, written for the stand-in server in stubs/.
package org.bukkit.scoreboard;

import java.util.LinkedHashMap;
import java.util.Map;

public class Scoreboard {
    private final Map<String, Team> teams = new LinkedHashMap<>();

    public Team registerNewTeam(String name) {
        if (teams.containsKey(name)) throw new IllegalArgumentException("Team name '" + name + "' is already in use");
        Team team = new Team(this, name);
        teams.put(name, team);
        return team;
    }

    public Team getTeam(String name) { return teams.get(name); }

    /** The team that holds an entry (a player name), or null. */
    public Team getEntryTeam(String entry) {
        return teams.values().stream().filter(t -> t.hasEntry(entry)).findFirst().orElse(null);
    }
}
