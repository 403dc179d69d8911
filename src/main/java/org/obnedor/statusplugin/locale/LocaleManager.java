/*
 * Loads one YAML message file from the plugin data folder when constructed, choosing it by the
 * config's language value, and answers lookups from it. msg returns the key itself when no text is
 * found, so a missing translation shows its key instead of failing.
 */
package org.obnedor.statusplugin.locale;

import java.io.File;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public class LocaleManager {
    private final Plugin plugin;
    private FileConfiguration messages;

    public LocaleManager(Plugin plugin) {
        this.plugin = plugin;
        loadLocale();
    }

    private void loadLocale() {
        // Determine file: config "language" (ru|en), default ru
        String lang = plugin.getConfig().getString("language", "ru").toLowerCase();
        // Any value other than en, for example de, maps to messages_ru.yml.
        String fileName = "messages_" + (lang.equals("en") ? "en" : "ru") + ".yml";
        File langFile = new File(plugin.getDataFolder(), fileName);

        // Fall back to ru if the selected file is missing
        if (!langFile.exists()) {
            // If this file is also absent, loadConfiguration yields an empty configuration and
            // every msg call returns its key.
            langFile = new File(plugin.getDataFolder(), "messages_ru.yml");
        }

        messages = YamlConfiguration.loadConfiguration(langFile);
        messages.options().parseComments(true);
    }

    public String msg(String key) {
        if (messages == null) return key;
        return messages.getString(key, key);
    }
}
