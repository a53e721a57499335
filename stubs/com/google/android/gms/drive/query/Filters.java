// Stands in for Google Play services' Drive API; it is not the real library.
package com.google.android.gms.drive.query;

public class Filters {
    // The title is the only searchable field here, so a filter is just the title to match.
    public static String eq(String field, String value) {
        return value;
    }
}
