/*
 * UTF-8 text helpers: writing and reading a file in the app's private storage, and reading any
 * stream to its end. SyncService uses the last one for HTTP answers.
 */
package net.zalbeto.android.energia.services.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Text files in the app's private storage, written and read as UTF-8.
 */
public class FileUtils {

    /**
     * Replaces the file's content. Errors are printed and swallowed.
     */
    public static void writeStringToFile(Context context, String text, String fileName) {
        try {
            // MODE_PRIVATE truncates an existing file, so each write replaces the whole content.
            FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            out.write(text.getBytes("UTF-8"));
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike writeStringToFile, this one passes errors on; a missing file throws
     * FileNotFoundException to the caller.
     */
    public static String readStringFromFile(Context context, String fileName) throws IOException {
        FileInputStream in = context.openFileInput(fileName);
        try {
            return readString(in);
        } finally {
            in.close();
        }
    }

    /**
     * Does not close the stream; callers close it. The bytes are decoded only after all of them
     * are read, so a multi-byte character split across two 4096-byte reads still decodes
     * correctly.
     */
    public static String readString(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toString("UTF-8");
    }
}
