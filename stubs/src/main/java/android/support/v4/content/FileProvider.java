// Stand-in for the support library's FileProvider (Maven Central's support-v4 is r7, without it):
// only getUriForFile, which builds the content Uri the provider would hand out for the file.
package android.support.v4.content;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class FileProvider {
    public static Uri getUriForFile(Context context, String authority, File file) {
        // Never throws; the library's rejects files outside its configured paths.
        return new Uri.Builder().scheme("content").authority(authority).path("root" + file.getAbsolutePath()).build();
    }
}
