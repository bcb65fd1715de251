// Stand-in for Forge's ModelData: only the members this project calls.
package net.minecraftforge.client.model.data;

public class ModelData {
    public static ModelData EMPTY;
}
