/*
 * Callbacks through which sync helpers report errors, logout and completion.
 */
package io.veltetia.Network.Helper;

public interface SyncListener {
    void onSyncComplete (Boolean complete);
    void onDeviceIDError();
    void onSomethingWrong (String err);
}
