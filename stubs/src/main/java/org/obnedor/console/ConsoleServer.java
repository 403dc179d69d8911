// Stand-in for the server: a console start that loads the plug-in as a server would (plugin.yml, onEnable,
// events, commands, the tick scheduler) and lets a user type what players do. It is not a real server.
package org.obnedor.console;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scoreboard.Team;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Loads the plug-in named in plugin.yml, enables it, and turns typed lines into joins, moves,
 * chats, tab completions and commands, while main runs scheduled tasks by waiting on the input
 * queue until each 50 ms tick falls due.
 */
public class ConsoleServer {
    private final Server server = new Server();
    private final PrintStream out;
    private final CommandSender console;
    private final JavaPlugin plugin;

    /** Reads plugin.yml from the classpath and creates its main class with the data folder pluginsDir/<name>/. */
    public ConsoleServer(File pluginsDir, PrintStream out) throws Exception {
        this.out = out;
        this.console = message -> out.println("[console] " + message);
        Bukkit.setServer(server);
        YamlConfiguration desc;
        try (Reader r = new InputStreamReader(ConsoleServer.class.getClassLoader().getResourceAsStream("plugin.yml"), UTF_8)) {
            desc = YamlConfiguration.loadConfiguration(r);
        }
        String name = desc.getString("name", null);
        plugin = (JavaPlugin) Class.forName(desc.getString("main", null)).getDeclaredConstructor().newInstance();
        plugin.init(name, new File(pluginsDir, name), desc.getConfigurationSection("commands").getKeys(false));
    }

    public void enable() { plugin.onEnable(); }

    public JavaPlugin plugin() { return plugin; }

    public Server server() { return server; }

    /** A player joins; the same name always gets the same UUID. */
    public Player join(String name) {
        Player p = new Player(name, UUID.nameUUIDFromBytes(name.getBytes(UTF_8)), out);
        server.addPlayer(p);
        server.getPluginManager().callEvent(new PlayerJoinEvent(p));
        return p;
    }

    public void stop() { plugin.onDisable(); }

    /** Does what one typed line says; returns false for stop. */
    public boolean handle(String line) {
        String[] w = (line.startsWith("tab ") ? line : line.strip()).split(" +", -1);
        switch (w[0]) {
            case "":
                break;
            case "stop":
                return false;
            case "join":
                join(w[1]);
                break;
            case "list":
                for (Player p : server.getOnlinePlayers()) list(p);
                break;
            case "tab":
                List<String> offered = command(w[2]).tabComplete(player(w[1]), w[2].substring(1), Arrays.copyOfRange(w, 3, w.length));
                out.println("[tab] " + String.join(" ", offered));
                break;
            case "move":
                Player mover = player(w[1]);
                Location to = new Location(Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]),
                        Float.parseFloat(w[5]), Float.parseFloat(w[6]));
                server.getPluginManager().callEvent(new PlayerMoveEvent(mover, mover.getLocation(), to));
                // The new location is set whatever listeners did with the event, where the real
                // server honours a cancelled move or a changed destination.
                mover.setLocation(to);
                break;
            case "chat":
                // The chat event fires on the main thread and its line is printed even if
                // cancelled, where the real server fires it asynchronously and sends nothing for a
                // cancelled chat.
                AsyncPlayerChatEvent chat = new AsyncPlayerChatEvent(player(w[1]), line.strip().split(" +", 3)[2]);
                server.getPluginManager().callEvent(chat);
                out.println("<" + chat.getPlayer().getDisplayName() + "> " + chat.getMessage());
                break;
            default:
                boolean byConsole = w[0].startsWith("/");
                String[] cmd = byConsole ? w : Arrays.copyOfRange(w, 1, w.length);
                command(cmd[0]).execute(byConsole ? console : player(w[0]), cmd[0].substring(1), Arrays.copyOfRange(cmd, 1, cmd.length));
        }
        return true;
    }

    private void list(Player p) {
        String tag = p.getName() + " (no team)";
        for (Team t : server.getScoreboardManager().getMainScoreboard().getTeams()) {
            if (t.hasEntry(p.getName())) tag = t.getPrefix() + p.getName() + " (" + t.getName() + ")";
        }
        out.println("[list] display: " + p.getDisplayName() + " | tab: " + p.getPlayerListName() + " | tag: " + tag);
    }

    private Player player(String name) {
        Player p = server.getPlayer(name);
        if (p == null) throw new IllegalArgumentException("No player online named " + name);
        return p;
    }

    private PluginCommand command(String word) {
        PluginCommand c = word.startsWith("/") ? plugin.getCommand(word.substring(1)) : null;
        if (c == null) throw new IllegalArgumentException("Unknown command " + word);
        return c;
    }

    /** Starts the plug-in in ./plugins, then runs typed lines and ticks (20 a second) on this thread until stop or the end of input. */
    public static void main(String[] args) throws Exception {
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, UTF_8);
        ConsoleServer server = new ConsoleServer(new File("plugins"), out);
        server.enable();
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, UTF_8))) {
                for (String l; (l = in.readLine()) != null; ) lines.add(l);
            } catch (IOException ignored) {
                // The end of input stops the server like "stop".
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        out.println("Lines: join NAME | NAME /status ARGS | /status ARGS | tab NAME /status ARGS | move NAME X Y Z YAW PITCH | chat NAME TEXT | list | stop");
        long nextTick = System.nanoTime();
        while (true) {
            String line = lines.poll(nextTick - System.nanoTime(), TimeUnit.NANOSECONDS);
            if (line == null) {
                server.server.tick();
                nextTick += 50_000_000L;
                continue;
            }
            try {
                if (!server.handle(line)) break;
            } catch (RuntimeException e) {
                out.println("[console] " + e.getMessage());
            }
        }
        server.stop();
        System.exit(0);
    }
}
