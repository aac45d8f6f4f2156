/*
 * Reads a text stream line by line and passes selected lines to a caller-supplied LineExecutor:
 * trimmed "key=value" lines and "[section]" lines, in file order.
 */
package com.evdazo.android.common.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class LineReaderTemplate {

    private LineExecutor executor;

    /**
     * doRead ignores the boolean result, so returning false does not stop reading.
     */
    public static interface LineExecutor {
        public boolean execute(String line);
    }


    public LineReaderTemplate(LineExecutor executor) {
        this.executor = executor;
    }


    /**
     * Reads the stream in the given charset and passes each "key=value" line and each "[section]" line
     * to the executor; blank lines and lines starting with "***", "#" or ";" are skipped.
     * The stream is closed afterwards.
     */
    public void doRead(InputStream is, String charsetKeyStr) {
        // A null stream is a no-op, and the executor is never called.
        if (is == null) {
            return;
        }

        BufferedReader reader;
        try {
            reader = new BufferedReader(new InputStreamReader(is, charsetKeyStr));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }

        try {
            String line;
            while((line=reader.readLine())!=null) {
                // Lines reach the executor trimmed, so "  a = b " arrives as "a = b".
                line = line.trim();
                if( line.length() == 0
                        || line.startsWith("***")
                        || line.startsWith("#")
                        || line.startsWith(";"))
                {
                    continue;
                }

                // A line starting with "[" must also contain "]", so "[main" is dropped, while
                // "a=b]" still counts as a key=value line.
                if(!line.startsWith("[") && line.contains("=")) {
                    executor.execute(line);
                } else if (line.startsWith("[") && line.contains("]")){
                    executor.execute(line);
                }

            }
        } catch(IOException ioe) {
            throw new RuntimeException("Error while reading stream !");

        } finally {
            // Runs both on success and after a read error.
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
