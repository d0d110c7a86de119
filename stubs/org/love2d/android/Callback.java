// Stand-in for the LÖVE engine's handle on a Lua function, which the game's Lua hands to Java.
package org.love2d.android;

import java.util.Map;

public interface Callback {
    void invokeWith(Map<String, Object> arguments);
}
