// Stand-in for JNLua's Lua state, which is native: a value stack and a globals table, where only
// Java functions can be called.
package com.naef.jnlua;

import java.util.ArrayList;
import java.util.HashMap;

public class LuaState {
    private final ArrayList<Object> stack = new ArrayList<>();
    private final HashMap<String, Object> globals = new HashMap<>();

    public void pushJavaFunction(JavaFunction function) {
        stack.add(function);
    }

    // Pops the top value into the global
    public void setGlobal(String name) {
        globals.put(name, stack.remove(stack.size() - 1));
    }

    // Pushes the global's value, null for nil
    public void getGlobal(String name) {
        stack.add(globals.get(name));
    }

    // Pops the function under its arguments and calls it; its results are dropped
    public void call(int argCount, int returnCount) {
        Object function = stack.remove(stack.size() - 1 - argCount);
        if (!(function instanceof JavaFunction)) {
            throw new LuaRuntimeException("attempt to call a " + (function == null ? "nil" : "non-function") + " value");
        }
        int results = ((JavaFunction) function).invoke(this);
        stack.subList(stack.size() - results - argCount, stack.size()).clear();
    }
}
