// Stand-in for Minecraft's MutableComponent (class_5250): a literal or translatable text with a style
// and siblings. Translations come from every assets/<namespace>/lang/en_us.json on the classpath.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class class_5250 implements class_2561 {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");

    private final String literal;
    private final String key;
    private final String fallback;
    private final Object[] args;
    private class_2583 style = class_2583.EMPTY;
    private final List<class_2561> siblings = new ArrayList<>();

    private class_5250(String literal, String key, String fallback, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.fallback = fallback;
        this.args = args;
    }

    public static class_5250 literal(String text) {
        return new class_5250(text, null, null, new Object[0]);
    }

    /** A translatable text; the fallback (may be null: the key) is shown when no lang file has the key. */
    public static class_5250 translatable(String key, String fallback, Object... args) {
        return new class_5250(null, key, fallback, args.clone());
    }

    static class_5250 copyOf(class_2561 text) {
        class_5250 copy = text instanceof class_5250 m
                ? new class_5250(m.literal, m.key, m.fallback, m.args)
                : literal(text.getContentsString());
        copy.style = text.getStyle();
        copy.siblings.addAll(text.getSiblings());
        return copy;
    }

    public class_5250 method_10852(class_2561 sibling) {
        siblings.add(sibling);
        return this;
    }

    public class_5250 method_27693(String text) {
        return method_10852(literal(text));
    }

    public class_5250 method_27694(java.util.function.UnaryOperator<class_2583> styleUpdater) {
        style = styleUpdater.apply(style);
        return this;
    }

    @Override
    public List<class_2561> getSiblings() {
        return siblings;
    }

    @Override
    public class_2583 getStyle() {
        return style;
    }

    @Override
    public String getContentsString() {
        if (literal != null) return literal;
        String template = Translations.get(key);
        if (template == null) template = fallback != null ? fallback : key;
        try {
            return format(template);
        } catch (RuntimeException badFormat) {
            return template; // as in the game: a broken format shows the raw translation
        }
    }

    /** %s, %d, %1$s take the arguments in turn or by number; %% is a percent sign. */
    private String format(String template) {
        Matcher m = FORMAT.matcher(template);
        StringBuilder out = new StringBuilder();
        int last = 0;
        int next = 0;
        while (m.find()) {
            out.append(template, last, m.start());
            String conversion = m.group(2);
            if (conversion.equals("%") && m.group(1) == null) {
                out.append('%');
            } else if (conversion.equals("s") || conversion.equals("d")) {
                int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                Object arg = args[index];
                out.append(arg instanceof class_2561 text ? text.getString() : String.valueOf(arg));
            } else {
                throw new IllegalArgumentException("Unsupported format '" + m.group() + "'");
            }
            last = m.end();
        }
        return out.append(template.substring(last)).toString();
    }

    /** The en_us translations of the classpath, read once on first use. */
    private static final class Translations {
        /**
         * Only en_us is read, once, on first use and never reloaded, unlike the game's language
         * table, which follows the selected language and resource packs and reloads with them.
         */
        private static final Map<String, String> TABLE = load();

        static String get(String key) {
            return TABLE.get(key);
        }

        private static Map<String, String> load() {
            Map<String, String> table = new HashMap<>();
            try {
                Enumeration<java.net.URL> roots = class_5250.class.getClassLoader().getResources("assets");
                while (roots.hasMoreElements()) {
                    java.net.URL root = roots.nextElement();
                    if (root.getProtocol().equals("file")) {
                        try (DirectoryStream<Path> namespaces = Files.newDirectoryStream(Paths.get(root.toURI()))) {
                            for (Path ns : namespaces) {
                                Path lang = ns.resolve("lang").resolve("en_us.json");
                                if (Files.isRegularFile(lang)) {
                                    try (InputStream in = Files.newInputStream(lang)) {
                                        read(in, table);
                                    }
                                }
                            }
                        }
                    } else if (root.getProtocol().equals("jar")) {
                        String jarPath = root.getPath().substring("file:".length(), root.getPath().indexOf("!/"));
                        try (JarFile jar = new JarFile(new File(java.net.URLDecoder.decode(jarPath, StandardCharsets.UTF_8)))) {
                            Enumeration<JarEntry> entries = jar.entries();
                            while (entries.hasMoreElements()) {
                                JarEntry e = entries.nextElement();
                                if (e.getName().matches("assets/[^/]+/lang/en_us\\.json")) {
                                    try (InputStream in = jar.getInputStream(e)) {
                                        read(in, table);
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (IOException | java.net.URISyntaxException | RuntimeException unreadable) {
                System.err.println("Could not read translations: " + unreadable);
            }
            return table;
        }

        private static void read(InputStream in, Map<String, String> table) {
            Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
            // Values are stored exactly as written here, unlike the game's loader, which rewrites
            // %d and %f forms such as %.2f to %s; here %.2f does not match FORMAT and stays as
            // plain text.
            for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
                if (e.getValue().isJsonPrimitive()) table.put(e.getKey(), e.getValue().getAsString());
            }
        }
    }
}
