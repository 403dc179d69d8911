/*
 * Shows a player's status as a nametag prefix by placing them in a per-status team on the server's
 * main scoreboard, named status_ plus the status key. initTeams creates or reuses one team per
 * status up front. applyPlayerTeam fills any gap lazily if the scoreboard was not ready then,
 * clears the player from every team, sets the team prefix and adds the player. Because the prefix
 * belongs to the team, the last applyPlayerTeam call for a status sets it for every player in that
 * team.
 */
package org.obnedor.statusplugin.tag;

import java.util.EnumMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.ScoreboardManager;
import org.bukkit.scoreboard.Team;
import org.obnedor.statusplugin.status.Status;

public class NametagService {
    private final Plugin plugin;
    private final Map<Status, Team> teams = new EnumMap<>(Status.class);
    private Scoreboard scoreboard;

    public NametagService(Plugin plugin) {
        this.plugin = plugin;
    }

    public void initTeams() {
        ScoreboardManager manager = Bukkit.getScoreboardManager();
        // Leaving scoreboard null makes applyPlayerTeam fetch it later.
        if (manager == null) {
            plugin.getLogger().warning("ScoreboardManager is null. Nametags will initialize when players are online.");
            return;
        }
        scoreboard = manager.getMainScoreboard();
        for (Status st : Status.values()) {
            String teamName = "status_" + st.key();
            Team team = scoreboard.getTeam(teamName);
            // Reusing an existing team avoids the error registerNewTeam raises for a name that is
            // already taken, for example after a reload.
            if (team == null) {
                team = scoreboard.registerNewTeam(teamName);
            }
            // Team options
            team.setCanSeeFriendlyInvisibles(false);
            team.setAllowFriendlyFire(true);
            team.setOption(Team.Option.NAME_TAG_VISIBILITY, Team.OptionStatus.ALWAYS);
            teams.put(st, team);
        }
    }

    public void applyPlayerTeam(Player player, Status status, String emoji, ChatColor color) {
        if (scoreboard == null) {
            ScoreboardManager manager = Bukkit.getScoreboardManager();
            if (manager == null) return;
            scoreboard = manager.getMainScoreboard();
        }
        // Remove from all teams first
        clearPlayerTeam(player);
        // Teams missing from the map, as when initTeams found no manager, are looked up or
        // registered here and do not get the options set in initTeams.
        Team team = teams.get(status);
        if (team == null) {
            String teamName = "status_" + status.key();
            team = scoreboard.getTeam(teamName);
            if (team == null) {
                team = scoreboard.registerNewTeam(teamName);
            }
            teams.put(status, team);
        }
        // With an emoji and no color, the prefix is the emoji in white, then a reset and a space.
        // A null or empty emoji gives no prefix.
        team.setPrefix((emoji != null && !emoji.isEmpty() ? ((color == null ? ChatColor.WHITE : color).toString()) + emoji + ChatColor.RESET + " " : ""));
        team.setSuffix("");
        // add player
        team.addEntry(player.getName());
        // Apply scoreboard to player
        player.setScoreboard(scoreboard);
    }

    public void clearPlayerTeam(Player player) {
        // Before any scoreboard is known there is nothing to clear.
        if (scoreboard == null) return;
        for (Team t : scoreboard.getTeams()) {
            if (t.hasEntry(player.getName())) t.removeEntry(player.getName());
        }
    }
}
