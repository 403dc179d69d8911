// Stand-in for the server API: an online player whose messages and action bars are printed to the console.
package org.bukkit.entity;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.scoreboard.Scoreboard;

public class Player implements CommandSender {
    /** What the player has received, in order: the messages and the action bars. */
    public final List<Component> messages = new ArrayList<>();
    public final List<Component> actionBars = new ArrayList<>();
    private final String name;
    private final UUID uuid;
    private final PrintStream out;
    private String displayName;
    private String playerListName;
    private Scoreboard scoreboard;
    /**
     * Every player starts at 0, 64, 0 with yaw and pitch 0 and no world; a real location also
     * holds the world.
     */
    private Location location = new Location(0, 64, 0, 0, 0);

    public Player(String name, UUID uuid, PrintStream out) {
        this.name = name;
        this.uuid = uuid;
        this.out = out;
        this.displayName = name;
        this.playerListName = name;
    }

    public String getName() { return name; }

    public UUID getUniqueId() { return uuid; }

    @Override
    public void sendMessage(String message) {
        sendMessage(LegacyComponentSerializer.legacySection().deserialize(message));
    }

    public void sendMessage(Component message) {
        messages.add(message);
        out.println("[" + name + " message] " + LegacyComponentSerializer.legacySection().serialize(message));
    }

    /**
     * Recorded and printed rather than shown; a real client shows it above the hotbar.
     */
    public void sendActionBar(Component message) {
        actionBars.add(message);
        out.println("[" + name + " action bar] " + LegacyComponentSerializer.legacySection().serialize(message));
    }

    public String getDisplayName() { return displayName; }

    public void setDisplayName(String displayName) { this.displayName = displayName; }

    public String getPlayerListName() { return playerListName; }

    public void setPlayerListName(String playerListName) { this.playerListName = playerListName; }

    public void setScoreboard(Scoreboard scoreboard) { this.scoreboard = scoreboard; }

    public Location getLocation() { return location; }

    public void setLocation(Location location) { this.location = location; }
}
