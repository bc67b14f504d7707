/*
 * Gives each test a fresh server folder and a record of everything the server prints. The
 * constructor wipes and prepares the folder, and start wraps System.out so that every println is
 * also kept in lines. await scans lines from the cursor seen and moves it past each match, so no
 * line is matched twice. The SQLite helpers open their own connections to the plugin's database
 * file while the server runs.
 */
package me.aida.gpttalk;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import standin.StandInServer;

/**
 * A stand-in server started in the test JVM in target/it/<name>, with target/GPTTalk.jar in its
 * plugins folder, as stubs/start.sh starts it. Console lines are typed with run; await reads what
 * was printed since the last line it matched.
 */
final class StandInRun implements AutoCloseable {
    final File folder;
    private final List<String> lines = new ArrayList<>();
    private StandInServer server;
    /**
     * Index of the first line not yet consumed by await; it only grows. lines and seen survive
     * restart, so awaits after a restart look only at newer output.
     */
    private int seen;

    StandInRun(String name) throws IOException {
        folder = new File("target/it/" + name);
        if (folder.exists()) {
            try (Stream<Path> files = Files.walk(folder.toPath())) {
                // Reverse order deletes a folder's children before the folder itself, since
                // File.delete does not remove a non-empty directory.
                files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
        file("plugins").mkdirs();
        // target/GPTTalk.jar must already exist; Files.copy throws otherwise.
        Files.copy(Path.of("target/GPTTalk.jar"), file("plugins/GPTTalk.jar").toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    File file(String path) {
        return new File(folder, path);
    }

    /** Writes a file of the plugin's data folder before the start. */
    StandInRun write(String path, String content) throws IOException {
        // The parent folders are created so that a path such as lang/x.yml can be written before
        // the plugin has made its folder.
        file("plugins/GPTTalk/" + path).getParentFile().mkdirs();
        Files.writeString(file("plugins/GPTTalk/" + path).toPath(), content);
        return this;
    }

    StandInRun start() throws Exception {
        // Only println(String) is captured; text printed through other PrintStream methods reaches
        // the console but never lines.
        server = new StandInServer(folder, new PrintStream(System.out, true) {
            @Override
            public void println(String line) {
                // Lines arrive from server threads while await reads them on the test thread, so
                // every access holds the lock on lines.
                synchronized (lines) {
                    lines.add(line);
                }
                super.println(line);
            }
        });
        server.start();
        return this;
    }

    /** Stops the server and starts a new one in the same folder. */
    StandInRun restart() throws Exception {
        // close clears server, so restart also works when start was never called.
        close();
        return start();
    }

    StandInRun run(String... commands) {
        for (String command : commands) {
            server.command(command);
        }
        return this;
    }

    /** Waits up to 10 s for a line holding text, printed after the last line awaited. */
    String await(String text) throws InterruptedException {
        return await(text, 10_000);
    }

    String await(String text, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            synchronized (lines) {
                // The search starts at seen, so a line matched earlier can't satisfy a later
                // await. Unmatched lines before the match are passed over as well, because seen
                // jumps to just past it.
                for (int i = seen; i < lines.size(); i++) {
                    if (lines.get(i).contains(text)) {
                        seen = i + 1;
                        return lines.get(i);
                    }
                }
            }
            // The lock is released before sleeping, so the printing threads can keep adding lines.
            Thread.sleep(20);
        }
        // fail throws, so the return below never runs.
        fail("No line with \"" + text + "\" in:\n" + String.join("\n", printed()));
        return null;
    }

    /** The lines printed after the last line awaited. */
    List<String> printed() {
        synchronized (lines) {
            return new ArrayList<>(lines.subList(seen, lines.size()));
        }
    }

    /** A connection to the plugin's SQLite database. */
    Connection database() throws SQLException {
        return DriverManager.getConnection("jdbc:sqlite:" + file("plugins/GPTTalk/database.db"));
    }

    /** Waits up to 10 s until the query's first column, a count, is expected. */
    void awaitCount(long expected, String sql, Object... parameters) throws Exception {
        long count = -1;
        // Polls every 100 ms because the server writes its rows on its own schedule; each attempt
        // opens a new connection and query.
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            try (Connection db = database(); PreparedStatement query = db.prepareStatement(sql)) {
                for (int i = 0; i < parameters.length; i++) {
                    query.setObject(i + 1, parameters[i]);
                }
                try (ResultSet rows = query.executeQuery()) {
                    // An empty result is recorded as -1, so the failure message can tell it apart
                    // from a real count.
                    count = rows.next() ? rows.getLong(1) : -1;
                }
            }
            if (count == expected) {
                return;
            }
        }
        fail(sql + " gave " + count + ", not " + expected);
    }

    @Override
    public void close() {
        // A second call does nothing, so close can follow a restart or run twice.
        if (server != null) {
            server.stop();
            server = null;
        }
    }
}
