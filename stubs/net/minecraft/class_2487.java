// Stand-in for Minecraft's CompoundTag (class_2487): named NBT values, printed as SNBT.
// Values are held as plain Java values: Byte, Short, Integer, Long, Float, Double, String,
// class_2487, java.util.List (an NBT list), byte[], int[] and long[].
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

public class class_2487 implements class_2520 {
    private final Map<String, Object> values = new HashMap<>();

    public class_2487() {
    }

    public void method_10582(String key, String value) {
        put(key, value);
    }

    public void method_10567(String key, byte value) {
        put(key, value);
    }

    /** A UUID is stored as an int array of four, as in the game. */
    public void method_25927(String key, UUID value) {
        long most = value.getMostSignificantBits();
        long least = value.getLeastSignificantBits();
        put(key, new int[] {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least});
    }

    public UUID method_25926(String key) {
        if (!(values.get(key) instanceof int[] a) || a.length != 4) {
            throw new IllegalArgumentException("Expected a UUID int array of length 4 under " + key);
        }
        return new UUID((long) a[0] << 32 | (a[1] & 0xFFFFFFFFL), (long) a[2] << 32 | (a[3] & 0xFFFFFFFFL));
    }

    public boolean method_25928(String key) {
        return values.get(key) instanceof int[] a && a.length == 4;
    }

    public void put(String key, Object value) {
        // The game's put takes only a Tag and returns the one it replaced; this takes any object
        // and returns nothing.
        values.put(key, value);
    }

    public Object get(String key) {
        // The game returns a Tag or null here; this returns the plain Java value, such as an
        // Integer.
        return values.get(key);
    }

    public boolean contains(String key) {
        return values.containsKey(key);
    }

    public Set<String> keySet() {
        return values.keySet();
    }

    public String getString(String key) {
        return values.get(key) instanceof String s ? s : "";
    }

    public byte getByte(String key) {
        return values.get(key) instanceof Number n ? n.byteValue() : 0;
    }

    public class_2487 copy() {
        return (class_2487) copyValue(this);
    }

    private static Object copyValue(Object value) {
        if (value instanceof class_2487 c) {
            class_2487 copy = new class_2487();
            c.values.forEach((k, v) -> copy.values.put(k, copyValue(v)));
            return copy;
        }
        if (value instanceof List<?> list) {
            List<Object> copy = new ArrayList<>();
            for (Object v : list) copy.add(copyValue(v));
            return copy;
        }
        if (value instanceof byte[] a) return a.clone();
        if (value instanceof int[] a) return a.clone();
        if (value instanceof long[] a) return a.clone();
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2487 other && toString().equals(other.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    /** SNBT as the game prints it: keys sorted, strings quoted, numbers with their suffixes. */
    @Override
    public String toString() {
        StringBuilder out = new StringBuilder();
        write(this, out);
        return out.toString();
    }

    private static void write(Object value, StringBuilder out) {
        if (value instanceof class_2487 c) {
            out.append('{');
            boolean first = true;
            for (String key : new TreeSet<>(c.values.keySet())) {
                if (!first) out.append(',');
                first = false;
                out.append(key.matches("[A-Za-z0-9._+-]+") ? key : quote(key)).append(':');
                write(c.values.get(key), out);
            }
            out.append('}');
        } else if (value instanceof List<?> list) {
            out.append('[');
            for (int i = 0; i < list.size(); i++) {
                if (i > 0) out.append(',');
                write(list.get(i), out);
            }
            out.append(']');
        } else if (value instanceof byte[] a) {
            out.append("[B;");
            for (int i = 0; i < a.length; i++) out.append(i > 0 ? "," : "").append(a[i]).append('B');
            out.append(']');
        } else if (value instanceof int[] a) {
            out.append("[I;");
            for (int i = 0; i < a.length; i++) out.append(i > 0 ? "," : "").append(a[i]);
            out.append(']');
        } else if (value instanceof long[] a) {
            out.append("[L;");
            for (int i = 0; i < a.length; i++) out.append(i > 0 ? "," : "").append(a[i]).append('L');
            out.append(']');
        } else if (value instanceof String s) {
            out.append(quote(s));
        } else if (value instanceof Byte b) {
            out.append(b).append('b');
        } else if (value instanceof Short s) {
            out.append(s).append('s');
        } else if (value instanceof Long l) {
            out.append(l).append('L');
        } else if (value instanceof Float f) {
            out.append(f).append('f');
        } else if (value instanceof Double d) {
            out.append(d).append('d');
        } else {
            out.append(value);
        }
    }

    /** Double quotes, unless the first quote in the text is a double one; backslashes escaped. */
    private static String quote(String s) {
        char q = '"';
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\'') {
                q = c == '"' ? '\'' : '"';
                break;
            }
        }
        StringBuilder out = new StringBuilder().append(q);
        for (char c : s.toCharArray()) {
            if (c == '\\' || c == q) out.append('\\');
            out.append(c);
        }
        return out.append(q).toString();
    }
}
