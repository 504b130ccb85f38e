// Replacement for the unzip library's callback (not served by any registry); see ZipManager.
package zip;

public interface IZipCallback {
    void onStart();

    void onProgress(int percentDone);

    void onFinish(boolean success);
}
