// Stand-in for the in-app billing helper's Inventory; not the real billing library: it holds no purchase.
package com.talsavia.scvoicememo.util;

public class Inventory {
    public boolean hasPurchase(String sku) {
        return false;
    }
}
