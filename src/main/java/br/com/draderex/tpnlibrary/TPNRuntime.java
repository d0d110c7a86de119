package br.com.draderex.tpnlibrary;

import com.naef.jnlua.LuaState;

//The game's Lua runtime, as a task sees it
public interface TPNRuntime {
    LuaState getLuaState();
}
