// Stands in for Google Play services' Drive API; it is not the real library.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.File;

// Drive is kept on this machine in the folder "drive" of the app's files dir.
public class DriveApi {
    public DriveFolder getRootFolder(GoogleApiClient client) {
        File root = new File(client.getContext().getFilesDir(), "drive");
        root.mkdirs();
        return new DriveFolder(root);
    }

    public PendingResult<DriveContentsResult> newDriveContents(GoogleApiClient client) {
        // Always reports success and ignores the client, whereas the library's call goes through
        // the client and can report a failed status.
        return new PendingResult<>(new DriveContentsResult(new Status(true), new DriveContents(null)));
    }

    public static class MetadataBufferResult {
        private final Status status;
        private final MetadataBuffer metadataBuffer;

        MetadataBufferResult(Status status, MetadataBuffer metadataBuffer) {
            this.status = status;
            this.metadataBuffer = metadataBuffer;
        }

        public Status getStatus() {
            return status;
        }

        public MetadataBuffer getMetadataBuffer() {
            return metadataBuffer;
        }
    }

    public static class DriveContentsResult {
        private final Status status;
        private final DriveContents driveContents;

        DriveContentsResult(Status status, DriveContents driveContents) {
            this.status = status;
            this.driveContents = driveContents;
        }

        public Status getStatus() {
            return status;
        }

        public DriveContents getDriveContents() {
            return driveContents;
        }
    }
}
