/*
 * Reads application resources through the application context: strings, drawables, bitmaps, raw
 * file bytes and text, and lookups between resource names and ids. The text readers and getResId
 * fall back to a caller default instead of throwing, while getRawContent rethrows failures.
 */
package d.android.base.resource;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import d.android.base.activity.DApplication;
import d.android.base.file.DFile;

import java.io.InputStream;

public class DRes {
    public static String getStr(int resId) {
        return DApplication.getAppContext().getString(resId);
    }

    public static Drawable getDrawable(int resId) {
        return DApplication.getAppContext().getResources().getDrawable(resId);
    }

    public static Bitmap getBitmap(int resId) {
        return BitmapFactory.decodeResource(DApplication.getContext().getResources(), resId);
    }

    /**
     * Reads the whole raw resource into memory; any failure becomes a RuntimeException carrying
     * only the original message, not the cause.
     */
    public static byte[] getRawContent(int resId) {
        Resources resources = DApplication.getAppContext().getResources();
        try {
            // Get content
            InputStream in_s = resources.openRawResource(resId);
            return DFile.readBytes(in_s);
        }
        catch (Exception e)
        {
            throw new RuntimeException(e.getMessage());
        }
    }

    public static String getRawTextUTF8(int resId) {
        return DRes.getRawTextUTF8(resId, "");
    }

    /**
     * Any failure, including a missing resource, returns defaultResult; the one-argument form
     * passes an empty string.
     */
    public static String getRawTextUTF8(int resId, String defaultResult) {
        String result = defaultResult;
        try {
            result = new String(DRes.getRawContent(resId), "UTF-8");
        }
        catch (Exception e)
        {

        }
        return result;
    }

    public static String getRawTextWin1252(int resId) {
        return DRes.getRawTextWin1252(resId, "");
    }

    /**
     * Works the same way as the UTF-8 reader, but decodes with the windows-1252 charset.
     */
    public static String getRawTextWin1252(int resId, String defaultResult) {
        String result = defaultResult;
        try {
            result = new String(DRes.getRawContent(resId), "windows-1252");
        }
        catch (Exception e)
        {
        }
        return result;
    }

    public static int getResId(String resDir, String nameWithoutExtension) {
        return DRes.getResId(resDir, nameWithoutExtension, 0);
    }

    /**
     * getIdentifier returns 0 when no resource of that name and type exists in the app package,
     * and that 0 is replaced by defaultResId; for example, getResId("drawable", "icon") gives that
     * drawable's id or the default.
     */
    public static int getResId(String resDir, String nameWithoutExtension, int defaultResId) {
        int result = defaultResId;
        try {
            int res = DApplication.getAppContext().getResources().getIdentifier(nameWithoutExtension, resDir, DApplication.getAppContext().getPackageName());
            if (res != 0) result = res;
        }
        catch (Exception e)
        {

        }
        return result;
    }

    public static String getResName(int resId) {
        return DApplication.getAppContext().getResources().getResourceEntryName(resId);
    }
}
