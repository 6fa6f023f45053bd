/*
 * Starts a main class in a separate JVM with the test's own java binary and class path, feeds it
 * optional standard input, and collects everything it prints along with its exit code.
 */
package ti;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs a program's main in its own JVM, as its users start it, and keeps what it prints.
 */
public class Run {
    public final int exitCode;
    public final String out;

    private Run(int exitCode, String out) {
        this.exitCode = exitCode;
        this.out = out;
    }

    public static Run main(File dir, String input, String mainClass, String... args) throws Exception {
        List<String> cmd = new ArrayList<String>(Arrays.asList(
            System.getProperty("java.home") + "/bin/java", "-cp",
            System.getProperty("java.class.path"), mainClass));
        cmd.addAll(Arrays.asList(args));
        // Standard error is merged into out, so stack traces and error messages show up there.
        ProcessBuilder pb = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true);
        Process p = pb.start();
        if (input != null)
            p.getOutputStream().write(input.getBytes("UTF-8"));
        // Closed even without input, so a program reading standard input sees the end of input
        // instead of waiting.
        p.getOutputStream().close();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        InputStream in = p.getInputStream();
        byte[] b = new byte[4096];
        // Output is read to the end before waitFor, so the child never blocks on a full pipe.
        for (int n; (n = in.read(b)) != -1; )
            buf.write(b, 0, n);
        return new Run(p.waitFor(), buf.toString("UTF-8"));
    }

    /** The shipped example inputs. */
    public static File example(String name) {
        // Uses the basedir property if it is set, and otherwise the current directory.
        return new File(System.getProperty("basedir", "."), "examples/" + name).getAbsoluteFile();
    }
}
