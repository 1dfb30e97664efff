/*
 * Declares the sink that receives a supervisor report as one string.
 */
package com.elsavio.anr;

public interface IAnrSupervisorLogCallback {
    void Log(String report);
}
