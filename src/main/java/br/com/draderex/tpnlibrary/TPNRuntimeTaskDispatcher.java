package br.com.draderex.tpnlibrary;

//Takes the tasks given to TPNEnvironment.dispatchTask
public interface TPNRuntimeTaskDispatcher {
    void send(TPNRuntimeTask task);
}
