package com.teldevo.support.fs;

import com.teldevo.support.Support;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The FAQ archive's files while an FAQ sync saves them: the archive in the cache is extracted
 * here, the articles' bodies are read, and the folder is cleared.
 */
public final class FAQDepot {

    private FAQDepot() {
    }

    private static File dir() {
        return new File(Support.getContext().getCacheDir(), "dk__faq");
    }

    /**
     * Extracts the archive of the cache's file of that name. Entries are flat file names: one
     * with a folder in it is refused, and the extraction fails.
     */
    public static boolean extractZip(String name) throws IOException {
        InputStream in = Cache.getInstance().read(name);
        if (in == null) {
            return false;
        }
        File dir = dir();
        dir.mkdirs();
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                String file = entry.getName();
                if (entry.isDirectory() || file.contains("/") || file.contains("\\") || file.equals("..")) {
                    return false;
                }
                try (OutputStream out = new FileOutputStream(new File(dir, file))) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = zip.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        }
        return true;
    }

    /** The extracted file's text; null when the archive has none of that name. */
    public static String read(String file) throws IOException {
        File f = new File(dir(), file);
        if (file.contains("/") || !f.isFile()) {
            return null;
        }
        return new String(java.nio.file.Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    public static void clear() {
        File[] files = dir().listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
