package me.ncn.Rlottery;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.sun.net.httpserver.HttpServer;

import org.bukkit.entity.Player;

import standin.Host;

/** A stand-in server in a temporary folder with the plug-in loaded from the class path. */
final class TestServer implements AutoCloseable {
    final Path dir;
    final Path data;
    private final List<String> standIns;
    Host host;
    Main plugin;

    TestServer(Path dir, String... standIns) {
        this.dir = dir;
        this.data = dir.resolve("plugins/RiftLottery");
        this.standIns = List.of(standIns);
    }

    /** The usual set-up: Vault (the bundled active currency) and PlaceholderAPI. */
    static TestServer vault(Path dir) {
        return new TestServer(dir, "Vault", "PlaceholderAPI");
    }

    /** A file as the plug-in bundles it. */
    static String bundled(String name) throws Exception {
        try (InputStream in = TestServer.class.getResourceAsStream("/" + name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Writes a file into the data folder, before start or before a reload. */
    TestServer file(String name, String text) throws Exception {
        Files.createDirectories(data);
        Files.writeString(data.resolve(name), text);
        return this;
    }

    /** Writes the bundled file with each (old, new) pair of texts replaced. */
    TestServer edit(String name, String... pairs) throws Exception {
        String text = bundled(name);
        for (int i = 0; i < pairs.length; i += 2) {
            assertTrue(text.contains(pairs[i]), pairs[i]);
            text = text.replace(pairs[i], pairs[i + 1]);
        }
        return file(name, text);
    }

    TestServer start() throws Exception {
        host = new Host(dir.toFile(), false);
        host.enable(standIns);
        plugin = (Main) host.load(null);
        sync();
        return this;
    }

    void restart() throws Exception {
        host.stop();
        start();
    }

    /** Lets the database thread finish what is queued, then runs one tick for what it scheduled. */
    void sync() throws Exception {
        if (plugin.isEnabled()) plugin.getDatabaseManager().getDatabase().getTopWinners("", 0).get(5, TimeUnit.SECONDS);
        host.tick();
    }

    /** Runs console lines (HOST.md) and returns what they printed. */
    String run(String... lines) {
        int from = host.output().size();
        for (String line : lines) host.line(line);
        List<String> out = host.output();
        return String.join("\n", out.subList(from, out.size()));
    }

    /** Runs ticks and returns what they printed. */
    String ticks(int n) {
        int from = host.output().size();
        host.tick(n);
        List<String> out = host.output();
        return String.join("\n", out.subList(from, out.size()));
    }

    String all() {
        return String.join("\n", host.output());
    }

    /** A player joins with money in Vault; the stats load is awaited. */
    void join(String name, double money) throws Exception {
        run("join " + name, "eco give " + name + " " + money);
        sync();
    }

    Player player(String name) {
        return host.getServer().getPlayerExact(name);
    }

    String balance(String name) {
        return run("eco balance " + name);
    }

    /** The winner's name from a draw's broadcast. */
    static String winner(String out) {
        return out.replaceAll("(?s).*\\[broadcast] LOTTERY » (\\S+) won .*", "$1");
    }

    /** Everything written to logs/CATEGORY-*.log. */
    String log(String category) {
        try (Stream<Path> files = Files.list(data.resolve("logs"))) {
            StringBuilder text = new StringBuilder();
            for (Path f : files.filter(f -> f.getFileName().toString().startsWith(category + "-")).collect(Collectors.toList())) {
                text.append(Files.readString(f));
            }
            return text.toString();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void close() {
        if (host != null && !host.isStopped()) host.stop();
    }

    static void has(String out, String... parts) {
        for (String part : parts) assertTrue(out.contains(part), () -> "expected \"" + part + "\" in:\n" + out);
    }

    static void lacks(String out, String... parts) {
        for (String part : parts) assertFalse(out.contains(part), () -> "did not expect \"" + part + "\" in:\n" + out);
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(5);
        while (!condition.getAsBoolean()) {
            assertTrue(System.nanoTime() < end, "timed out");
            Thread.sleep(20);
        }
    }

    /** A loopback HTTP server standing in for Discord; it keeps each posted body. */
    static final class Hook implements AutoCloseable {
        private final HttpServer server;
        private final BlockingQueue<String> bodies = new LinkedBlockingQueue<>();

        Hook() throws Exception {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/hook", ex -> {
                bodies.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                ex.sendResponseHeaders(204, -1);
                ex.close();
            });
            server.start();
        }

        String url() {
            return "http://127.0.0.1:" + server.getAddress().getPort() + "/hook";
        }

        String next() throws InterruptedException {
            String body = bodies.poll(5, TimeUnit.SECONDS);
            assertNotNull(body, "no webhook was posted");
            return body;
        }

        @Override
        public void close() {
            server.stop(0);
        }
    }
}
