/*
 * Watches the main thread for hangs from a background thread: after each check interval it posts a
 * callback to the main looper and waits up to the timeout for it to run. If it has not run, it
 * logs a JSON report of selected thread stacks through the optional logger. It then keeps waiting
 * in timeout-sized steps until the ANR timeout is reached, and kills the process if the callback
 * still has not run. Init must run once before SetLogger, and both share the static instance.
 */
package com.elsavio.anr;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AnrSupervisor implements Runnable {
    private Handler _handler;
    private long _checkInterval;
    private long _timeout;
    private long _anrTimeout;
    private IAnrSupervisorLogCallback _logger;

    /**
     * Static singleton state: Init creates both once, and the executor's single thread runs the
     * watch loop for as long as the process lives.
     */
    static ExecutorService _executor;
    static AnrSupervisor _runnable;

    /**
     * Later calls are ignored, so the first call's intervals, all in milliseconds, stay in effect.
     */
    public static void Init(long checkInterval, long timeout, long anrTimeout) {
        if (_runnable != null) return;
        
        _executor = Executors.newSingleThreadExecutor();
        _runnable = new AnrSupervisor(Looper.getMainLooper(), checkInterval, timeout, anrTimeout);
        _executor.execute(_runnable);
    }
    
    /**
     * Requires a prior Init, since it writes into the instance that Init created.
     */
    public static void SetLogger(IAnrSupervisorLogCallback callback) {
        _runnable.InitLogger(callback);
    }

    /**
     * The handler is bound to the main looper, so each posted callback runs on the main thread.
     */
    private AnrSupervisor(Looper looper, long checkInterval, long timeout, long anrTimeout) {
        _handler = new Handler(looper);
        _checkInterval = checkInterval;
        _timeout = timeout;
        _anrTimeout = anrTimeout;
    }
    
    public void InitLogger(IAnrSupervisorLogCallback callback) {
        _logger = callback;
    }

    @Override
    public void run() {
        while (!Thread.interrupted()) {
            try {
                Thread.sleep(_checkInterval);
                // Counts time during which the main thread may have been stalled, starting with
                // the sleep just taken.
                long elapsed = _checkInterval;

                AnrSupervisorCallback callback = new AnrSupervisorCallback();
                
                // wait() needs the monitor of callback. isCalled() then decides the outcome, since wait
                // can also return on a notify or spuriously.
                synchronized (callback) {
                    _handler.post(callback);
                    callback.wait(_timeout);
                    // The main thread answered within the timeout, so go back to sleeping until
                    // the next check.
                    if(callback.isCalled()) continue;

                    long unavailable = _timeout + log();
                    // log may take time e.g. on slow I/O, we compensate it
                    elapsed += unavailable;

                    // Example: check 1000, timeout 2000, ANR timeout 10000 and a log taking 50 ms
                    // gives 3050, and four sleeps then reach 11050; the process dies only if the
                    // callback still has not run after them.
                    while (elapsed < _anrTimeout) {
                        Thread.sleep(_timeout);
                        if(callback.isCalled()) break;
                        elapsed += _timeout;
                    }
                    if(!callback.isCalled()) {
                        foreQuit();
                    }
                } // sync
            } catch (InterruptedException e) {
                // Sleep and wait clear the interrupt flag when they throw, so the loop condition
                // stays false and watching continues.
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the milliseconds it spent, near zero when no logger is set, so run can add that time
     * to its elapsed count.
     */
    private long log() {
        long start = System.nanoTime();

        if (_logger != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            PrintStream ps = new PrintStream(baos);

            Map<Thread, StackTraceElement[]> info = Thread.getAllStackTraces();
    
            Locale locale = Locale.getDefault();
    
            // write thread callstacks
            ps.print("{\"title\":\"ANR Report\",\"callstacks\":[");
            boolean first = true;
            for (Thread thread : info.keySet()) {
                // Only threads with these names, or threads that are currently BLOCKED, go into
                // the report.
                if (thread.getName().equals("main") 
                    || thread.getName().equals("UnityMain") 
                    || thread.getName().equals("SHADOW_FIGHT_MAIN_THREAD") 
                    || thread.getState() == Thread.State.BLOCKED) {
                    if (first) {
                        first = false;
                    } else {
                        ps.print(",");
                    }
    
                    ps.print(String.format(locale, "{\"name\":%s,\"state\":\"%s\"", JSONObject.quote(thread.getName()), thread.getState()));
                    StackTraceElement[] stes = info.get(thread);
                    // A thread with no frames gets no stack key.
                    if (stes.length > 0) {
                        ps.print(",\"stack\":[");
                        boolean firstSte = true;
                        for (int i = 0; i < stes.length; ++i) {
                            if (firstSte) {
                                firstSte = false;
                            } else {
                                ps.print(",");
                            }
                            StackTraceElement ste = stes[i];
                            // String.valueOf turns a missing file name into the text null before
                            // quoting, so quote never receives null.
                            ps.print(String.format(locale, "{\"func\":%s,\"file\":%s,\"line\":%d}", JSONObject.quote(ste.getClassName() + "." + ste.getMethodName()), JSONObject.quote(String.valueOf(ste.getFileName())), ste.getLineNumber()));
                        }
                        ps.print("]");
                    }
                    ps.print("}");
                }
            }
            ps.print("]}"); // callstacks[]

            _logger.Log(new String(baos.toByteArray()));
        }

        long finish = System.nanoTime();
        // Nanoseconds to milliseconds, truncated: 2,500,000 ns gives 2.
        return (finish - start) / 1000000;
    }

    /**
     * Kills the app's own process by pid, then exits the VM.
     */
    private void foreQuit() {
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }
}
