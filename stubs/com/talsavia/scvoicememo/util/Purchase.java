// Stand-in for the in-app billing helper's Purchase; not the real billing library (the stand-in never makes one).
package com.talsavia.scvoicememo.util;

public class Purchase {
    private final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
