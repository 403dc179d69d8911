// Stand-in for the server API: a configuration kept in a file.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;

public abstract class FileConfiguration extends ConfigurationSection {
    private final Options options = new Options();

    protected FileConfiguration(Map<String, Object> map) { super(map); }

    public abstract void save(File file) throws IOException;

    public Options options() { return options; }

    public static class Options {
        private boolean parseComments;

        /** Recorded only: this stand-in keeps no comments when it saves. */
        public Options parseComments(boolean value) {
            parseComments = value;
            return this;
        }
    }
}
