/*
 * Shows and keeps a per-player status (such as AFK or busy) on chat names, the tab list and
 * nametags, and switches players to AFK automatically after they stay still. On enable it copies
 * default config and message files, builds the locale, status, nametag and settings managers, then
 * sets up players already online, registers /status and its own listeners, and starts a
 * once-a-second AFK check. The move listener and the timer share lastMove, which holds the time
 * each player last moved or turned. Every status change goes through applyAllDisplays, which reads
 * colour and emoji from the statuses section of config.yml.
 */
package org.obnedor.statusplugin;

import java.io.File;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.obnedor.statusplugin.command.StatusCommand;
import org.obnedor.statusplugin.locale.LocaleManager;
import org.obnedor.statusplugin.settings.PlayerSettingsManager;
import org.obnedor.statusplugin.status.Status;
import org.obnedor.statusplugin.status.StatusManager;
import org.obnedor.statusplugin.tag.NametagService;

public class StatusPlugin extends JavaPlugin implements Listener {

    private LocaleManager locale;
    private StatusManager statusManager;
    private NametagService nametagService;
    private PlayerSettingsManager playerSettings;

    // AutoAFK
    private final Map<UUID, Long> lastMove = new ConcurrentHashMap<>();

    @Override
    public void onEnable() {
        if (!getDataFolder().exists()) getDataFolder().mkdirs();

        saveDefaultConfig();
        saveResourceIfMissing("messages_ru.yml");
        saveResourceIfMissing("messages_en.yml");

        this.locale = new LocaleManager(this);
        this.statusManager = new StatusManager(this);
        this.nametagService = new NametagService(this);
        this.playerSettings = new PlayerSettingsManager(this);

        // Teams are set up before the loop below, because applyAllDisplays puts each online player
        // into a nametag team.
        this.nametagService.initTeams();

        // Apply for already online
        for (Player p : Bukkit.getOnlinePlayers()) {
            ensureDefaultStatus(p);
            applyAllDisplays(p);
            lastMove.put(p.getUniqueId(), System.currentTimeMillis());
        }

        StatusCommand statusCommand = new StatusCommand(this);
        getCommand("status").setExecutor(statusCommand);
        getCommand("status").setTabCompleter(statusCommand);

        Bukkit.getPluginManager().registerEvents(this, this);

        startAutoAfkTask();
    }

    @Override
    public void onDisable() {
        this.statusManager.saveAll();
        lastMove.clear();
    }

    /**
     * Copies the bundled resource only when the file is absent, so a message file the server owner
     * has edited is never overwritten.
     */
    private void saveResourceIfMissing(String name) {
        File f = new File(getDataFolder(), name);
        if (!f.exists()) {
            saveResource(name, false);
        }
    }

    public LocaleManager locale() {
        return locale;
    }

    public StatusManager status() {
        return statusManager;
    }

    public NametagService tags() {
        return nametagService;
    }

    public PlayerSettingsManager playerSettings() {
        return playerSettings;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        ensureDefaultStatus(player);
        applyAllDisplays(player);
        // Starts the idle clock at join, so a player is not counted as idle for time spent
        // offline.
        lastMove.put(player.getUniqueId(), System.currentTimeMillis());

        // Формируем сообщение:
        // prefix + join_status (цвет статуса) + join_action_text (голубой, кликабельный)
        Component prefix = LegacyComponentSerializer.legacySection().deserialize(locale.msg("prefix"));

        // Получаем цветной статус в legacy-формате
        String coloredStatusLegacy = formatColoredStatus(statusManager.getOrDefault(player.getUniqueId(), Status.NONE));
        // The placeholder gets a legacy string with section colour codes, so it is spliced in
        // before deserializing to keep the status colour.
        Component base = LegacyComponentSerializer.legacySection()
                .deserialize(locale.msg("join_status").replace("%status_colored%", coloredStatusLegacy));

        // Кликабельный хинт с голубым цветом
        Component actionText = LegacyComponentSerializer.legacySection()
                .deserialize(locale.msg("join_action_text"))
                .color(NamedTextColor.AQUA)
                .clickEvent(ClickEvent.suggestCommand("/status "));

        // Sent as prefix, space, status line, space, then the aqua hint, which puts "/status " in
        // the chat box when clicked.
        player.sendMessage(prefix.append(Component.space()).append(base).append(Component.space()).append(actionText));
    }

    @EventHandler
    public void onChat(AsyncPlayerChatEvent event) {
        // Refreshes the display name before the chat line is formatted, so a status changed since
        // the last update shows up in chat.
        if (!getConfig().getBoolean("show.chat", true)) return;
        Player player = event.getPlayer();
        updateDisplayAndTab(player);
    }

    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        Player p = event.getPlayer();
        // Head rotation alone counts as movement, since yaw and pitch are compared along with
        // position.
        boolean moved = event.getFrom().getX() != event.getTo().getX()
                || event.getFrom().getY() != event.getTo().getY()
                || event.getFrom().getZ() != event.getTo().getZ()
                || event.getFrom().getYaw() != event.getTo().getYaw()
                || event.getFrom().getPitch() != event.getTo().getPitch();
        if (moved) {
            lastMove.put(p.getUniqueId(), System.currentTimeMillis());
            // Если автоAFK включен, but can't override custom statuses; we only reset if current AFK
            if (playerSettings.isAutoAfkEnabled(p.getUniqueId())) {
                Status cur = statusManager.getOrDefault(p.getUniqueId(), Status.NONE);
                // Any AFK status is cleared on movement while auto-AFK is on, including one set by
                // hand with /status afk; other statuses are left as they are.
                if (cur == Status.AFK) {
                    statusManager.setStatus(p.getUniqueId(), Status.NONE);
                    applyAllDisplays(p);
                    sendActionBar(p, locale.msg("status_set").replace("%status_colored%", formatColoredStatus(Status.NONE)));
                }
            }
        }
    }

    private void startAutoAfkTask() {
        // Runs on the main thread every 20 ticks after a 20-tick delay, which is once a second at
        // the normal tick rate.
        new BukkitRunnable() {
            @Override
            public void run() {
                long now = System.currentTimeMillis();
                for (Player p : Bukkit.getOnlinePlayers()) {
                    if (!playerSettings.isAutoAfkEnabled(p.getUniqueId())) continue;
                    int idleSec = playerSettings.getIdleSeconds(p.getUniqueId());
                    // A player with no recorded movement defaults to now, giving an idle time of
                    // zero.
                    long last = lastMove.getOrDefault(p.getUniqueId(), now);
                    // Integer division rounds down: with idleSec 300, a gap of 299999 ms gives 299
                    // and does nothing, while 300000 ms gives 300 and sets AFK. An idle setting of
                    // zero or below makes any NONE player AFK on the next run.
                    long diffSec = (now - last) / 1000L;
                    if (diffSec >= idleSec) {
                        // set AFK only from none, so a chosen status is kept
                        Status cur = statusManager.getOrDefault(p.getUniqueId(), Status.NONE);
                        // Once AFK is set the status is no longer NONE, so the action-bar message
                        // is sent only once per idle period.
                        if (cur == Status.NONE) {
                            statusManager.setStatus(p.getUniqueId(), Status.AFK);
                            applyAllDisplays(p);
                            sendActionBar(p, locale.msg("status_set").replace("%status_colored%", formatColoredStatus(Status.AFK)));
                        }
                    }
                }
            }
        }.runTaskTimer(this, 20L, 20L);
    }

    /**
     * The team is updated first, then the display and tab names; both read the current status from
     * StatusManager.
     */
    public void applyAllDisplays(Player player) {
        updateScoreboardTeam(player);
        updateDisplayAndTab(player);
    }

    public void updateDisplayAndTab(Player player) {
        Status status = statusManager.getOrDefault(player.getUniqueId(), Status.NONE);
        String baseName = player.getName();
        String emoji = getEmojiFor(status);
        String coloredEmoji = (emoji != null && !emoji.isEmpty())
                ? getColorFor(status) + emoji + ChatColor.RESET + " "
                : "";
        // With a colour and emoji the result is colour, emoji, reset, a space, then the name in
        // white and a reset; with no emoji it is just white name plus reset.
        String display = coloredEmoji + ChatColor.WHITE + baseName + ChatColor.RESET;
        // When a display is switched off, the plain name is written back so a tag set earlier does
        // not linger.
        if (getConfig().getBoolean("show.chat", true)) {
            player.setDisplayName(display);
        } else {
            player.setDisplayName(baseName);
        }
        if (getConfig().getBoolean("show.tab", true)) {
            player.setPlayerListName(display);
        } else {
            player.setPlayerListName(baseName);
        }
    }

    public void updateScoreboardTeam(Player player) {
        // Turning nametags off takes the player out of their status team instead of leaving an old
        // prefix behind.
        if (!getConfig().getBoolean("show.nametag", true)) {
            nametagService.clearPlayerTeam(player);
            return;
        }
        Status status = statusManager.getOrDefault(player.getUniqueId(), Status.NONE);
        String emoji = getEmojiFor(status);
        ChatColor color = getColorFor(status);
        nametagService.applyPlayerTeam(player, status, emoji, color);
    }

    // ===== Helpers =====
    public String formatColoredStatus(Status status) {
        return getColorFor(status) + status.key() + ChatColor.RESET;
    }

    /**
     * Looks up statuses.<key>.color and upper-cases it, so "gold" becomes GOLD; a missing key
     * gives WHITE, and a name that is not a ChatColor constant makes valueOf throw, which also
     * gives WHITE.
     */
    public ChatColor getColorFor(Status status) {
        FileConfiguration cfg = getConfig();
        String path = "statuses." + status.key() + ".color";
        String colorName = cfg.getString(path, "WHITE");
        try {
            return ChatColor.valueOf(colorName.toUpperCase());
        } catch (Exception e) {
            return ChatColor.WHITE;
        }
    }

    public String getEmojiFor(Status status) {
        FileConfiguration cfg = getConfig();
        String path = "statuses." + status.key() + ".emoji";
        String emoji = cfg.getString(path, "");
        if (emoji != null) {
            // Strip variation selector (fe0f) if present
            emoji = emoji.replace("\uFE0F", "");
        }
        return emoji;
    }

    /**
     * Turns '&' colour codes into section codes first, so message text may use either form before
     * it is parsed into a component.
     */
    public void sendActionBar(Player player, String legacyText) {
        Component comp = LegacyComponentSerializer.legacySection()
                .deserialize(ChatColor.translateAlternateColorCodes('&', legacyText));
        player.sendActionBar(comp);
    }

    private void ensureDefaultStatus(Player player) {
        Status current = statusManager.getStatus(player.getUniqueId());
        // Only a player with no stored status gets NONE, so a status saved from an earlier session
        // survives a rejoin.
        if (current == null) {
            statusManager.setStatus(player.getUniqueId(), Status.NONE);
        }
    }
}
