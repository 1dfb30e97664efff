// Stand-in for the Adobe AIR runtime's com.adobe.fre.FREWrongThreadException, not on Maven Central.
package com.adobe.fre;

public class FREWrongThreadException extends Exception {
    public FREWrongThreadException(String message) {
        super(message);
    }
}
