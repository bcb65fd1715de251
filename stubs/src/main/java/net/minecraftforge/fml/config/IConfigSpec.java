// Stand-in for Forge's IConfigSpec: a spec that the host can load from and save to a TOML file.
package net.minecraftforge.fml.config;

import com.electronwill.nightconfig.core.CommentedConfig;

public interface IConfigSpec<T extends IConfigSpec<T>> {
    void acceptConfig(CommentedConfig data);

    boolean isCorrect(CommentedConfig config);

    int correct(CommentedConfig config);
}
