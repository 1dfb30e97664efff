/*
 * Hashes the file named by an argument with SHA-256 and hands the result to a caller's listener,
 * adding timing to the description. getHash wraps the caller's listener in one that measures from
 * the call until completion, then passes both to a ThreadedHasher; main hashes the first
 * command-line argument and prints the result, description and error.
 */
package com.aldavex.il2cpphash;

import java.text.SimpleDateFormat;
import java.util.Date;

public class HasherApi {
    public static void getHash(String arg, HashResultTaskListener listener) {
        SHA256Func hashFunc = new SHA256Func();
        long startTime = System.currentTimeMillis();

        HashResultTaskListener resultTaskListener = new HashResultTaskListener() {
            @Override
            public void onTaskComplete(String result, String desc, String err) {
                long endTime = System.currentTimeMillis();
                // The elapsed time covers the whole span from the getHash call, including setting
                // up the task, not just the hashing.
                long elapsedTime = endTime - startTime;

                SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss:SSS");
                Date dateStart = new Date(startTime);
                Date dateEnd = new Date(endTime);
                // Times are local clock times, so a description of "d" that took 42 ms becomes "d,
                // Total native: 42ms" followed by a second line with start and end times shaped
                // like HH:mm:ss:SSS.
                String timedDesc = desc + ", Total native: " + elapsedTime + "ms\nStart time: " + formatter.format(dateStart) + ", End time: " + formatter.format(dateEnd);
                listener.onTaskComplete(result, timedDesc, err);
            }
        };

        ThreadedHasher task = new ThreadedHasher(arg, hashFunc, resultTaskListener);
        task.start();
    }


    public static void main (String argv[]) {
        // Throws ArrayIndexOutOfBoundsException when run with no arguments.
        getHash(argv[0], new HashResultTaskListener() {
            @Override
            public void onTaskComplete(String result, String desc, String err) {
                System.out.println(result);
                System.out.println(desc);
                System.out.println(err);
            }
        });
    }
}
