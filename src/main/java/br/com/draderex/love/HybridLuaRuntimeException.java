package br.com.draderex.love;

import com.naef.jnlua.LuaRuntimeException;

/**
 * Reports a Lua error raised inside a runtime task, with the Lua error as its cause.
 */
public class HybridLuaRuntimeException extends RuntimeException {
    public HybridLuaRuntimeException(LuaRuntimeException cause) {
        super(cause.getMessage(), cause);
    }
}
