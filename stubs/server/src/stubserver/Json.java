// Replacement for the app's backend (stub server): a small JSON writer.
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A tiny JSON writer: objects keep their keys in insertion order; a value is a string, a list of
 * objects or an object. Every reply of the stub server is built with it (there is no JSON library
 * on the build path), so all values come out as JSON strings, never numbers, booleans or null.
 */
final class Json {

    private Json() {
    }

    static Obj obj() {
        return new Obj();
    }

    /** One JSON object. */
    static final class Obj {
        private final Map<String, Object> fields = new LinkedHashMap<String, Object>();

        /** A string value; null is written as "" (the app would read a JSON null as "null"). */
        Obj put(String key, String value) {
            fields.put(key, value == null ? "" : value);
            return this;
        }

        Obj put(String key, List<Obj> items) {
            fields.put(key, new ArrayList<Obj>(items));
            return this;
        }

        Obj put(String key, Obj value) {
            fields.put(key, value);
            return this;
        }

        void write(StringBuilder sb) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<String, Object> e : fields.entrySet()) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                quote(sb, e.getKey());
                sb.append(':');
                writeValue(sb, e.getValue());
            }
            sb.append('}');
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            write(sb);
            return sb.toString();
        }
    }

    private static void writeValue(StringBuilder sb, Object value) {
        if (value instanceof Obj) {
            ((Obj) value).write(sb);
        } else if (value instanceof List) {
            sb.append('[');
            boolean first = true;
            for (Object item : (List<?>) value) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                writeValue(sb, item);
            }
            sb.append(']');
        } else {
            quote(sb, String.valueOf(value));
        }
    }

    /** Writes s as a JSON string literal with the escapes RFC 8259 requires (and U+2028/U+2029). */
    static void quote(StringBuilder sb, String s) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"':
                    sb.append("\\\"");
                    break;
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\b':
                    sb.append("\\b");
                    break;
                case '\f':
                    sb.append("\\f");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                default:
                    if (c < 0x20 || c == '\u2028' || c == '\u2029') {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        sb.append('"');
    }
}
