// Stand-in for Minecraft's TagParser (class_2522): reads SNBT text (as class_2487 prints it) back into NBT.
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class class_2522 {
    private static final Pattern DOUBLE_BARE = Pattern.compile("[-+]?(?:[0-9]+[.]|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?", Pattern.CASE_INSENSITIVE);
    private static final Pattern DOUBLE = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?d", Pattern.CASE_INSENSITIVE);
    private static final Pattern FLOAT = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?f", Pattern.CASE_INSENSITIVE);
    private static final Pattern BYTE = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)b", Pattern.CASE_INSENSITIVE);
    private static final Pattern SHORT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)s", Pattern.CASE_INSENSITIVE);
    private static final Pattern LONG = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)l", Pattern.CASE_INSENSITIVE);
    private static final Pattern INT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)");

    private final String text;
    private int pos;

    private class_2522(String text) {
        this.text = text;
    }

    public static class_2487 method_10718(String snbt) throws CommandSyntaxException {
        class_2522 parser = new class_2522(snbt);
        parser.skipSpace();
        class_2487 tag = parser.readCompound();
        parser.skipSpace();
        if (parser.pos < snbt.length()) throw parser.error("Unexpected trailing data");
        return tag;
    }

    private CommandSyntaxException error(String message) {
        return new CommandSyntaxException(message + " at position " + pos + ": " + text);
    }

    private void skipSpace() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++;
    }

    private boolean canRead() {
        return pos < text.length();
    }

    private void expect(char c) throws CommandSyntaxException {
        skipSpace();
        if (!canRead() || text.charAt(pos) != c) throw error("Expected '" + c + "'");
        pos++;
    }

    /** After an element: true if a ',' follows (skipped), false otherwise. */
    private boolean separator() {
        skipSpace();
        if (canRead() && text.charAt(pos) == ',') {
            pos++;
            skipSpace();
            return true;
        }
        return false;
    }

    private Object readValue() throws CommandSyntaxException {
        skipSpace();
        if (!canRead()) throw error("Expected value");
        char c = text.charAt(pos);
        if (c == '{') return readCompound();
        if (c == '[') return readListOrArray();
        if (c == '"' || c == '\'') return readQuoted();
        String word = readUnquoted();
        if (word.isEmpty()) throw error("Expected value");
        return typed(word);
    }

    private class_2487 readCompound() throws CommandSyntaxException {
        expect('{');
        class_2487 tag = new class_2487();
        skipSpace();
        while (canRead() && text.charAt(pos) != '}') {
            String key = canRead() && (text.charAt(pos) == '"' || text.charAt(pos) == '\'') ? readQuoted() : readUnquoted();
            if (key.isEmpty()) throw error("Expected key");
            expect(':');
            tag.put(key, readValue());
            if (!separator()) break;
        }
        expect('}');
        return tag;
    }

    private Object readListOrArray() throws CommandSyntaxException {
        expect('[');
        if (pos + 1 < text.length() && text.charAt(pos + 1) == ';' && "BIL".indexOf(text.charAt(pos)) >= 0) {
            char kind = text.charAt(pos);
            pos += 2;
            List<Number> numbers = new ArrayList<>();
            skipSpace();
            while (canRead() && text.charAt(pos) != ']') {
                // The game requires each element to have the array's type (1B in [B;], plain ints
                // in [I;], 1L in [L;]) and rejects the rest; this stub narrows any number, so
                // [B;300] gives 44.
                if (!(readValue() instanceof Number n)) throw error("Expected a number in the array");
                numbers.add(n);
                if (!separator()) break;
            }
            expect(']');
            int n = numbers.size();
            if (kind == 'B') {
                byte[] a = new byte[n];
                for (int i = 0; i < n; i++) a[i] = numbers.get(i).byteValue();
                return a;
            }
            if (kind == 'I') {
                int[] a = new int[n];
                for (int i = 0; i < n; i++) a[i] = numbers.get(i).intValue();
                return a;
            }
            long[] a = new long[n];
            for (int i = 0; i < n; i++) a[i] = numbers.get(i).longValue();
            return a;
        }
        List<Object> list = new ArrayList<>();
        skipSpace();
        while (canRead() && text.charAt(pos) != ']') {
            // The game's parser rejects a list whose elements differ in type; this stub keeps
            // mixed lists.
            list.add(readValue());
            if (!separator()) break;
        }
        expect(']');
        return list;
    }

    private String readQuoted() throws CommandSyntaxException {
        char quote = text.charAt(pos++);
        StringBuilder out = new StringBuilder();
        while (canRead()) {
            char c = text.charAt(pos++);
            if (c == '\\') {
                if (!canRead()) break;
                char next = text.charAt(pos++);
                if (next != '\\' && next != quote) throw error("Invalid escape sequence '\\" + next + "'");
                out.append(next);
            } else if (c == quote) {
                return out.toString();
            } else {
                out.append(c);
            }
        }
        throw error("Unclosed quoted string");
    }

    private String readUnquoted() {
        int start = pos;
        while (canRead() && isUnquotedChar(text.charAt(pos))) pos++;
        return text.substring(start, pos);
    }

    private static boolean isUnquotedChar(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c == '_' || c == '-' || c == '.' || c == '+';
    }

    /** An unquoted word: a number by its suffix, true/false as bytes, otherwise a string. */
    private static Object typed(String word) {
        try {
            String number = word.substring(0, word.length() - 1);
            if (FLOAT.matcher(word).matches()) return Float.parseFloat(number);
            if (BYTE.matcher(word).matches()) return Byte.parseByte(number);
            if (LONG.matcher(word).matches()) return Long.parseLong(number);
            if (SHORT.matcher(word).matches()) return Short.parseShort(number);
            if (INT.matcher(word).matches()) return Integer.parseInt(word);
            if (DOUBLE.matcher(word).matches()) return Double.parseDouble(number);
            if (DOUBLE_BARE.matcher(word).matches()) return Double.parseDouble(word);
        } catch (NumberFormatException outOfRange) {
            return word;
        }
        if (word.equalsIgnoreCase("true")) return (byte) 1;
        if (word.equalsIgnoreCase("false")) return (byte) 0;
        return word;
    }
}
