/*
 * Tests HasherApi.getHash on a real temporary file and on a missing one. The callback returns the
 * digest or "error", a timing description and an error text. The helper blocks on a latch until
 * that callback fires.
 */
package com.aldavex.il2cpphash;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HasherApiTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The three callback values land in a small array in the order result, description, error. The
     * latch lets the test wait for the callback.
     */
    private String[] hash(File f) throws Exception {
        String[] out = new String[3];
        CountDownLatch done = new CountDownLatch(1);
        HasherApi.getHash(f.getPath(), (result, desc, err) -> {
            out[0] = result; out[1] = desc; out[2] = err;
            done.countDown();
        });
        // The test fails instead of hanging if no callback arrives within 10 seconds.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return out;
    }

    @Test
    public void hashesWholeFileAsSha256() throws Exception {
        // 5000 bytes: more than the 4096-byte read buffer, so the whole stream must be digested.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 500; i++) sb.append("0123456789");
        File f = tmp.newFile("data.bin");
        Files.write(f.toPath(), sb.toString().getBytes(StandardCharsets.US_ASCII));

        String[] r = hash(f);
        // The expected value is the lowercase hex SHA-256 of all 5000 bytes. A digest of only the
        // first buffer would differ.
        assertEquals("6735ad9f2e97ef671a692791f3c4a075723d91c7f9c4ee1df5f2bc7ef87dc76d", r[0]);
        // The description has two lines: the hash and total native times in milliseconds, then
        // start and end times made of digits and colons.
        assertTrue(r[1], r[1].matches("(?s)Hash: \\d+ms, Total native: \\d+ms\nStart time: [\\d:]+, End time: [\\d:]+"));
        assertNull(r[2]);
    }

    @Test
    public void missingFileReportsError() throws Exception {
        // The file is never created. The result is "error", the description still carries the
        // native timing, and the error text names the path.
        String[] r = hash(new File(tmp.getRoot(), "absent"));
        assertEquals("error", r[0]);
        assertTrue(r[1].contains("Total native: "));
        assertNotNull(r[2]);
        assertTrue(r[2].contains("absent"));
    }
}
