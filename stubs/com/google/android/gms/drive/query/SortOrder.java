// Stands in for Google Play services' Drive API; it is not the real library.
package com.google.android.gms.drive.query;

public class SortOrder {
    final boolean descending;

    private SortOrder(boolean descending) {
        this.descending = descending;
    }

    public static class Builder {
        private boolean descending;

        // The modification time is the only sort key here.
        public Builder addSortDescending(String field) {
            descending = true;
            return this;
        }

        public SortOrder build() {
            return new SortOrder(descending);
        }
    }
}
