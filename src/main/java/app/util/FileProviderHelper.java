package app.util;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.math.BigDecimal;

/** Files shared with other apps through the FileProvider, and the names, types and sizes of files. */
public class FileProviderHelper {
    /**
     * FileProvider.getUriForFile fails when no provider is declared with this authority.
     */
    public static final String AUTHORITY = "com.fenmenia.rohy.fileprovider";

    public static Uri getUriForFile(Context context, File file) {
        return FileProvider.getUriForFile(context, AUTHORITY, file);
    }

    /** The suffix of the URL's last path segment, without query or fragment; "" when it has none. */
    public static String getExtension(String url) {
        String path = url.split("[?#]")[0];
        // Only the last path segment is searched, so a dot in a folder or host name never gives
        // the suffix.
        return getFileType(path.substring(path.lastIndexOf('/') + 1));
    }

    /** The type the document reader takes: the file name's suffix. */
    public static String getFileType(String fileName) {
        int dot = fileName.lastIndexOf('.');
        // The suffix comes after the last dot: "a.tar.gz" gives "gz", "a." gives "", and "README"
        // gives "".
        return dot < 0 ? "" : fileName.substring(dot + 1);
    }

    /** Deletes the files inside the folder; the folder itself stays. */
    public static void clearDir(File dir) {
        File[] files = dir.listFiles();
        // listFiles returns null when dir is not a folder or cannot be read; there is nothing to
        // delete then.
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Sub-folders and their contents stay, and a failed delete is not reported.
            if (file.isFile()) {
                file.delete();
            }
        }
    }

    /** The file's size in the unit asked (1 B, 2 KB, 3 MB, 4 GB), rounded to two decimals. */
    public static double formatFileSize(String path, int unit) {
        double size = new File(path).length();
        // Unit 1 divides zero times and unit 2 once; 0 or less acts like 1. Example: 3,145,728
        // bytes in unit 3 gives 3.0.
        for (int i = 1; i < unit; i++) {
            size /= 1024;
        }
        // Half-up to two places: 1536 bytes in unit 2 is 1.5, and 1000 bytes, 0.9765625 KB, gives
        // 0.98.
        return new BigDecimal(size).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public static String getMimeType(File file) {
        String name = file.getName();
        // With no dot, lastIndexOf gives -1, so the whole lower-cased name is taken as the suffix.
        String extension = name.substring(name.lastIndexOf(".") + 1, name.length()).toLowerCase();

        String MIMEType;

        switch (extension) {
            // Audio, video and image suffixes get a wildcard subtype, so the intent matches any
            // app of that kind.
            case "mp3":
            case "mid":
            case "ogg":
            case "m4a":
            case "xmf":
            case "wav":
            { MIMEType = "audio/*";break; }

            case "3gp":
            case "mp4":
            { MIMEType = "video/*";break; }

            case "jpg":
            case "jpeg":
            case "gif":
            case "png":
            case "bmp":
            case "tif":
            case "tiff":
            { MIMEType = "image/*";break; }

            case "txt":
            { MIMEType = "text/plain";break; }

            case "doc":
            case "docx":
                { MIMEType = "application/msword";break; }

            case "xls":
            case "xlsx":
            { MIMEType = "application/vnd.ms-excel";break; }

            case "ppt":
            case "pptx":
            { MIMEType = "application/vnd.ms-powerpoint";break; }

            case "pdf":
            { MIMEType = "application/pdf";break; }

            case "apk":
            { MIMEType = "application/vnd.android.package-archive";break; }

            case "gz":
            { MIMEType = "application/x-gzip";break; }

            case "rar":
            { MIMEType = "application/x-rar-compressed";break; }

            case "zip":
            { MIMEType = "application/zip";break; }

            default:
            {MIMEType = "*/*";break; }
        }

        return MIMEType;
    }
}
