/*
 * Keeps each player's status in an in-memory map backed by a YAML file named by the storage.file
 * config value. The constructor creates that file if needed, loads it and fills the map. setStatus
 * updates the map and the file together and saves at once, while saveAll writes every map entry
 * back before saving.
 */
package org.obnedor.statusplugin.status;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public class StatusManager {
    private final Plugin plugin;
    private final Map<UUID, Status> statuses = new HashMap<>();
    private File storageFile;
    private FileConfiguration data;

    public StatusManager(Plugin plugin) {
        this.plugin = plugin;
        initStorage();
        loadAll();
    }

    private void initStorage() {
        String path = plugin.getConfig().getString("storage.file", "data.yml");
        storageFile = new File(plugin.getDataFolder(), path);
        // The configured path may name subfolders, such as storage/data.yml, and these are created
        // here.
        if (!storageFile.getParentFile().exists()) {
            storageFile.getParentFile().mkdirs();
        }
        if (!storageFile.exists()) {
            // A failed create is only logged, and loading still goes ahead.
            try { storageFile.createNewFile(); } catch (IOException e) {
                plugin.getLogger().severe("Failed to create storage file: " + e.getMessage());
            }
        }
        data = YamlConfiguration.loadConfiguration(storageFile);
    }

    public void loadAll() {
        statuses.clear();
        if (data.isConfigurationSection("players")) {
            for (String uuidStr : data.getConfigurationSection("players").getKeys(false)) {
                String statusKey = data.getString("players." + uuidStr + ".status", "none");
                Status st = Status.fromString(statusKey);
                // Missing or unknown status values become NONE.
                if (st == null) st = Status.NONE;
                // Keys that are not valid UUIDs are skipped rather than ending the load.
                try {
                    UUID uuid = UUID.fromString(uuidStr);
                    statuses.put(uuid, st);
                } catch (IllegalArgumentException ignored) {}
            }
        }
    }

    public void saveAll() {
        for (Map.Entry<UUID, Status> e : statuses.entrySet()) {
            data.set("players." + e.getKey() + ".status", e.getValue().key());
        }
        try { data.save(storageFile); } catch (IOException e) {
            plugin.getLogger().severe("Failed to save storage: " + e.getMessage());
        }
    }

    /**
     * Returns null for players with no entry, unlike getOrDefault.
     */
    public Status getStatus(UUID uuid) {
        return statuses.get(uuid);
    }

    public Status getOrDefault(UUID uuid, Status def) {
        return statuses.getOrDefault(uuid, def);
    }

    public void setStatus(UUID uuid, Status status) {
        // A null status is stored as NONE, and the file is written on every call.
        statuses.put(uuid, status == null ? Status.NONE : status);
        data.set("players." + uuid + ".status", statuses.get(uuid).key());
        try { data.save(storageFile); } catch (IOException e) {
            plugin.getLogger().severe("Failed to save status: " + e.getMessage());
        }
    }
}
