// Stand-in for the Easemob chat SDK (no registry serves it): event listener type.
package com.easemob;

public interface EMEventListener {
    void onEvent(EMNotifierEvent event);
}
