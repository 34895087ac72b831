// Replacement for the app's backend (stub server): lenient form and query decoding.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** Form and query decoding (lenient) and the percent-encoding of encode_sms.php. */
final class Http {

    private Http() {
    }

    /**
     * Parses "a=1&b=2&c" (form body or query string) into names and decoded values. A bare name
     * without "=" has the value "" (how the app's HTTP client sends a Java null). A later
     * duplicate name wins.
     */
    static Map<String, String> form(String s) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        addForm(map, s);
        return map;
    }

    static void addForm(Map<String, String> map, String s) {
        split(map, s, true);
    }

    /** Splits a raw query on "&" and each pair at its first "=", without any decoding. */
    static Map<String, String> rawPairs(String s) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        split(map, s, false);
        return map;
    }

    private static void split(Map<String, String> map, String s, boolean decode) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(decode ? decode(name) : name, decode ? decode(value) : value);
        }
    }

    /**
     * URL-decodes leniently: "+" is a space, "%XX" a byte (UTF-8), and a "%" not followed by two
     * hex digits stays as it is (the app's absolute-base queries are mostly not encoded).
     */
    static String decode(String s) {
        if (s.indexOf('%') < 0 && s.indexOf('+') < 0) {
            return s;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < bytes.length; i++) {
            byte b = bytes[i];
            if (b == '+') {
                out.write(' ');
            } else if (b == '%' && i + 2 < bytes.length && hex(bytes[i + 1]) >= 0 && hex(bytes[i + 2]) >= 0) {
                out.write(hex(bytes[i + 1]) * 16 + hex(bytes[i + 2]));
                i += 2;
            } else {
                out.write(b);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static int hex(byte b) {
        if (b >= '0' && b <= '9') {
            return b - '0';
        }
        if (b >= 'a' && b <= 'f') {
            return b - 'a' + 10;
        }
        if (b >= 'A' && b <= 'F') {
            return b - 'A' + 10;
        }
        return -1;
    }

    /**
     * UTF-8 percent-encoding for a URL query value: letters, digits, "-", "_" and "." stay, every
     * other byte becomes "%XX" (a space is "%20", never "+"; "&" is "%26").
     */
    static String percentEncode(String s) {
        StringBuilder sb = new StringBuilder();
        for (byte b : s.getBytes(StandardCharsets.UTF_8)) {
            int c = b & 0xFF;
            if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '-' || c == '_' || c == '.') {
                sb.append((char) c);
            } else {
                sb.append('%').append(Character.toUpperCase(Character.forDigit(c >> 4, 16)))
                        .append(Character.toUpperCase(Character.forDigit(c & 0xF, 16)));
            }
        }
        return sb.toString();
    }
}
