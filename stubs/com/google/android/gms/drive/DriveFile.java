// Stands in for Google Play services' Drive API; it is not the real library.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class DriveFile extends DriveResource {
    public static final int MODE_READ_ONLY = 268435456;

    DriveFile(File file) {
        super(file);
    }

    // Only reading is done here, so the mode and the progress listener are not used.
    public PendingResult<DriveApi.DriveContentsResult> open(GoogleApiClient client, int mode, Object listener) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            in = null;
        }
        return new PendingResult<>(new DriveApi.DriveContentsResult(new Status(in != null), new DriveContents(in)));
    }
}
