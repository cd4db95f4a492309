/*
 * Contract for a share plugin, which gets the share details as a string table.
 */
package com.peltetra.framework;

import java.util.Hashtable;

public interface InterfaceShare {
    void share(Hashtable<String, String> info);
}
