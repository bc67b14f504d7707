// Replacement of the outside YAML library the plugin was written against (own code, not that
// library): a value of a YAML section, converted on request.
package me.aida.gpttalk.lib.dyml;

import java.util.ArrayList;
import java.util.List;

public class YamlValue {
    private final Object value;

    YamlValue(Object value) {
        this.value = value;
    }

    Object value() {
        return value;
    }

    public String asString() {
        Object v = value();
        return v == null ? null : String.valueOf(v);
    }

    public int asInt() {
        return value() instanceof Number n ? n.intValue() : Integer.parseInt(asString().trim());
    }

    public double asDouble() {
        return value() instanceof Number n ? n.doubleValue() : Double.parseDouble(asString().trim());
    }

    public boolean asBoolean() {
        return value() instanceof Boolean b ? b : Boolean.parseBoolean(asString());
    }

    /** A list's items as text; a single value gives a list of one, no value an empty list. */
    public List<String> asStringList() {
        List<String> list = new ArrayList<>();
        if (value() instanceof List<?> items) {
            items.forEach(item -> list.add(String.valueOf(item)));
        } else if (value() != null) {
            list.add(asString());
        }
        return list;
    }
}
