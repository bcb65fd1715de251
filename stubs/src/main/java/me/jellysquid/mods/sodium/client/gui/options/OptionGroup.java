// Stand-in for Embeddium's OptionGroup: a titled block of options on a page.
package me.jellysquid.mods.sodium.client.gui.options;

import java.util.ArrayList;
import java.util.List;

public class OptionGroup {
    private final List<Option<?>> options;

    private OptionGroup(List<Option<?>> options) { this.options = options; }

    public static Builder createBuilder() { return new Builder(); }

    public List<Option<?>> getOptions() { return options; }

    public static class Builder {
        private final List<Option<?>> options = new ArrayList<>();

        public Builder add(Option<?> option) {
            options.add(option);
            return this;
        }

        /**
         * An empty builder builds an empty group in this stub; Embeddium's build throws when no
         * option was added.
         */
        public OptionGroup build() { return new OptionGroup(List.copyOf(options)); }
    }
}
