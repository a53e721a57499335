// Stands in for Google Play services' Drive API; it is not the real library.
package com.google.android.gms.drive;

import java.io.File;

public class DriveId {
    private final File file;

    DriveId(File file) {
        this.file = file;
    }

    public DriveFolder asDriveFolder() {
        return new DriveFolder(file);
    }

    public DriveFile asDriveFile() {
        return new DriveFile(file);
    }

    public DriveResource asDriveResource() {
        return new DriveResource(file);
    }
}
