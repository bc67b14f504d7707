// Replacement of the outside YAML library the plugin was written against (own code over
// SnakeYAML, not that library): a YAML file read as nested sections in file order.
package me.aida.gpttalk.lib.dyml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.error.YAMLException;

public class Yaml {
    public final File file;
    private Map<Object, Object> root = new LinkedHashMap<>();

    public Yaml(String path) {
        this(new File(path));
    }

    public Yaml(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    /** Reads the file; IOException when it cannot be read or holds no YAML sections. */
    public void load() throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            root = read(in, file.getPath());
        }
    }

    public void save() throws IOException {
        write(root, file);
    }

    /** The sections of a YAML stream, in file order; IOException when it holds none. */
    @SuppressWarnings("unchecked")
    public static Map<Object, Object> read(InputStream in, String name) throws IOException {
        if (in == null) {
            throw new IOException(name + " cannot be found");
        }
        try {
            Object data = new org.yaml.snakeyaml.Yaml().load(new InputStreamReader(in, StandardCharsets.UTF_8));
            if (data != null && !(data instanceof Map)) {
                throw new IOException(name + " holds no YAML sections");
            }
            return data == null ? new LinkedHashMap<>() : (Map<Object, Object>) data;
        } catch (YAMLException e) {
            throw new IOException(name + " is not valid YAML: " + e.getMessage(), e);
        }
    }

    public static void write(Map<Object, Object> sections, File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            new org.yaml.snakeyaml.Yaml(options).dump(sections, writer);
        }
    }

    /** The section at this key path, such as get("openai", "api-key"). */
    public YamlSection get(String... keys) {
        YamlSection section = new YamlSection(root, null, new ArrayList<>());
        for (String key : keys) {
            section = section.getChild(key);
        }
        return section;
    }

    /** Every section, parents before their children, in file order. */
    public List<YamlSection> getAll() {
        List<YamlSection> all = new ArrayList<>();
        addAll(get().getChildSections(), all);
        return all;
    }

    private static void addAll(List<YamlSection> sections, List<YamlSection> all) {
        for (YamlSection section : sections) {
            all.add(section);
            addAll(section.getChildSections(), all);
        }
    }
}
