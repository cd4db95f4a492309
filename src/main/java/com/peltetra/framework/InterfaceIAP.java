/*
 * Contract for a payment plugin that starts a purchase from a product table.
 */
package com.peltetra.framework;

import java.util.Hashtable;

public interface InterfaceIAP {
    void payForProduct(Hashtable<String, String> productInfo);
}
