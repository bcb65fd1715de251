// Working replacement for NeoForge's ModConfigSpec: hands on to the ForgeConfigSpec replacement,
// which defines the values, corrects the loaded file and reads and writes it through night-config.
package net.neoforged.neoforge.common;

import java.util.function.Function;
import java.util.function.Supplier;

import com.electronwill.nightconfig.core.CommentedConfig;
import org.apache.commons.lang3.tuple.Pair;

import net.minecraftforge.common.ForgeConfigSpec;
import net.neoforged.fml.config.IConfigSpec;

public class ModConfigSpec implements IConfigSpec {
    private final ForgeConfigSpec spec;

    private ModConfigSpec(ForgeConfigSpec spec) { this.spec = spec; }

    @Override
    public void acceptConfig(CommentedConfig data) { spec.acceptConfig(data); }

    @Override
    public boolean isCorrect(CommentedConfig config) { return spec.isCorrect(config); }

    @Override
    public int correct(CommentedConfig config) { return spec.correct(config); }

    public static class Builder {
        private final ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();

        public Builder comment(String comment) {
            builder.comment(comment);
            return this;
        }

        public Builder push(String path) {
            builder.push(path);
            return this;
        }

        public Builder pop() {
            builder.pop();
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) { return new BooleanValue(builder.define(path, defaultValue)); }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return new IntValue(builder.defineInRange(path, defaultValue, min, max));
        }

        public <T> Pair<T, ModConfigSpec> configure(Function<Builder, T> consumer) {
            T o = consumer.apply(this);
            return Pair.of(o, new ModConfigSpec(builder.build()));
        }
    }

    /**
     * Offers only get; NeoForge's ConfigValue also has set, save and getDefault.
     */
    public static class ConfigValue<T> implements Supplier<T> {
        private final ForgeConfigSpec.ConfigValue<T> value;

        ConfigValue(ForgeConfigSpec.ConfigValue<T> value) { this.value = value; }

        @Override
        public T get() { return value.get(); }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(ForgeConfigSpec.BooleanValue value) { super(value); }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(ForgeConfigSpec.IntValue value) { super(value); }
    }
}
