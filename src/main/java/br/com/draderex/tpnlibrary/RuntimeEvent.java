package br.com.draderex.tpnlibrary;

import java.util.HashMap;
import java.util.Map;

/**
 * An event for the game's Lua side: its name and the values put into it.
 */
public class RuntimeEvent {
    private final HashMap<String, Object> values = new HashMap<>();

    public RuntimeEvent(String name) {
        values.put("name", name);
    }

    public void put(String key, Object value) {
        values.put(key, value);
    }

    /**
     * @return what the runtime event dispatcher hands to Lua: "name" and every value put
     */
    public Map<String, Object> asMap() {
        return values;
    }
}
