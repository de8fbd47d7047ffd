// The start: a console stand-in for the Paper server's part (no server here); see README.md.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.entity.Player;

/**
 * Enables the plug-in with its data folder in target/plugins, puts the creative player Steve
 * online in world "world", then reads standard input: "/..." is Steve's command, "tab /..." asks
 * for Steve's tab completions, "join NAME" puts a player online beside Steve and "wait N" runs N
 * ticks. Every message a player receives is printed after his name. End of input disables the
 * plug-in.
 */
public final class Start {
    private Start() {
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server();
        Location spawn = new Location(server.getWorld("world"), 0.5, 64, 0.5);
        server.loadPlugin(new File("target/plugins"));
        Player steve = server.join("Steve", spawn);
        steve.setGameMode(GameMode.CREATIVE);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String raw; (raw = in.readLine()) != null;) {
            // Only a tab line keeps its trailing space, which starts a new argument.
            String line = raw.trim();
            if (line.startsWith("/"))
                server.dispatchCommand(steve, line.substring(1));
            else if (line.startsWith("tab /"))
                System.out.println("Steve (tab): " + String.join(" ", server.tabComplete(steve, raw.stripLeading().substring(5))));
            else if (line.startsWith("join "))
                server.join(line.substring(5).trim(), steve.getLocation().add(2, 0, 0));
            else if (line.startsWith("wait "))
                server.getScheduler().tick(Integer.parseInt(line.substring(5).trim()));
            else if (!line.isEmpty())
                System.out.println("Unknown line (use /..., tab /..., join NAME or wait N): " + line);
            printMessages(server);
        }
        server.disablePlugins();
        printMessages(server);
    }

    private static void printMessages(Server server) {
        for (Player p : server.getOnlinePlayers()) {
            p.getMessages().forEach(m -> System.out.println(p.getName() + ": " + ChatColor.stripColor(m)));
            p.getMessages().clear();
        }
    }
}
