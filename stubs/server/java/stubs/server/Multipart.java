// Part of the stand-in backend server for tests (stubs/server); tests start it with StubServer.startShared().
// Start command: java -cp <build.dir>/test-classes:<android-all jar> -Dstub.dir=stubs/server stubs.server.StubServer
package stubs.server;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

/**
 * Reads AQuery's multipart body. Its boundary "*****" is not RFC-legal, so the boundary is taken
 * from the Content-Type as written and the parts are split by bytes, accepting CRLF or LF.
 */
final class Multipart {

    private Multipart() {
    }

    /** Puts text parts into params and returns the bytes of the part that has a filename. */
    static byte[] parse(byte[] body, String contentType, Map<String, String> params) {
        int at = contentType.indexOf("boundary=");
        if (at < 0) {
            return null;
        }
        String boundary = contentType.substring(at + "boundary=".length()).split(";")[0].trim();
        if (boundary.startsWith("\"") && boundary.endsWith("\"") && boundary.length() > 1) {
            boundary = boundary.substring(1, boundary.length() - 1);
        }
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] file = null;
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break; // closing delimiter
            }
            int next = indexOf(body, delim, start);
            int end = next < 0 ? body.length : next;
            // the part's content ends before the line break that precedes the next delimiter
            if (end > start && body[end - 1] == '\n') {
                end--;
                if (end > start && body[end - 1] == '\r') {
                    end--;
                }
            }
            int lineEnd = indexOf(body, new byte[]{'\n'}, start);
            if (lineEnd < 0 || lineEnd >= end) {
                break;
            }
            int headStart = lineEnd + 1;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            int skip = 4;
            int lfEnd = indexOf(body, "\n\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            if (headEnd < 0 || (lfEnd >= 0 && lfEnd < headEnd)) {
                headEnd = lfEnd;
                skip = 2;
            }
            if (headEnd < 0 || headEnd > end) {
                break;
            }
            String headers = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + skip, Math.max(headEnd + skip, end));
            String name = attr(headers, "name");
            if (attr(headers, "filename") != null) {
                file = content;
            } else if (name != null) {
                params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
        return file;
    }

    private static String attr(String headers, String key) {
        String lower = headers.toLowerCase();
        int from = 0;
        while (true) {
            int i = lower.indexOf(key + "=", from);
            if (i < 0) {
                return null;
            }
            // "name=" must not match the tail of "filename="
            if (i > 0 && Character.isLetter(lower.charAt(i - 1))) {
                from = i + 1;
                continue;
            }
            int v = i + key.length() + 1;
            if (v < headers.length() && headers.charAt(v) == '"') {
                int close = headers.indexOf('"', v + 1);
                return headers.substring(v + 1, close < 0 ? headers.length() : close);
            }
            int stop = v;
            while (stop < headers.length() && ";\r\n".indexOf(headers.charAt(stop)) < 0) {
                stop++;
            }
            return headers.substring(v, stop).trim();
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
