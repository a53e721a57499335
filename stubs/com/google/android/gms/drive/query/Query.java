// Stands in for Google Play services' Drive API; it is not the real library.
package com.google.android.gms.drive.query;

public class Query {
    public final String title;
    public final boolean newestFirst;

    private Query(String title, boolean newestFirst) {
        this.title = title;
        this.newestFirst = newestFirst;
    }

    public static class Builder {
        private String title;
        private SortOrder sortOrder;

        public Builder addFilter(String title) {
            // Replaces the title; the library's builder keeps and joins every filter added.
            this.title = title;
            return this;
        }

        public Builder setSortOrder(SortOrder sortOrder) {
            this.sortOrder = sortOrder;
            return this;
        }

        public Query build() {
            return new Query(title, sortOrder != null && sortOrder.descending);
        }
    }
}
