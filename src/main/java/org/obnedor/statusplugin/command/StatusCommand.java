/*
 * Handles /status for players, which either sets a status or changes auto-AFK settings, and
 * answers each outcome on the action bar. "autoAFK" with true or false switches auto-AFK, with a
 * whole number sets the idle timeout in seconds, and with any other argument count shows usage.
 * Any other first argument is parsed as a status, stored, and pushed to every display through the
 * plugin. Tab completion offers the subcommand names and, after autoAFK, true or false.
 */
package org.obnedor.statusplugin.command;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.obnedor.statusplugin.StatusPlugin;
import org.obnedor.statusplugin.status.Status;

public class StatusCommand implements CommandExecutor, TabCompleter {

    private final StatusPlugin plugin;

    public StatusCommand(StatusPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // Statuses are stored by player UUID and shown on a player entity, so the console and
        // command blocks are refused.
        if (!(sender instanceof Player)) {
            sender.sendMessage("Players only.");
            return true;
        }
        Player player = (Player) sender;

        if (args.length < 1) {
            sendActionBar(player, plugin.locale().msg("error_usage"));
            return true;
        }

        if (args[0].equalsIgnoreCase("autoAFK")) {
            // /status autoAFK true|false|<seconds>
            if (args.length == 2 && (args[1].equalsIgnoreCase("true") || args[1].equalsIgnoreCase("false"))) {
                boolean enable = Boolean.parseBoolean(args[1]);
                plugin.playerSettings().setAutoAfkEnabled(player.getUniqueId(), enable);
                sendActionBar(player, enable ? plugin.locale().msg("status_autoafk_on") : plugin.locale().msg("status_autoafk_off"));
                return true;
            } else if (args.length == 2) {
                // set timeout seconds
                try {
                    // Any int is accepted here, including zero or negative values; a non-number
                    // such as "5s" throws and falls through to the usage message.
                    int seconds = Integer.parseInt(args[1]);
                    plugin.playerSettings().setIdleSeconds(player.getUniqueId(), seconds);
                    sendActionBar(player, "AutoAFK таймаут установлен: " + seconds + " сек.");
                    return true;
                } catch (NumberFormatException e) {
                    sendActionBar(player, plugin.locale().msg("status_autoafk_usage"));
                    return true;
                }
            } else {
                sendActionBar(player, plugin.locale().msg("status_autoafk_usage"));
                return true;
            }
        }

        // The autoAFK branch returns in every case, so only status names get here; a null from
        // fromString means the text matched no status.
        Status st = Status.fromString(args[0]);
        if (st == null) {
            sendActionBar(player, plugin.locale().msg("error_invalid_status").replace("%input%", args[0]));
            return true;
        }

        plugin.status().setStatus(player.getUniqueId(), st);
        // The status is stored before displays are refreshed, because applyAllDisplays reads it
        // back from StatusManager.
        plugin.applyAllDisplays(player);
        sendActionBar(player, plugin.locale().msg("status_set").replace("%status_colored%", plugin.formatColoredStatus(st)));
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command cmd, String alias, String[] args) {
        List<String> list = new ArrayList<>();
        // Suggestions are the same full list no matter what has been typed, and nothing is
        // suggested past the second argument.
        if (args.length == 1) {
            list.add("none"); list.add("afk"); list.add("streaming"); list.add("busy"); list.add("autoAFK");
        } else if (args.length == 2 && args[0].equalsIgnoreCase("autoAFK")) {
            list.add("true"); list.add("false");
        }
        return list;
    }

    private void sendActionBar(Player player, String legacyText) {
        player.sendActionBar(
                LegacyComponentSerializer.legacySection()
                        .deserialize(ChatColor.translateAlternateColorCodes('&', legacyText))
        );
    }
}
