/*
 * Prints each file argument that has a 28-byte canonical WAV header whose sample rate is above the
 * threshold given as the first argument. The header must have the RIFF, WAVE and "fmt " tags at
 * offsets 0, 8 and 12. main reads each file's header into one shared buffer, and compare checks
 * each tag against it. Files shorter than 28 bytes, missing, or cut short while reading are
 * skipped silently, and any other IOException ends the whole run.
 */
package com.belravan.audio;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Prints files that have a wav header and a sampling rate above the given
 * value.
 * <p>
 * Run the program like this: <code>java com.belravan.audio.IfSamplingRateGreater 8000 file...</code>
 */
public class IfSamplingRateGreater {

    private static final String CLASS_NAME = "IfSamplingRateGreater";

    private IfSamplingRateGreater() {}

    /** ASCII for "RIFF" */
    private static final byte[] CHUNK_ID = {0x52, 0x49, 0x46, 0x46};

    private static final int CHUNK_ID_INDEX = 0;

    /** ASCII for "WAVE" */
    private static final byte[] FORMAT = {0x57, 0x41, 0x56, 0x45};

    private static final int FORMAT_INDEX = 8;

    /** ASCII for "fmt " (with a space char on the end) */
    private static final byte[] SUBCHUNK1_ID = {0x66, 0x6D, 0x74, 0x20};

    private static final int SUBCHUNK1_ID_INDEX = 12;

    private static void printUsage() {
        System.out.println("Usage: IfSamplingRateGreater <max-sampling-rate> (file)*");
    }

    /**
     * A missing threshold prints usage and exits with status 1; with only a threshold, nothing is
     * printed.
     */
    public static void main(String args[]) throws IOException {
        if (args.length == 0) {
            printUsage();
            System.exit(1);
        }

        // A non-numeric threshold throws NumberFormatException before any file is read.
        int maxSamplingRate = Integer.parseInt(args[0]);

        // Reused for every file; readFully overwrites all 28 bytes each time, so nothing carries
        // over from the previous file.
        byte[] buf = new byte[28];
        for (int i = 1; i < args.length; i++) {
            File file = new File(args[i]);

            // File.length() is 0 for a missing path, so such paths are skipped here without
            // opening.
            if (file.length() >= 28) {
                DataInputStream in = null;
                try {
                    in = new DataInputStream(new FileInputStream(file));
                    in.readFully(buf);

                    if (compare(buf, CHUNK_ID_INDEX, CHUNK_ID, 0,
                                CHUNK_ID.length) &&
                            compare(buf, FORMAT_INDEX, FORMAT, 0,
                                FORMAT.length) &&
                            compare(buf, SUBCHUNK1_ID_INDEX,
                                SUBCHUNK1_ID, 0, SUBCHUNK1_ID.length)) {

                        // sample rate: little-endian 32-bit value at byte 24 of the header
                        int samplingRate = (buf[24] & 255) | ((buf[25] & 255) << 8) | ((buf[26] & 255) << 16) | ((buf[27] & 255) << 24);

                        // The & 255 masks stop sign extension, so bytes 40 1F 00 00 give 0x1F40 =
                        // 8000, which is not printed for threshold 8000 because the test is
                        // strict.
                        if (samplingRate > maxSamplingRate) {
                            System.out.println(args[i]);
                        }
                    }

                } catch (FileNotFoundException ex) {
                } catch (EOFException ex) {
                } finally {
                    // in stays null if opening failed; errors from close are ignored so the loop
                    // goes on to the next file.
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException ex) {}
                    }
                }
            }
        }
    }

    /**
     * Returns true when the length bytes from both offsets match. It returns false instead of
     * throwing when either range runs past its array.
     */
    private static boolean compare(byte[] source, int sourceOffset,
            byte[] target, int targetOffset, int length) {

        if (sourceOffset + length > source.length
                || targetOffset + length > target.length) {
            return false;
        }

        // Compares from the last byte down to the first; a length of 0 skips the loop and returns
        // true.
        for (int i = length; --i >= 0; ) {
            if (source[sourceOffset + i] != target[targetOffset + i]) {
                return false;
            }
        }

        return true;
    }
}
