package br.com.draderex.tpnlibrary;

//An action that a plug-in sends to run on the game's Lua runtime
public interface TPNRuntimeTask {
    void executeUsing(TPNRuntime runtime);
}
