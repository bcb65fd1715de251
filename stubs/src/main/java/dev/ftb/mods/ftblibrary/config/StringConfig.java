// Stand-in for FTB Library's StringConfig: one editable text value and what applies it.
package dev.ftb.mods.ftblibrary.config;

import java.util.function.Consumer;
import java.util.regex.Pattern;

public class StringConfig {
    public final String id;
    public final String defaultValue;
    public final Pattern pattern;
    private final Consumer<String> setter;
    private String value;

    StringConfig(String id, String value, Consumer<String> setter, String defaultValue, Pattern pattern) {
        this.id = id;
        this.value = value;
        this.setter = setter;
        this.defaultValue = defaultValue;
        this.pattern = pattern;
    }

    public String getValue() { return value; }

    /** What the editor types in. */
    public void setCurrentValue(String value) { this.value = value; }

    /** What saving the edited group does: hands the value to its setter. */
    public void applyValue() { setter.accept(value); }
}
