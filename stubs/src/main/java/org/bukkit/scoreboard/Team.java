// Stand-in for the server API: a scoreboard team whose prefix is shown before its entries' name tags.
package org.bukkit.scoreboard;

import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Holds a team's entries and prefix; the friendly-fire, invisibility and option settings are only
 * stored and never read, unlike Bukkit, which applies them in game.
 */
public class Team {
    public enum Option { NAME_TAG_VISIBILITY }

    public enum OptionStatus { ALWAYS }

    private final String name;
    private final Scoreboard scoreboard;
    private final Set<String> entries = new LinkedHashSet<>();
    private final Map<Option, OptionStatus> options = new EnumMap<>(Option.class);
    private boolean canSeeFriendlyInvisibles;
    private boolean allowFriendlyFire;
    private String prefix = "";
    private String suffix = "";

    Team(String name, Scoreboard scoreboard) {
        this.name = name;
        this.scoreboard = scoreboard;
    }

    public String getName() { return name; }

    public void setCanSeeFriendlyInvisibles(boolean value) { canSeeFriendlyInvisibles = value; }

    public void setAllowFriendlyFire(boolean value) { allowFriendlyFire = value; }

    public void setOption(Option option, OptionStatus status) { options.put(option, status); }

    public String getPrefix() { return prefix; }

    public void setPrefix(String prefix) { this.prefix = prefix; }

    public void setSuffix(String suffix) { this.suffix = suffix; }

    /** An entry is in one team of a scoreboard at a time. */
    public void addEntry(String entry) {
        for (Team t : scoreboard.getTeams()) t.removeEntry(entry);
        entries.add(entry);
    }

    public boolean hasEntry(String entry) { return entries.contains(entry); }

    public boolean removeEntry(String entry) { return entries.remove(entry); }
}
