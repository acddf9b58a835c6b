// Stand-in server runner (stubs/): java -jar <this jar> [--dir DIR] [--with Vault,PlaceholderAPI,...] PLUGIN.jar
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Ticks 20 times a second on the main thread and takes one console line a tick from standard
 * input, until "stop" or the end of the input.
 */
public final class Runner {
    private Runner() {}

    public static void main(String[] args) throws Exception {
        File folder = new File("run");
        List<String> with = new ArrayList<>();
        File jar = null;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--dir" -> folder = new File(args[++i]);
                case "--with" -> with.addAll(Arrays.asList(args[++i].split(",")));
                default -> jar = new File(args[i]);
            }
        }
        if (jar == null || !jar.isFile()) {
            System.err.println("usage: java -jar standin-server-runner.jar [--dir DIR] [--with Vault,PlaceholderAPI,...] PLUGIN.jar");
            System.exit(2);
        }

        Host host = new Host(folder, true);
        host.enable(with);
        host.load(jar);

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) lines.put(line);
            } catch (Exception ignored) {
            }
            lines.add("stop");
        }, "console-reader");
        reader.setDaemon(true);
        reader.start();

        long next = System.nanoTime();
        while (!host.isStopped()) {
            host.tick();
            // A Bukkit server runs every queued console command each tick; this loop takes at most
            // one, so lines pasted together run one tick apart.
            String line = lines.poll();
            if (line != null) host.line(line);
            next += 50_000_000L;
            Thread.sleep(Math.max(0, (next - System.nanoTime()) / 1_000_000L));
        }
        System.exit(0);
    }
}
