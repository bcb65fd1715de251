// Stand-in for NeoForge's IConfigSpec: a spec that the host can load from and save to a TOML file.
package net.neoforged.fml.config;

import com.electronwill.nightconfig.core.CommentedConfig;

public interface IConfigSpec {
    void acceptConfig(CommentedConfig data);

    boolean isCorrect(CommentedConfig config);

    int correct(CommentedConfig config);
}
