// Stand-in for JNLua's Java function that Lua can call: returns how many results it pushed.
package com.naef.jnlua;

public interface JavaFunction {
    int invoke(LuaState luaState);
}
