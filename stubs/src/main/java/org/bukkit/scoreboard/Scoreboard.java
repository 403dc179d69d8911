// Stand-in for the server API: teams by name.
package org.bukkit.scoreboard;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Keeps teams by name; getTeam(null) gives null here, where Bukkit throws.
 */
public class Scoreboard {
    private final Map<String, Team> teams = new LinkedHashMap<>();

    public Team getTeam(String name) { return teams.get(name); }

    public Team registerNewTeam(String name) {
        if (teams.containsKey(name)) throw new IllegalArgumentException("Team " + name + " already exists");
        Team team = new Team(name, this);
        teams.put(name, team);
        return team;
    }

    public Set<Team> getTeams() { return new LinkedHashSet<>(teams.values()); }
}
