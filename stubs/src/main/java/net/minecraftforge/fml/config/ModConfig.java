// Stand-in for Forge's ModConfig: one registered config spec, its type and its file under config/.
package net.minecraftforge.fml.config;

import java.nio.file.Path;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.Predicate;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import net.minecraftforge.fml.ModContainer;

public class ModConfig {
    public enum Type {
        COMMON, CLIENT, SERVER;

        public String extension() { return name().toLowerCase(Locale.ROOT); }
    }

    private final Type type;
    private final IConfigSpec<?> spec;
    private final ModContainer container;
    private final String fileName;
    private CommentedFileConfig data;

    public ModConfig(Type type, IConfigSpec<?> spec, ModContainer container, String fileName) {
        this.type = type;
        this.spec = spec;
        this.container = container;
        this.fileName = fileName;
    }

    public ModConfig(Type type, IConfigSpec<?> spec, ModContainer container) {
        this(type, spec, container, String.format(Locale.ROOT, "%s-%s.toml", container.getModId(), type.extension()));
    }

    public Type getType() { return type; }

    public String getFileName() { return fileName; }

    @SuppressWarnings("unchecked")
    public <T extends IConfigSpec<T>> IConfigSpec<T> getSpec() { return (IConfigSpec<T>) spec; }

    public String getModId() { return container.getModId(); }

    public CommentedConfig getConfigData() { return data; }

    public Path getFullPath() { return data == null ? null : data.getNioPath(); }

    /** Opens the file under the given folder, corrects it against the spec, saves and hands it to the spec. */
    public void load(Path configDir) {
        data = open(configDir.resolve(fileName), data, spec::isCorrect, spec::correct);
        spec.acceptConfig(data);
    }

    /** Opens (or reopens) a TOML file and, when the spec finds it incorrect, corrects and saves it. */
    public static CommentedFileConfig open(Path path, CommentedFileConfig previous,
                                           Predicate<CommentedConfig> isCorrect, Consumer<CommentedConfig> correct) {
        path.getParent().toFile().mkdirs();
        if (previous != null) previous.close();
        CommentedFileConfig data = CommentedFileConfig.builder(path).sync().preserveInsertionOrder().build();
        data.load();
        if (!isCorrect.test(data)) {
            correct.accept(data);
            data.save();
        }
        return data;
    }

    public void save() {
        if (data != null) data.save();
    }
}
