// Stands in for Google Play services' Drive API; it is not the real library.
package com.google.android.gms.drive;

public class Drive {
    public static final String API = "drive";
    public static final String SCOPE_FILE = "drive.file";
    public static final String SCOPE_APPFOLDER = "drive.appdata";
    public static final DriveApi DriveApi = new DriveApi();
}
