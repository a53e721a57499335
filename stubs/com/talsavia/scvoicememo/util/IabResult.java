// Stand-in for the in-app billing helper's IabResult; not the real billing library.
package com.talsavia.scvoicememo.util;

public class IabResult {
    private final boolean success;

    IabResult(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
