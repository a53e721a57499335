// Stands in for Google Play services' Drive API; it is not the real library.
package com.google.android.gms.drive;

import java.io.File;
import java.util.List;

public class MetadataBuffer {
    private final List<File> files;

    MetadataBuffer(List<File> files) {
        this.files = files;
    }

    public int getCount() {
        return files.size();
    }

    public Metadata get(int index) {
        return new Metadata(files.get(index));
    }

    // Holds nothing that needs freeing.
    public void release() {
    }
}
