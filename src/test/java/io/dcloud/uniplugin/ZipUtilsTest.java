/*
 * Checks ZipUtils.unzipWithPassword on an encrypted zip. The right password must extract the file
 * with its exact bytes into dest, and a wrong password must throw IOException.
 */
package io.dcloud.uniplugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import io.dcloud.uniplugin.utils.ZipUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Runs the unrar command; the tests have stubs/unrar on PATH.
 */
public class ZipUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void unzipWithPasswordExtractsTheArchiveIntoDestOrFails() throws Exception {
        File track = tmp.newFile("demo.txt");
        Files.write(track.toPath(), "track".getBytes(StandardCharsets.UTF_8));
        // The password contains a space, so the extraction succeeds only if the password reaches
        // the archive whole.
        File archive = PluginTestSupport.encryptedZip(new File(tmp.getRoot(), "tracks.zip"), "pw word", track);
        File dest = tmp.newFolder("dest");

        ZipUtils.unzipWithPassword(archive.getPath(), dest.getPath(), "pw word");

        File extracted = new File(dest, "demo.txt");
        assertTrue(extracted.exists());
        assertArrayEquals("track".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(extracted.toPath()));

        // A fresh folder is used so that the file from the first extraction cannot be taken for
        // output of the wrong-password call.
        assertThrows(IOException.class, () -> ZipUtils.unzipWithPassword(archive.getPath(), tmp.newFolder("other").getPath(), "wrong"));
    }
}
