// Stand-in for Paper's API: only what the NiceLife plugin calls, written for the stand-in server in stubs/.
package org.bukkit.scoreboard;

import java.util.LinkedHashSet;
import java.util.Set;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import org.bukkit.entity.Player;

/** A team of a scoreboard; an entry belongs to at most one team of its scoreboard. */
public class Team {
    private final Scoreboard scoreboard;
    private final String name;
    private final Set<String> entries = new LinkedHashSet<>();
    private NamedTextColor color;
    private Component prefix = Component.empty();

    Team(Scoreboard scoreboard, String name) { this.scoreboard = scoreboard; this.name = name; }

    public String getName() { return name; }
    public void prefix(Component prefix) { this.prefix = prefix; }
    public void color(NamedTextColor color) { this.color = color; }
    public void setAllowFriendlyFire(boolean allow) {}
    public void setCanSeeFriendlyInvisibles(boolean see) {}
    public boolean hasEntry(String entry) { return entries.contains(entry); }

    public void addPlayer(Player player) {
        Team old = scoreboard.getEntryTeam(player.getName());
        if (old != null) old.entries.remove(player.getName());
        entries.add(player.getName());
    }

    public boolean removePlayer(Player player) { return entries.remove(player.getName()); }
}
