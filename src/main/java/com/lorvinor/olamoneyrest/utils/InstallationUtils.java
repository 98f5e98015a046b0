package com.lorvinor.olamoneyrest.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * An id of this installation of the app: a random UUID written once to the app's private files,
 * so it lasts until the app is uninstalled or its data cleared.
 */
public final class InstallationUtils {

    private static final String INSTALLATION = "INSTALLATION";
    private static String installationId;

    private InstallationUtils() {
    }

    public static synchronized String getInstallationId(Context context) throws IOException {
        if (installationId == null) {
            File file = new File(context.getFilesDir(), INSTALLATION);
            if (!file.exists()) {
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
                byte[] bytes = new byte[(int) in.length()];
                in.readFully(bytes);
                installationId = new String(bytes, StandardCharsets.UTF_8);
            }
        }
        return installationId;
    }
}
