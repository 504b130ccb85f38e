package io.dcloud.uniplugin.utils;

import java.io.IOException;

public class ZipUtils {

    public static void unzipWithPassword(String zipFilePath, String destDirectory, String password) throws IOException {
        // Pass each argument separately so spaces in paths or password cannot inject extra options
        String[] command = {"unrar", "x", "-p" + password, zipFilePath, destDirectory};
        Runtime.getRuntime().exec(command);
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
