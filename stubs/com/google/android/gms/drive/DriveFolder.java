// Stands in for Google Play services' Drive API; it is not the real library.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.query.Query;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

// A folder is a directory; its children's titles are their names.
public class DriveFolder extends DriveResource {
    DriveFolder(File file) {
        super(file);
    }

    public PendingResult<DriveApi.MetadataBufferResult> listChildren(GoogleApiClient client) {
        return queryChildren(client, null);
    }

    // Children whose title equals the query's, newest first if the query sorts that way.
    public PendingResult<DriveApi.MetadataBufferResult> queryChildren(GoogleApiClient client, Query query) {
        File[] children = file.listFiles();
        List<File> found = new ArrayList<>();
        if (children != null) {
            for (File child : children) {
                if (query == null || child.getName().equals(query.title)) {
                    found.add(child);
                }
            }
        }
        if (query != null && query.newestFirst) {
            Collections.sort(found, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    return Long.compare(b.lastModified(), a.lastModified());
                }
            });
        }
        return new PendingResult<>(new DriveApi.MetadataBufferResult(new Status(children != null), new MetadataBuffer(found)));
    }

    // Fails if the title is already taken in this folder.
    public PendingResult<DriveFolderResult> createFolder(GoogleApiClient client, MetadataChangeSet changeSet) {
        File folder = new File(file, changeSet.title);
        // Drive lets several folders share a title; here mkdir returns false on a taken name, yet
        // the result still wraps that path.
        return new PendingResult<>(new DriveFolderResult(new Status(folder.mkdir()), new DriveFolder(folder)));
    }

    // Stores the contents' bytes; fails, and replaces nothing, if the title is already taken.
    public PendingResult<DriveFileResult> createFile(GoogleApiClient client, MetadataChangeSet changeSet, DriveContents contents) {
        File target = new File(file, changeSet.title);
        boolean success = false;
        try {
            // Unlike Drive, which allows files with equal titles, a taken name makes createNewFile
            // return false and the bytes are dropped.
            if (target.createNewFile()) {
                FileOutputStream out = new FileOutputStream(target);
                contents.out.writeTo(out);
                out.close();
                success = true;
            }
        } catch (IOException e) {
            success = false;
        }
        return new PendingResult<>(new DriveFileResult(new Status(success)));
    }

    public static class DriveFolderResult {
        private final Status status;
        private final DriveFolder driveFolder;

        DriveFolderResult(Status status, DriveFolder driveFolder) {
            this.status = status;
            this.driveFolder = driveFolder;
        }

        public Status getStatus() {
            return status;
        }

        public DriveFolder getDriveFolder() {
            return driveFolder;
        }
    }

    public static class DriveFileResult {
        private final Status status;

        DriveFileResult(Status status) {
            this.status = status;
        }

        public Status getStatus() {
            return status;
        }
    }
}
