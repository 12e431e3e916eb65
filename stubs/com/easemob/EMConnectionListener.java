// Stand-in for the Easemob chat SDK (no registry serves it): connection listener type.
package com.easemob;

public interface EMConnectionListener {
    void onConnected();

    void onDisconnected(int errorCode);
}
