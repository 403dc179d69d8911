// Stand-in for the server API.
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * Only three of Bukkit's Plugin methods are declared here.
 */
public interface Plugin {
    FileConfiguration getConfig();

    File getDataFolder();

    Logger getLogger();
}
