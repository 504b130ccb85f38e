package io.dcloud.uniplugin.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

public class ZipUtils {

    public static void unzipWithPassword(String zipFilePath, String destDirectory, String password) throws IOException {
        // Pass each argument separately so spaces in paths or password cannot inject extra options
        String[] command = {"unrar", "x", "-p" + password, zipFilePath, destDirectory};
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Gives the command no input and reads its output, so it never waits on either, then
        // waits for it to end.
        process.getOutputStream().close();
        byte[] buffer = new byte[8192];
        try (InputStream output = process.getInputStream()) {
            while (output.read(buffer) != -1) {
            }
        }
        try {
            if (process.waitFor() != 0) {
                throw new IOException("unrar exited with " + process.exitValue());
            }
        } catch (InterruptedException e) {
            process.destroy();
            throw new InterruptedIOException("unrar interrupted");
        }
    }

    public static void main(String[] args) {
        try {
            unzipWithPassword("path_to_your_zip_file.zip", "path_to_your_destination_directory", "your_password");
            System.out.println("Unzip with password successful");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
