/*
 * Lists the player statuses, each with the lowercase key used in storage and team names.
 */
package org.obnedor.statusplugin.status;

public enum Status {
    NONE("none"),
    AFK("afk"),
    STREAMING("streaming"),
    BUSY("busy");

    private final String key;

    Status(String key) { this.key = key; }

    public String key() { return key; }

    /**
     * Matches case-insensitively against the keys, so "AFK" gives AFK. Null or unknown input gives
     * null, and callers choose the fallback.
     */
    public static Status fromString(String s) {
        if (s == null) return null;
        String k = s.toLowerCase();
        for (Status st : values()) {
            if (st.key.equals(k)) return st;
        }
        return null;
    }
}
