/*
 * Gives a lasting id for this installation: a random UUID written to a file in the app's files
 * folder on first use. Later calls read it back. The value is cached in a static field, so the
 * file is read at most once per process.
 */
package com.dallavan.checkcommon.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * The id of this installation: a random id written to the app's files on first use and read back
 * afterwards, so it lasts until the app is removed or its data cleared.
 */
public class InstallationId {

    private static final String FILE_NAME = "INSTALLATION";

    /**
     * Null until the first successful call, after which every call returns this same value.
     */
    private static String id;

    /**
     * Synchronized so two threads cannot both create the file or read a half-written one.
     */
    public static synchronized String getInstallationId(Context context) {
        if (id == null) {
            File file = new File(context.getFilesDir(), FILE_NAME);
            try {
                if (!file.exists()) {
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        out.write(UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8));
                    }
                }
                // Sized from the file's length; a UUID string is 36 bytes.
                byte[] bytes = new byte[(int) file.length()];
                try (FileInputStream in = new FileInputStream(file)) {
                    // A single read is trusted to fill the array.
                    in.read(bytes);
                }
                id = new String(bytes, StandardCharsets.UTF_8);
            } catch (IOException e) {
                // File errors become an unchecked exception, and id stays null, so the next call
                // tries again.
                throw new RuntimeException(e);
            }
        }
        return id;
    }
}
