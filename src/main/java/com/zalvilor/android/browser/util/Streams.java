/*
 * Static helpers for moving bytes and characters between streams: reading exact counts, reading or
 * copying to end of stream, skipping or discarding input, reading single bytes and lines, and
 * closing resources without propagating IOException. Methods ending in AndClose close their input
 * in a finally block, and the others leave closing to the caller. discardBytes reuses a 4096-byte
 * scratch array held in spareBuffer between calls.
 */
package com.zalvilor.android.browser.util;

import android.database.Cursor;

import com.zalvilor.android.browser.nlog.NLog;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.util.concurrent.atomic.AtomicReference;

public final class Streams {

    /**
     * Shared buffer used by {@link #discardBytes(InputStream, long)} for discarding values.
     */
    private static AtomicReference<byte[]> spareBuffer = new AtomicReference<byte[]>();

    private Streams() {
    }

    /**
     * Implements InputStream.read(int) in terms of InputStream.read(byte[]).
     */
    public static int readUnsignedByte(InputStream in) throws IOException {
        byte[] buffer = new byte[1];
        int result = in.read(buffer, 0, 1);
        // Masking with 0xff maps the signed byte to 0..255, so a 0xFF byte returns 255 and stays
        // distinct from the -1 end-of-stream result.
        return (result != -1) ? buffer[0] & 0xff : -1;
    }

    /**
     * Implements OutputStream.write(int) in terms of OutputStream.write(byte[]).
     */
    public static void writeByte(OutputStream out, int b) throws IOException {
        // Only the low 8 bits of b are written, so 0x1FF writes 0xFF.
        out.write(new byte[] { (byte) (b & 0xff) });
    }

    /**
     * Equivalent to calling {@code readFully(in, buffer, 0, buffer.length)}.
     */
    public static void readFully(InputStream in, byte[] buffer) throws IOException {
        readFully(in, buffer, 0, buffer.length);
    }

    /**
     * Closes Closeable and Cursor objects and ignores null and any other type. Only IOException is
     * caught and logged, so other exceptions from close still propagate.
     */
    public static <T> void closeQuietly(T resource) {
        if (resource == null) {
            return;
        }

        try {
            if (resource instanceof Closeable) {
                ((Closeable) resource).close();
            } else if (resource instanceof Cursor) {
                ((Cursor) resource).close();
            }
        } catch (IOException e) {
            NLog.printStackTrace(e);
        }
    }

    /**
     * Reads exactly {@code byteCount} bytes from {@code in} by reading bytes into {@code buffer} at
     * {@code offset} until all the bytes are read, the end of stream is detected, or an exception is
     * thrown.
     *
     * @throws ArrayIndexOutOfBoundsException if {@code offset + byteCount > buffer.length}
     * @throws IOException if the bytes could not be read
     * @throws EOFException if the end of the stream is detected
     */
    public static void readFully(InputStream in, byte[] buffer, int offset, int byteCount)
            throws IOException {
        if (byteCount == 0) {
            return;
        }
        if (in == null) {
            throw new NullPointerException("in == null");
        }
        if (buffer == null) {
            throw new NullPointerException("dst == null");
        }
        // OR-ing offset and byteCount gives a negative result when either is negative. Comparing
        // buffer.length - offset with byteCount avoids the int overflow that offset + byteCount
        // could hit.
        if ((offset | byteCount) < 0 || offset > buffer.length
                || buffer.length - offset < byteCount) {
            throw new ArrayIndexOutOfBoundsException(buffer.length + " < " + (offset + byteCount));
        }
        // read may return fewer bytes than asked, so the loop advances offset until the count
        // reaches 0. For example, 100 bytes arriving as 60 then 40 take two reads. Bytes read
        // before an EOFException stay in buffer.
        while (byteCount > 0) {
            int bytesRead = in.read(buffer, offset, byteCount);
            if (bytesRead < 0) {
                throw new EOFException();
            }
            offset += bytesRead;
            byteCount -= bytesRead;
        }
    }

    public static byte[] readBytesAndClose(InputStream in) throws IOException {
        try {
            return readBytes(in);
        } finally {
            in.close();
        }
    }

    /**
     * Reads in 1024-byte chunks until end of stream and does not close in.
     */
    public static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] data = new byte[1024];
        while (true) {
            int count = in.read(data);
            if (count == -1) {
                break;
            }
            buffer.write(data, 0, count);
        }
        return buffer.toByteArray();
    }

    public static String readAllAndClose(Reader rd) throws IOException {
        try {
            StringWriter writer = new StringWriter();
            char[] cbuf = new char[1024];
            while (true) {
                int count = rd.read(cbuf);
                if (count == -1) {
                    break;
                }
                writer.write(cbuf, 0, count);
            }
            return writer.toString();
        } finally {
            rd.close();
        }
    }

    /**
     * skip may stop short, so each pass tries one read() to test for end of stream. That byte is
     * consumed too, and the loop repeats until read returns -1.
     */
    public static void drain(InputStream in) throws IOException {
        do {
            in.skip(Long.MAX_VALUE);
        } while (in.read() != -1);
    }

    public static long discardBytes(InputStream in, final long byteCount) throws IOException {
        // getAndSet(null) takes the shared array exclusively, so a concurrent caller finds null
        // and allocates its own array. The set call afterwards puts one array back.
        byte[] localBuffer = spareBuffer.getAndSet(null);

        if (localBuffer == null) {
            localBuffer = new byte[4096];
        }

        long discardCount = 0;
        // Reads at most one buffer per pass and stops at end of stream or on any short read, so
        // the result can fall below byteCount before the stream ends. For example, 10000 bytes
        // arriving in full chunks are read as 4096, 4096, then 1808.
        while (discardCount < byteCount) {
            int next = (int) Math.min(byteCount - discardCount, localBuffer.length);

            int read = in.read(localBuffer, 0, next);

            if (read == -1) {
                break;
            }
            discardCount += read;
            if (read < next) {
                break;
            }
        }

        spareBuffer.set(localBuffer);

        return discardCount;
    }

    /**
     * Copies in 8192-byte chunks until end of stream and returns the count as an int. Neither
     * stream is closed or flushed.
     */
    public static int copy(InputStream source, OutputStream target) throws IOException {
        byte[] buf = new byte[8192];
        int total = 0;
        while (true){
            int c = source.read(buf);
            if (c == -1) {
                break;
            }
            total += c;
            target.write(buf, 0, c);
        }
        return total;
    }

    /**
     * Reads one byte at a time and maps each byte straight to a char, so multi-byte characters are
     * not decoded. A trailing \r before \n is dropped, and end of stream before any \n throws
     * EOFException, discarding the partial line.
     */
    public static String readLine(InputStream is) throws IOException {

        StringBuilder sb = new StringBuilder(80);
        while (true) {
            int ch = is.read();
            if (ch == -1) {
                throw new EOFException();
            } else if (ch == '\n') {
                int length = sb.length();
                if (length > 0 && sb.charAt(length - 1) == '\r') {
                    sb.setLength(length - 1);
                }
                return sb.toString();
            } else {
                sb.append((char) ch);
            }
        }
    }
}
