// Stands in for Google Play services' Drive API; it is not the real library.
package com.google.android.gms.drive.query;

public class SortableField {
    public static final String MODIFIED_BY_ME_DATE = "modifiedByMeDate";
}
