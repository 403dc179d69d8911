// Stand-in for the server API: the server's players, plug-in manager, scoreboards and tick scheduler.
package org.bukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scoreboard.ScoreboardManager;

public class Server {
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final ScoreboardManager scoreboardManager = new ScoreboardManager();
    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;

    public Collection<Player> getOnlinePlayers() { return new ArrayList<>(players.values()); }

    public Player getPlayer(String name) { return players.get(name); }

    public void addPlayer(Player player) { players.put(player.getName(), player); }

    public PluginManager getPluginManager() { return pluginManager; }

    public ScoreboardManager getScoreboardManager() { return scoreboardManager; }

    /** Runs the task first after delay ticks, then every period ticks. */
    public void scheduleRepeating(Runnable task, long delay, long period) {
        tasks.add(new Task(task, currentTick + Math.max(1, delay), Math.max(1, period)));
    }

    /** One server tick (a twentieth of a second): runs each task that is due. */
    public void tick() {
        currentTick++;
        for (int i = 0; i < tasks.size(); i++) {
            Task t = tasks.get(i);
            if (t.next <= currentTick) {
                t.next += t.period;
                t.task.run();
            }
        }
    }

    private static final class Task {
        final Runnable task;
        final long period;
        long next;

        Task(Runnable task, long next, long period) { this.task = task; this.next = next; this.period = period; }
    }
}
