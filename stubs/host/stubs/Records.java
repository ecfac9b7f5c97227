// Part of the stand-ins: the files where they record what they receive or print, so that a run or a
// test can read it. The folder is System property stubs.out (default target/stubs).
package stubs;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;

public class Records {

    public static File file(String name) {
        File dir = new File(System.getProperty("stubs.out", "target/stubs"));
        dir.mkdirs();
        return new File(dir, name);
    }

    /** Appends the lines to the record file of that name. */
    public static synchronized void append(String name, Iterable<String> lines) {
        try {
            Files.write(file(name).toPath(), lines, StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void append(String name, String line) {
        append(name, Arrays.asList(line));
    }
}
