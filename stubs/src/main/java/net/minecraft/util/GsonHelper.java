// Stand-in for Minecraft's GsonHelper: the JSON parsing this project calls.
package net.minecraft.util;

import java.io.Reader;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class GsonHelper {
    public static JsonObject parse(Reader reader) { return JsonParser.parseReader(reader).getAsJsonObject(); }
}
