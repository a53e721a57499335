// Stands in for Google Play services' Drive API; it is not the real library.
package com.google.android.gms.drive.query;

public class SearchableField {
    public static final String TITLE = "title";
}
