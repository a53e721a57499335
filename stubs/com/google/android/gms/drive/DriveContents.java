// Stands in for Google Play services' Drive API; it is not the real library.
package com.google.android.gms.drive;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

// New contents gather their bytes in memory until createFile stores them; opened ones read the file.
public class DriveContents {
    private final InputStream in;
    final ByteArrayOutputStream out = new ByteArrayOutputStream();

    DriveContents(InputStream in) {
        this.in = in;
    }

    public InputStream getInputStream() {
        return in;
    }

    public OutputStream getOutputStream() {
        return out;
    }
}
