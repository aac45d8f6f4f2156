package com.evdazo.android.comm.util.multipart;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads a multipart body (RFC 2046) part by part: skipPreamble() reaches the first part,
 * readHeaders() gives the header block of the part, readBodyData() its content, and
 * readBoundary() moves to the next part (false after the closing boundary).
 */
public class MultipartStream {

    private final InputStream input;
    private final byte[] delimiter;      // CRLF "--" boundary
    private final int[] delimiterFailure;
    private final byte[] firstDelimiter; // "--" boundary (the first one may have no CRLF before it)
    private final int[] firstDelimiterFailure;

    public MultipartStream(InputStream input, byte[] boundary) {
        this.input = new BufferedInputStream(input);
        this.delimiter = new byte[boundary.length + 4];
        this.delimiter[0] = '\r';
        this.delimiter[1] = '\n';
        this.delimiter[2] = '-';
        this.delimiter[3] = '-';
        System.arraycopy(boundary, 0, this.delimiter, 4, boundary.length);
        this.firstDelimiter = new byte[boundary.length + 2];
        System.arraycopy(this.delimiter, 2, this.firstDelimiter, 0, this.firstDelimiter.length);
        this.delimiterFailure = failure(this.delimiter);
        this.firstDelimiterFailure = failure(this.firstDelimiter);
    }

    /**
     * Skips the data before the first boundary.
     * @return true if a part follows
     */
    public boolean skipPreamble() throws IOException {
        copyUntil(firstDelimiter, firstDelimiterFailure, null);
        return readBoundary();
    }

    /**
     * Reads what follows a boundary.
     * @return true if another part follows, false after the closing boundary
     */
    public boolean readBoundary() throws IOException {
        int b1 = input.read();
        int b2 = input.read();
        if (b1 == '-' && b2 == '-') {
            return false;
        }
        // tolerate blanks after the boundary
        while (b1 == ' ' || b1 == '\t') {
            b1 = b2;
            b2 = input.read();
        }
        if (b1 == '\r' && b2 == '\n') {
            return true;
        }
        throw new IOException("Malformed multipart stream: unexpected characters after boundary");
    }

    /**
     * Reads the header lines of the current part, up to the empty line that ends them.
     * @return the header block, lines separated by CRLF
     */
    public String readHeaders() throws IOException {
        StringBuilder headers = new StringBuilder();
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        while (true) {
            int b = input.read();
            if (b == -1) {
                throw new IOException("Malformed multipart stream: end of stream in part headers");
            }
            if (b == '\n') {
                byte[] bytes = line.toByteArray();
                int len = bytes.length > 0 && bytes[bytes.length - 1] == '\r' ? bytes.length - 1 : bytes.length;
                if (len == 0) {
                    return headers.toString();
                }
                headers.append(new String(bytes, 0, len, "UTF-8")).append("\r\n");
                line.reset();
            } else {
                line.write(b);
            }
        }
    }

    /**
     * Writes the content of the current part to output, up to the next boundary.
     * @return the number of bytes written
     */
    public int readBodyData(OutputStream output) throws IOException {
        return copyUntil(delimiter, delimiterFailure, output);
    }

    // Copies the stream to out (if not null) until the pattern has been read (KMP search).
    private int copyUntil(byte[] pattern, int[] fail, OutputStream out) throws IOException {
        int count = 0;
        int matched = 0;
        while (matched < pattern.length) {
            int b = input.read();
            if (b == -1) {
                throw new IOException("Malformed multipart stream: no closing boundary");
            }
            while (matched > 0 && (byte) b != pattern[matched]) {
                int next = fail[matched - 1];
                count += write(out, pattern, matched - next);
                matched = next;
            }
            if ((byte) b == pattern[matched]) {
                matched++;
            } else {
                if (out != null) {
                    out.write(b);
                }
                count++;
            }
        }
        return count;
    }

    private static int write(OutputStream out, byte[] bytes, int len) throws IOException {
        if (out != null) {
            out.write(bytes, 0, len);
        }
        return len;
    }

    private static int[] failure(byte[] pattern) {
        int[] fail = new int[pattern.length];
        int k = 0;
        for (int i = 1; i < pattern.length; i++) {
            while (k > 0 && pattern[i] != pattern[k]) {
                k = fail[k - 1];
            }
            if (pattern[i] == pattern[k]) {
                k++;
            }
            fail[i] = k;
        }
        return fail;
    }
}
