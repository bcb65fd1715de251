// Stand-in for NeoForge's ModConfig: one registered config spec, its type and its file under config/.
package net.neoforged.fml.config;

import java.nio.file.Path;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import net.neoforged.fml.ModContainer;

public class ModConfig {
    public enum Type { COMMON, CLIENT, SERVER, STARTUP }

    private final Type type;
    private final IConfigSpec spec;
    private final ModContainer container;
    private final String fileName;
    private CommentedFileConfig data;

    public ModConfig(Type type, IConfigSpec spec, ModContainer container, String fileName) {
        this.type = type;
        this.spec = spec;
        this.container = container;
        this.fileName = fileName;
    }

    public Type getType() { return type; }

    public IConfigSpec getSpec() { return spec; }

    public String getModId() { return container.getModId(); }

    public String getFileName() { return fileName; }

    /** Opens the file under the given folder, corrects it against the spec, saves and hands it to the spec. */
    public void load(Path configDir) {
        data = net.minecraftforge.fml.config.ModConfig.open(configDir.resolve(fileName), data, spec::isCorrect, spec::correct);
        spec.acceptConfig(data);
    }
}
