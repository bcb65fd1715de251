// Stand-in for Minecraft's GsonHelper: the JSON parsing this project calls.
package net.minecraft.util;

import java.io.Reader;

import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.JsonParser;

public class GsonHelper {
    /** getAsJsonObject */
    public static JsonObject m_13930_(JsonObject json, String member) {
        // A non-object member gets this message too, unlike Minecraft.
        if (!json.has(member) || !json.get(member).isJsonObject()) throw new JsonSyntaxException("Missing " + member + ", expected to find a JsonObject");
        return json.getAsJsonObject(member);
    }

    public static JsonObject parse(Reader reader) { return JsonParser.parseReader(reader).getAsJsonObject(); }
}
