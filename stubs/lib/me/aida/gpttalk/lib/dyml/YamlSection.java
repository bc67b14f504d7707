// Replacement of the outside YAML library the plugin was written against (own code, not that
// library): one key of a YAML file, with its value and its child sections.
package me.aida.gpttalk.lib.dyml;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

public class YamlSection extends YamlValue {
    private final Map<Object, Object> parent;
    private final Object key;
    private final List<String> keys;

    YamlSection(Map<Object, Object> parent, Object key, List<String> keys) {
        super(null);
        this.parent = parent;
        this.key = key;
        this.keys = keys;
    }

    @Override
    Object value() {
        return key == null ? parent : parent.get(key);
    }

    public YamlValue getValue() {
        return new YamlValue(value());
    }

    /** The key at this depth of the section's path; 0 is the top-level key. */
    public String getKeyAt(int index) {
        return keys.get(index);
    }

    /** Sets the section's value: one value as it is, several as a list. */
    public void setValues(Object... values) {
        parent.put(key, values.length == 1 ? values[0] : List.of(values));
    }

    /** The sections under this one, in file order. */
    @SuppressWarnings("unchecked")
    public List<YamlSection> getChildSections() {
        List<YamlSection> children = new ArrayList<>();
        if (value() instanceof Map<?, ?> map) {
            for (Object child : map.keySet()) {
                children.add(new YamlSection((Map<Object, Object>) map, child, path(child)));
            }
        }
        return children;
    }

    YamlSection getChild(String name) {
        for (YamlSection child : getChildSections()) {
            if (String.valueOf(child.key).equals(name)) {
                return child;
            }
        }
        throw new NoSuchElementException("No section " + path(name) + " in the YAML file");
    }

    private List<String> path(Object child) {
        List<String> path = new ArrayList<>(keys);
        path.add(String.valueOf(child));
        return path;
    }
}
