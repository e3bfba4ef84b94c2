/*
 * Tests the IfSamplingRateGreater tool, which takes a rate and file paths. Each test builds WAV
 * headers in a temporary folder, runs main with System.out captured, and compares the printed
 * lines. Only files whose header rate is above the threshold are expected, in argument order. The
 * usage case starts a separate JVM so that its exit status can be checked.
 */
package com.belravan.audio;

import static java.nio.charset.StandardCharsets.US_ASCII;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IfSamplingRateGreaterTest {

    private static final String NL = System.lineSeparator();

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /** Writes the first 44 bytes of a PCM WAV file with the given ids and sampling rate. */
    private String wav(String name, String riff, String wave, String fmt, int rate, int length) throws Exception {
        // Byte offsets are RIFF 0-3, size 4-7, WAVE 8-11, fmt 12-15, chunk length 16-19, PCM tag
        // 20-21, channels 22-23 and rate 24-27; the last 16 bytes stay zero.
        ByteBuffer b = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        b.put(riff.getBytes(US_ASCII)).putInt(36).put(wave.getBytes(US_ASCII)).put(fmt.getBytes(US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate);
        File f = dir.newFile(name);
        // A length under 44 cuts the header short, which lets a test check a file that is too
        // short.
        Files.write(f.toPath(), Arrays.copyOf(b.array(), length));
        return f.getPath();
    }

    private String wav(String name, int rate) throws Exception {
        return wav(name, "RIFF", "WAVE", "fmt ", rate, 44);
    }

    private static String run(String... args) throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Auto-flush keeps the output complete, and the finally block restores System.out even if
        // main throws.
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            IfSamplingRateGreater.main(args);
        } finally {
            System.setOut(old);
        }
        return out.toString("UTF-8");
    }

    @Test
    public void printsWavFilesAboveTheRateInOrder() throws Exception {
        String high = wav("high.wav", 96000);
        String low = wav("low.wav", 22050);
        File text = dir.newFile("notes.txt");
        Files.write(text.toPath(), "this text file is longer than 28 bytes".getBytes(US_ASCII));
        // Twenty-seven bytes stops one byte short of the end of the rate field, so this file must
        // be skipped.
        String truncated = wav("short.wav", "RIFF", "WAVE", "fmt ", 96000, 27);
        String missing = new File(dir.getRoot(), "missing.wav").getPath();
        String alsoHigh = wav("also-high.wav", 48000);

        // The low-rate, text, truncated and missing files print nothing and do not stop the run.
        assertEquals(high + NL + alsoHigh + NL,
                run("44100", high, low, text.getPath(), truncated, missing, alsoHigh));
    }

    @Test
    public void needsAllThreeIdsAndARateStrictlyAbove() throws Exception {
        String above = wav("above.wav", 8001);
        // 8001 passes but 8000 fails, so the comparison is strictly greater; each remaining file
        // changes exactly one id.
        assertEquals(above + NL, run("8000", above,
                wav("equal.wav", 8000),
                wav("riff.wav", "RIFX", "WAVE", "fmt ", 44100, 44),
                wav("wave.wav", "RIFF", "AVI ", "fmt ", 44100, 44),
                wav("fmt.wav", "RIFF", "WAVE", "data", 44100, 44)));
    }

    @Test
    public void printsUsageAndExits1WithNoArguments() throws Exception {
        // The same JVM and classpath are used, and stderr is merged so the usage text is captured
        // whichever stream prints it.
        Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-cp", System.getProperty("java.class.path"), IfSamplingRateGreater.class.getName())
                .redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), US_ASCII);
        assertEquals(1, p.waitFor());
        assertEquals("Usage: IfSamplingRateGreater <max-sampling-rate> (file)*" + NL, out);
    }
}
