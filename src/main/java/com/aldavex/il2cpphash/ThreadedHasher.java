package com.aldavex.il2cpphash;

import java.io.File;

/** Hashes one file on its own thread and reports the result, its own timing and the error (null when none). */
public class ThreadedHasher extends Thread {
    private final String path;
    private final IHashFunc hashFunc;
    private final HashResultTaskListener listener;

    public ThreadedHasher(String path, IHashFunc hashFunc, HashResultTaskListener listener) {
        this.path = path;
        this.hashFunc = hashFunc;
        this.listener = listener;
    }

    @Override
    public void run() {
        long start = System.currentTimeMillis();
        String result = hashFunc.calcHash(new File(path));
        long elapsed = System.currentTimeMillis() - start;
        String err = "error".equals(result) ? "Could not hash file: " + path : null;
        listener.onTaskComplete(result, "Hash: " + elapsed + "ms", err);
    }
}
