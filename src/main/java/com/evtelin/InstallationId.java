package com.evtelin;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public class InstallationId {
    private static String cachedId = null;

    /**
     * Synchronized so concurrent first calls create the file once; later calls return the cached
     * id without disk access.
     */
    public synchronized static String getInstallationId(Context context) {
        if (cachedId == null) {
            File installation = new File(context.getFilesDir(),
                    "AF_INSTALLATION");
            try {
                if (!installation.exists()) {
                    writeNewInstallationId(installation);
                }
                cachedId = readFileContents(installation);
            } catch (Exception e) {
                // Any I/O failure reaches the caller as an unchecked RuntimeException.
                throw new RuntimeException(e);
            }
        }
        return cachedId;
    }

    private static String readFileContents(File installation)
            throws IOException {
        RandomAccessFile file = new RandomAccessFile(installation, "r");
        byte[] bytes = new byte[(int) file.length()];
        file.readFully(bytes);
        file.close();
        // Decoded with the platform default charset; a newly written file holds a 36-character
        // random UUID.
        return new String(bytes);
    }

    private static void writeNewInstallationId(File installation)
            throws IOException {
        FileOutputStream out = new FileOutputStream(installation);
        String id = UUID.randomUUID().toString();
        out.write(id.getBytes());
        out.close();
    }
}
