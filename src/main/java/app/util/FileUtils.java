/*
 * Generates random strings and derives a download file name for a URL. getFileNameFromUrl opens a
 * connection, scans every response header value for "filename", and renames a found name to six
 * random digits plus its extension. If nothing is found or the request fails, it falls back to the
 * last path segment of the URL.
 */
package app.util;

import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FileUtils {
    /**生成随机文件名称
     * @param numberFlag 是否为数字
     * @param length 长度
     * */
    public static String randomString(boolean numberFlag, int length) {
        // length must be at least 2, because the loop only ends once two digits have been drawn.
        // With numberFlag false the alphabet skips "l" and "o".
        String retStr = "";
        String strTable = numberFlag ? "1234567890" : "1234567890abcdefghijkmnpqrstuvwxyz";
        int len = strTable.length();
        boolean bDone = true;
        do {
            retStr = "";
            int count = 0;
            for (int i = 0; i < length; i++) {
                double dblR = Math.random() * len;
                int intR = (int) Math.floor(dblR);
                char c = strTable.charAt(intR);
                if (('0' <= c) && (c <= '9')) {
                    count++;
                }
                retStr += strTable.charAt(intR);
            }
            // The loop repeats while bDone stays true; two or more digits clear it.
            if (count >= 2) {
                bDone = false;
            }
        } while (bDone);
        return retStr;
    }

    public static String getFileNameFromUrl(String urlStr) {
        String filename = "";
        try {
            URL url = new URL(urlStr);
            // Reading the header fields makes a real network request to the URL.
            URLConnection conn = url.openConnection();
            if (conn == null)
                return null;
            Map<String, List<String>> hf = conn.getHeaderFields();
            if (hf == null)
                return null;
            Set<String> key = hf.keySet();
            if (key == null)
                return null;
            boolean isResolve = false;

            Log.i("test", "getContentType:" + conn.getContentType()
                    + ",Url:" + conn.getURL().toString());
            for (Iterator<String> iterator = key.iterator(); iterator
                    .hasNext(); ) {
                String skey = iterator.next();
                List<String> values = hf.get(skey);
                for (String sval : values) {
                    Log.i("test", "value:" + sval);
                    String result = new String(sval.getBytes());
                    if (result.indexOf("filename") >= 0) {
                        Log.e("zmm", "result--->" + result);
                        // For example, the value `attachment; filename="report.pdf"` becomes
                        // `="report.pdf"`, then `"report.pdf"`, then `report.pdf` once the quotes
                        // are stripped. The extension is `pdf`, giving a name such as
                        // "482913.pdf". A name with no dot keeps the whole name as its extension.
                        result = result.substring(
                                result.indexOf("filename") + 8);
                        filename = result
                                .substring(result.indexOf("=") + 1);
                        filename = filename.replaceAll("^\"|\"$", "");
                        String fileType = filename.substring(filename.indexOf(".") + 1);
                        filename = randomString(true, 6) + "." + fileType;
                        Log.e("zmm", "fileName--->" + filename);
                        isResolve = true;
                    }
                }
                // All values of the matching header key are scanned, so the last matching value
                // wins; no further keys are read.
                if (isResolve) {
                    break;
                }
            }
            if (conn instanceof HttpURLConnection) {
                ((HttpURLConnection) conn).disconnect();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The fallback takes the text after the last slash: "/files/app.apk" gives "app.apk".
        if (filename == null || "".equals(filename)) {
            filename = urlStr.substring(urlStr.lastIndexOf("/") + 1);
            Log.e("zmm 222", "fileName--->" + filename);
        }
        Log.e("zmm333", "fileName--->" + filename);
        return filename;
    }
}
