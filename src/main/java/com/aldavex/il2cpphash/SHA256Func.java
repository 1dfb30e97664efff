package com.aldavex.il2cpphash;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHA256Func implements IHashFunc{
    private void logErr(Exception e) {
        System.out.println(e);
    }

    /**
     * Returns the file's SHA-256 digest as lowercase hex, two characters per byte, or the literal "error"
     * on any failure. Nothing is thrown to the caller.
     */
    @Override
    public String calcHash(File file) {
        FileInputStream fis = null;
        DigestInputStream dis = null;

        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");

            fis = new FileInputStream(file);
            dis = new DigestInputStream(fis, md);
            // Read the whole file through the digest stream so the digest covers all of it
            byte[] buffer = new byte[4096];
            while(dis.read(buffer) != -1);

            md = dis.getMessageDigest();

            fis.close();
            dis.close();

            StringBuilder result = new StringBuilder();
            // digest() completes and resets md, so it is read exactly once.
            for(byte b : md.digest()) {
                result.append(String.format("%02x", b)); // convert to lowercase hex


            }
            return result.toString();
        } catch (NoSuchAlgorithmException ex) {
            logErr(ex);
        } catch (FileNotFoundException ex) {
            logErr(ex);
        } catch (IOException ex) {
            logErr(ex);
        } finally {
            try { fis.close(); } catch (Exception ex) { logErr(ex); }
            try { dis.close(); } catch (Exception ex) { logErr(ex); }
        }
        // Reached only after a caught exception.
        return "error";
    }
}
