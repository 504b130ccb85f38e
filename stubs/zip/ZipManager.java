// Replacement for the unzip library's ZipManager (not served by any registry): it hands the work
// on to zip4j and reports to the callback on the caller's thread.
package zip;

import net.lingala.zip4j.ZipFile;

public class ZipManager {

    public static void unzip(String zipPath, String destDir, String password, IZipCallback callback) {
        callback.onStart();
        boolean success;
        try (ZipFile zipFile = new ZipFile(zipPath, password == null ? null : password.toCharArray())) {
            zipFile.extractAll(destDir);
            callback.onProgress(100);
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        callback.onFinish(success);
    }
}
