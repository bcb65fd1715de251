// Stand-in for FTB Library's ConfigGroup: named subgroups and string values for an editor screen.
package dev.ftb.mods.ftblibrary.config;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.regex.Pattern;

public class ConfigGroup {
    public final String id;
    private String nameKey;
    private final Map<String, ConfigGroup> subgroups = new LinkedHashMap<>();
    private final List<StringConfig> values = new ArrayList<>();

    public ConfigGroup(String id) { this.id = id; }

    public ConfigGroup getOrCreateSubgroup(String id) { return subgroups.computeIfAbsent(id, ConfigGroup::new); }

    public ConfigGroup setNameKey(String key) {
        nameKey = key;
        return this;
    }

    public StringConfig addString(String id, String value, Consumer<String> setter, String defaultValue) {
        return addString(id, value, setter, defaultValue, null);
    }

    public StringConfig addString(String id, String value, Consumer<String> setter, String defaultValue, Pattern pattern) {
        StringConfig config = new StringConfig(id, value, setter, defaultValue, pattern);
        values.add(config);
        return config;
    }

    public List<StringConfig> getValues() { return values; }
}
