// Stand-in for the Bukkit API (no server here); see README.md.
package org.bukkit.configuration.file;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Values by top-level key.
 */
public abstract class FileConfiguration {
    protected final Map<String, Object> values = new LinkedHashMap<>();

    public double getDouble(String path, double def) {
        return values.get(path) instanceof Number n ? n.doubleValue() : def;
    }

    /**
     * Empty when the key is missing or holds no list.
     */
    public List<String> getStringList(String path) {
        List<String> result = new ArrayList<>();
        if (values.get(path) instanceof List<?> list)
            for (Object o : list)
                if (o != null)
                    result.add(String.valueOf(o));
        return result;
    }
}
