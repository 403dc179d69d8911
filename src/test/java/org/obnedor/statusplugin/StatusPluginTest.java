/*
 * Drives the plug-in end to end: the tests build a ConsoleServer on a fresh JUnit temp folder,
 * capture its output in a byte stream, enable the plug-in, join players and hand it lines such as
 * "Alice /status busy", "move Alice 1 64 0 0 0", "chat Alice hi" or "tab Alice /status ". Results
 * are read back from several places: the YAML files in the StatusPlugin data folder, what the
 * Player stub recorded, the main scoreboard's teams, the plug-in's status store and the captured
 * console text. Every helper uses the server field, so load or startWithAlice must run first.
 * Texts are compared as section-coded legacy strings.
 */
package org.obnedor.statusplugin;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.obnedor.console.ConsoleServer;
import org.obnedor.statusplugin.locale.LocaleManager;
import org.obnedor.statusplugin.status.Status;

/**
 * Starts the plug-in through the console start of stubs/ and acts as the server does.
 */
class StatusPluginTest {
    /**
     * Expected names in section codes: busy puts a red ⛔ and a reset before the white name, while
     * none adds no prefix but still whitens and resets the name.
     */
    private static final String BUSY = "§c⛔§r §fAlice§r";
    private static final String NONE = "§fAlice§r";

    /**
     * JUnit makes a new folder for each test, so no plug-in files carry over between tests.
     */
    @TempDir
    File dir;
    /**
     * Collects all that the server and players print, read back with toString(UTF_8) for console
     * replies, chat and tab lines.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private ConsoleServer server;

    /**
     * Builds the server without enabling the plug-in, so a test can write files or join players
     * first; calling it again on the same folder acts as a restart.
     */
    private ConsoleServer load() throws Exception {
        server = new ConsoleServer(dir, new PrintStream(out, true, UTF_8));
        return server;
    }

    private Player startWithAlice() throws Exception {
        load().enable();
        return server.join("Alice");
    }

    private StatusPlugin plugin() {
        return (StatusPlugin) server.plugin();
    }

    private File data(String name) {
        return new File(dir, "StatusPlugin/" + name);
    }

    /**
     * Writing before start puts the file where the plug-in will read it; mkdirs covers a data
     * folder not yet created.
     */
    private void write(String name, String text) throws Exception {
        data(name).getParentFile().mkdirs();
        Files.writeString(data(name).toPath(), text);
    }

    /**
     * Read from disk on each call, so it shows what the plug-in last saved; a missing file gives
     * an empty configuration, hence defaults opposite to the expected value.
     */
    private YamlConfiguration playerFile(Player p) {
        return YamlConfiguration.loadConfiguration(data("players/" + p.getUniqueId() + ".yml"));
    }

    private static String legacy(Component c) {
        return LegacyComponentSerializer.legacySection().serialize(c);
    }

    /**
     * The latest action bar; throws if the player has received none.
     */
    private static String actionBar(Player p) {
        return legacy(p.actionBars.get(p.actionBars.size() - 1));
    }

    private Status status(Player p) {
        return plugin().status().getStatus(p.getUniqueId());
    }

    /**
     * Scans every team of the main scoreboard for the player's name; null means no team.
     */
    private Team team(Player p) {
        for (Team t : scoreboard().getTeams()) if (t.hasEntry(p.getName())) return t;
        return null;
    }

    private Scoreboard scoreboard() {
        return server.server().getScoreboardManager().getMainScoreboard();
    }

    /**
     * Each tick runs the scheduled tasks that are due, one twentieth of a second each.
     */
    private void ticks(int n) {
        for (int i = 0; i < n; i++) server.server().tick();
    }

    @Test
    void enableCopiesFilesMakesTeamsAndDecoratesPlayersOnline() throws Exception {
        // Alice joins before enable, so enabling must also decorate players already online.
        Player alice = load().join("Alice");
        server.enable();
        for (String f : new String[] {"config.yml", "messages_ru.yml", "messages_en.yml"}) assertTrue(data(f).isFile(), f);
        for (Status st : Status.values()) assertNotNull(scoreboard().getTeam("status_" + st.key()));
        assertEquals(Status.NONE, status(alice));
        assertEquals(NONE, alice.getDisplayName());
        assertEquals("status_none", team(alice).getName());
        server.handle("Alice /status busy");
        assertEquals(BUSY, alice.getDisplayName());
    }

    @Test
    void disableStoresStatusesAndRestartLoadsThem() throws Exception {
        write("config.yml", "storage:\n  file: saved/statuses.yml\n");
        Player alice = startWithAlice();
        server.handle("Alice /status busy");
        // Deleting the file the command wrote proves the check below sees a fresh write made by
        // stop.
        assertTrue(data("saved/statuses.yml").delete());
        server.stop();
        assertEquals("busy", YamlConfiguration.loadConfiguration(data("saved/statuses.yml"))
                .getString("players." + alice.getUniqueId() + ".status", null));
        // A new server on the same folder must read busy back from the stored file.
        assertEquals(Status.BUSY, status(startWithAlice()));
    }

    @Test
    void joinGivesNoneAndOneClickableMessage() throws Exception {
        Player alice = startWithAlice();
        assertEquals(Status.NONE, status(alice));
        assertEquals(NONE, alice.getPlayerListName());
        assertEquals(1, alice.messages.size());
        Component msg = alice.messages.get(0);
        // The only join message; its last child is the aqua hint whose click puts "/status " in
        // the chat box.
        assertEquals("§8[§bСтатус§8]§r §7Ваш статус: none§r §b[сменить]", legacy(msg));
        Component hint = msg.children().get(msg.children().size() - 1);
        assertEquals(ClickEvent.suggestCommand("/status "), hint.clickEvent());
        assertEquals(NamedTextColor.AQUA, hint.color());
    }

    @Test
    void statusCommandStoresAndShowsTheStatus() throws Exception {
        Player alice = startWithAlice();
        // Upper-case input is accepted and saved lower-case in data.yml, the file used when
        // storage.file is not set.
        server.handle("Alice /status BUSY");
        assertEquals("busy", YamlConfiguration.loadConfiguration(data("data.yml"))
                .getString("players." + alice.getUniqueId() + ".status", null));
        assertEquals(BUSY, alice.getDisplayName());
        assertEquals(BUSY, alice.getPlayerListName());
        assertEquals("status_busy", team(alice).getName());
        assertEquals("§c⛔§r ", team(alice).getPrefix());
        assertEquals("§7Статус: §cbusy", actionBar(alice));
    }

    @Test
    void statusCommandMistakes() throws Exception {
        Player alice = startWithAlice();
        server.handle("Alice /status");
        assertTrue(actionBar(alice).startsWith("§cИспользование: /status"));
        server.handle("Alice /status dancing");
        assertEquals("§cНеизвестный статус: dancing", actionBar(alice));
        // A line without a player name comes from the console, which the command refuses.
        server.handle("/status afk");
        assertTrue(out.toString(UTF_8).contains("[console] Players only."));
        assertEquals(Status.NONE, status(alice));
    }

    @Test
    void autoAfkSwitchIsStoredPerPlayer() throws Exception {
        Player alice = startWithAlice();
        server.handle("Alice /status autoAFK FALSE");
        // Subcommand and value match in any case; the default true makes a missing key fail the
        // check.
        assertFalse(playerFile(alice).getBoolean("autoAFK.enabled", true));
        assertEquals("§eАвто-AFK выключен", actionBar(alice));
        server.handle("Alice /status autoafk true");
        assertTrue(playerFile(alice).getBoolean("autoAFK.enabled", false));
        assertEquals("§aАвто-AFK включён", actionBar(alice));
        // A missing value and a word that is neither boolean nor number both give the usage text.
        for (String bad : new String[] {"autoAFK", "autoAFK maybe"}) {
            server.handle("Alice /status " + bad);
            assertEquals("§cИспользование: /status autoAFK <true|false|секунды>", actionBar(alice));
        }
    }

    @Test
    void idleTimeIsStoredPerPlayer() throws Exception {
        Player alice = startWithAlice();
        server.handle("Alice /status autoAFK 45");
        assertEquals(45, playerFile(alice).getInt("autoAFK.idleSeconds", 0));
        assertEquals("AutoAFK таймаут установлен: 45 сек.", actionBar(alice));
    }

    @Test
    void tabCompletion() throws Exception {
        startWithAlice();
        server.handle("tab Alice /status ");
        server.handle("tab Alice /status autoAFK ");
        server.handle("tab Alice /status busy ");
        // One [tab] line per request: the statuses plus autoAFK, then the two switch values, then
        // nothing after a status.
        assertTrue(out.toString(UTF_8).endsWith("[tab] none afk streaming busy autoAFK\n[tab] true false\n[tab] \n"));
    }

    @Test
    void idlePlayerBecomesAfkOnTheTwentiethTick() throws Exception {
        Player alice = startWithAlice();
        Player bob = server.join("Bob");
        // Alice and Carol idle at 0 seconds; Bob keeps 0 but turns auto-AFK off, and Carol is
        // busy.
        server.handle("Alice /status autoAFK 0");
        server.handle("Bob /status autoAFK 0");
        server.handle("Bob /status autoAFK false");
        Player carol = server.join("Carol");
        server.handle("Carol /status busy");
        server.handle("Carol /status autoAFK 0");
        // With 0 seconds any check would flip Alice, so staying none after 19 ticks shows the
        // first check runs on tick 20.
        ticks(19);
        assertEquals(Status.NONE, status(alice));
        ticks(1);
        assertEquals(Status.AFK, status(alice));
        assertEquals("§e💤§r §fAlice§r", alice.getDisplayName());
        assertEquals("status_afk", team(alice).getName());
        assertEquals("§7Статус: §eafk", actionBar(alice));
        assertEquals(Status.NONE, status(bob));
        // Bob is skipped because his switch is off, and a busy status is not replaced.
        assertEquals(Status.BUSY, status(carol));
    }

    @Test
    void movingClearsAfkOnly() throws Exception {
        Player alice = startWithAlice();
        Player bob = server.join("Bob");
        server.handle("Alice /status afk");
        server.handle("Bob /status busy");
        // The first number changes from 0 to 1 for both; only Alice's afk is cleared and reported.
        server.handle("move Alice 1 64 0 0 0");
        server.handle("move Bob 1 64 0 0 0");
        assertEquals(Status.NONE, status(alice));
        assertEquals(NONE, alice.getDisplayName());
        assertEquals("§7Статус: none", actionBar(alice));
        assertEquals(Status.BUSY, status(bob));
    }

    @Test
    void chatRefreshesTheDisplayName() throws Exception {
        Player alice = startWithAlice();
        server.handle("Alice /status busy");
        // Resetting the name first shows the chat event itself puts the decoration back before the
        // line is printed.
        alice.setDisplayName("Alice");
        server.handle("chat Alice hi there");
        assertTrue(out.toString(UTF_8).endsWith("<" + BUSY + "> hi there\n"));
        // Config changes made in memory apply at the next event; with show.chat off the name stays
        // as set.
        plugin().getConfig().set("show.chat", false);
        alice.setDisplayName("Alice");
        server.handle("chat Alice hi");
        assertEquals("Alice", alice.getDisplayName());
    }

    @Test
    void displaySettingsSwitchEachDisplayAndStyle() throws Exception {
        Player alice = startWithAlice();
        plugin().getConfig().set("statuses.busy.color", "aqua");
        server.handle("Alice /status busy");
        assertEquals("§b⛔§r §fAlice§r", alice.getPlayerListName());
        // With an empty emoji and every display off, names stay plain and Alice is in no team.
        plugin().getConfig().set("statuses.busy.emoji", "");
        plugin().getConfig().set("show.chat", false);
        plugin().getConfig().set("show.tab", false);
        plugin().getConfig().set("show.nametag", false);
        server.handle("Alice /status busy");
        assertEquals("Alice", alice.getDisplayName());
        assertEquals("Alice", alice.getPlayerListName());
        assertNull(team(alice));
        plugin().getConfig().set("show.tab", true);
        server.handle("Alice /status busy");
        // Tab on again with the empty emoji: busy now shows like none, the white name alone.
        assertEquals(NONE, alice.getPlayerListName());
    }

    @Test
    void languageEnPicksEnglishAndAMissingFileFallsBackToRussian() throws Exception {
        write("config.yml", "language: EN\n");
        Player alice = startWithAlice();
        assertTrue(legacy(alice.messages.get(0)).contains("Your status: "));
        assertTrue(data("messages_en.yml").delete());
        // Without the English file a new LocaleManager falls back to the Russian one, returning
        // raw text with & codes and %input% still in it.
        assertEquals("&cНеизвестный статус: %input%", new LocaleManager(plugin()).msg("error_invalid_status"));
    }

    @Test
    void statusNamesMatchInAnyCaseAndUnknownOnesAreRefused() throws Exception {
        assertEquals(Status.STREAMING, Status.fromString("sTrEaMiNg"));
        assertNull(Status.fromString("dancing"));
        assertNull(Status.fromString(null));
        UUID stored = UUID.randomUUID();
        // An unknown stored status and a key that is no UUID must not stop loading; the valid UUID
        // reads as none.
        write("data.yml", "players:\n  " + stored + ":\n    status: dancing\n  not-a-uuid:\n    status: busy\n");
        startWithAlice();
        assertEquals(Status.NONE, plugin().status().getStatus(stored));
    }

    @Test
    void onlyARealMoveOrTurnCounts() throws Exception {
        Player alice = startWithAlice();
        server.handle("Alice /status afk");
        // A move to the exact starting spot and facing is not activity, so afk stays.
        server.handle("move Alice 0 64 0 0 0");
        assertEquals(Status.AFK, status(alice));
        // Only the last number differs, and that alone clears afk.
        server.handle("move Alice 0 64 0 0 30");
        assertEquals(Status.NONE, status(alice));
    }

    @Test
    void manualAfkStaysWhileAutoAfkIsOff() throws Exception {
        Player alice = startWithAlice();
        server.handle("Alice /status autoAFK false");
        server.handle("Alice /status afk");
        server.handle("move Alice 5 64 5 0 0");
        assertEquals(Status.AFK, status(alice));
    }

    @Test
    void idleTimeComesFromPlayerFileElseConfigElse120() throws Exception {
        // A config without autoAFK.idleSeconds, so the built-in 120 applies.
        write("config.yml", "language: ru\n");
        Player alice = startWithAlice();
        assertEquals(120, plugin().playerSettings().getIdleSeconds(alice.getUniqueId()));
        plugin().getConfig().set("autoAFK.idleSeconds", 30);
        assertEquals(30, plugin().playerSettings().getIdleSeconds(alice.getUniqueId()));
        server.handle("Alice /status autoAFK 5");
        assertEquals(5, plugin().playerSettings().getIdleSeconds(alice.getUniqueId()));
    }

    @Test
    void unknownColourGivesWhiteAndEmojiLosesVariationSelector() throws Exception {
        Player alice = startWithAlice();
        plugin().getConfig().set("statuses.afk.color", "not_a_colour");
        // The emoji ends in a variation selector, U+FE0F, which is dropped from both the display
        // name and the team prefix.
        plugin().getConfig().set("statuses.afk.emoji", "☕\uFE0F");
        server.handle("Alice /status afk");
        assertEquals("§f☕§r §fAlice§r", alice.getDisplayName());
        assertEquals("§f☕§r ", team(alice).getPrefix());
    }

    @Test
    void editedMessagesSurviveRestartAndMissingKeysShowTheKey() throws Exception {
        startWithAlice();
        // The first run copies the default message files; editing one while stopped checks the
        // next start keeps the edit.
        server.stop();
        write("messages_ru.yml", "error_invalid_status: \"Нет такого: %input%\"\n");
        Player alice = startWithAlice();
        server.handle("Alice /status dancing");
        assertEquals("Нет такого: dancing", actionBar(alice));
        server.handle("Alice /status");
        // The edited file lacks error_usage, so the key itself is shown.
        assertEquals("error_usage", actionBar(alice));
    }
}
