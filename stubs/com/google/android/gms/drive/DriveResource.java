// Stands in for Google Play services' Drive API; it is not the real library.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.File;

public class DriveResource {
    final File file;

    DriveResource(File file) {
        this.file = file;
    }

    // Removes the file, or the folder with all it holds.
    public PendingResult<Status> delete(GoogleApiClient client) {
        return new PendingResult<>(new Status(deleteTree(file)));
    }

    private static boolean deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        return file.delete();
    }
}
