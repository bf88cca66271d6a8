// Stand-in for NeoForge's mod loading: reads each META-INF/neoforge.mods.toml and constructs its @Mod class.
package net.neoforged.fml;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.transformer.MixinAgent;

public final class ModLoader {
    private ModLoader() {
    }

    /**
     * Every neoforge.mods.toml on the class path, by its place.
     */
    public static List<URL> modsTomls() throws IOException {
        return Collections.list(ClassLoader.getSystemResources("META-INF/neoforge.mods.toml"));
    }

    public static byte[] readAllBytes(URL url) throws IOException {
        try (InputStream in = url.openStream()) {
            return in.readAllBytes();
        }
    }

    public static String read(URL url) throws IOException {
        return new String(readAllBytes(url), StandardCharsets.UTF_8);
    }

    /**
     * The values of key = "..." in the [[table]] tables of a mods.toml.
     */
    public static List<String> tableValues(String toml, String table, String key) {
        List<String> values = new ArrayList<>();
        String current = "";
        // Matches only double-quoted values on a single line, so single-quoted or multi-line TOML
        // strings, which NeoForge's parser accepts, are skipped.
        Pattern entry = Pattern.compile(key + "\\s*=\\s*\"([^\"]*)\".*");
        for (String line : toml.split("\n")) {
            Matcher matcher = entry.matcher(line.strip());
            if (line.strip().startsWith("[")) {
                current = line.strip().replaceAll("[\\[\\]]", "");
            } else if (current.equals(table) && matcher.matches()) {
                values.add(matcher.group(1));
            }
        }
        return values;
    }

    /**
     * Constructs, for each modId, the class beside its mods.toml whose @Mod has that value; the classes
     * are read, not loaded, while looking.
     */
    public static void loadMods() throws Exception {
        for (URL url : modsTomls()) {
            URI uri = url.toURI();
            Path root = uri.getScheme().equals("jar") ? FileSystems.newFileSystem(uri, Map.of()).getPath("/")
                    : Path.of(uri).getParent().getParent();
            for (String modId : tableValues(read(url), "mods", "modId")) {
                try (Stream<Path> files = Files.walk(root)) {
                    for (Path file : files.filter(path -> path.toString().endsWith(".class")).toList()) {
                        ClassNode node = new ClassNode();
                        new ClassReader(Files.readAllBytes(file)).accept(node, ClassReader.SKIP_CODE);
                        if (modId.equals(MixinAgent.annotationValue(node.visibleAnnotations, "Lnet/neoforged/fml/common/Mod;", "value"))) {
                            // Only a public no-argument constructor is used, where NeoForge can
                            // also pass the mod's event bus, container and dist.
                            Class.forName(node.name.replace('/', '.')).getConstructor().newInstance();
                        }
                    }
                }
            }
        }
    }
}
