/*
 * Hashes a file; ThreadedHasher treats the result "error" as failure.
 */
package com.aldavex.il2cpphash;

import java.io.File;

public interface IHashFunc {
    String calcHash(File file);
}
