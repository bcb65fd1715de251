// Stand-in for Forge's ModConfig: one registered config spec, its type and its file under config/.
package net.minecraftforge.fml.config;

import java.nio.file.Path;
import java.util.Locale;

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
        Path path = configDir.resolve(fileName);
        path.getParent().toFile().mkdirs();
        if (data != null) data.close();
        data = CommentedFileConfig.builder(path).sync().preserveInsertionOrder().build();
        data.load();
        if (!spec.isCorrect(data)) {
            spec.correct(data);
            data.save();
        }
        spec.acceptConfig(data);
    }

    public void save() {
        if (data != null) data.save();
    }
}
