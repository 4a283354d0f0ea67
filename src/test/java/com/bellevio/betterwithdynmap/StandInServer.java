package com.bellevio.betterwithdynmap;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The README's start, as a child process: the stand-in launcher runs the stand-in server in a
 * folder of its own; lines are typed on its console and its output is read back.
 */
final class StandInServer {
    final Path dir;
    private final Process process;
    private final Writer console;
    private final List<String> lines = new ArrayList<>();

    StandInServer(Path dir) throws IOException {
        this.dir = dir;
        process = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
            "-Dorg.slf4j.simpleLogger.logFile=System.out", "-cp", System.getProperty("java.class.path"),
            "net.fabricmc.loader.launch.Launcher")
            .directory(dir.toFile()).redirectErrorStream(true).start();
        console = new java.io.OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    synchronized (lines) {
                        lines.add(line);
                    }
                }
            } catch (IOException e) {
                // the process ended
            }
        });
        reader.setDaemon(true);
        reader.start();
    }

    void type(String line) throws IOException {
        console.write(line + "\n");
        console.flush();
    }

    int count(String text) {
        synchronized (lines) {
            return (int) lines.stream().filter(l -> l.contains(text)).count();
        }
    }

    /** Waits up to a minute for the condition. */
    void await(String what, BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            if (condition.getAsBoolean()) return;
        }
        synchronized (lines) {
            fail("Timed out waiting for " + what + "; output:\n" + String.join("\n", lines));
        }
    }

    /** Waits for an output line holding the text. */
    void await(String text) throws InterruptedException {
        await("'" + text + "'", () -> count(text) > 0);
    }

    Process process() {
        return process;
    }
}
