/*
 * Stores per-player auto-AFK preferences in one YAML file per UUID, kept in a players folder
 * inside the data folder. Every getter and setter rereads the file from disk, and each setter
 * writes it straight back, so nothing is cached between calls.
 */
package org.obnedor.statusplugin.settings;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public class PlayerSettingsManager {
    private final Plugin plugin;

    public PlayerSettingsManager(Plugin plugin) {
        this.plugin = plugin;
    }

    private File getFile(UUID uuid) {
        File dir = new File(plugin.getDataFolder(), "players");
        // The folder is created on lookup so that the first save has somewhere to write.
        if (!dir.exists()) dir.mkdirs();
        return new File(dir, uuid.toString() + ".yml");
    }

    private FileConfiguration load(UUID uuid) {
        return YamlConfiguration.loadConfiguration(getFile(uuid));
    }

    public boolean isAutoAfkEnabled(UUID uuid) {
        FileConfiguration cfg = load(uuid);
        // A player with no file or no key counts as enabled.
        return cfg.getBoolean("autoAFK.enabled", true);
    }

    public void setAutoAfkEnabled(UUID uuid, boolean enabled) {
        FileConfiguration cfg = load(uuid);
        cfg.set("autoAFK.enabled", enabled);
        save(uuid, cfg);
    }

    public int getIdleSeconds(UUID uuid) {
        FileConfiguration cfg = load(uuid);
        // Falls back to the global autoAFK.idleSeconds and then to 120 if that is also unset.
        return cfg.getInt("autoAFK.idleSeconds", plugin.getConfig().getInt("autoAFK.idleSeconds", 120));
    }

    public void setIdleSeconds(UUID uuid, int seconds) {
        FileConfiguration cfg = load(uuid);
        cfg.set("autoAFK.idleSeconds", seconds);
        save(uuid, cfg);
    }

    private void save(UUID uuid, FileConfiguration cfg) {
        // A failed write is only logged, so the setter returns normally and the change is lost.
        try { cfg.save(getFile(uuid)); } catch (IOException e) {
            plugin.getLogger().severe("Failed to save player settings for " + uuid + ": " + e.getMessage());
        }
    }
}
