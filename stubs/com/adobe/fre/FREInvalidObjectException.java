// Stand-in for the Adobe AIR runtime's com.adobe.fre.FREInvalidObjectException, not on Maven Central.
package com.adobe.fre;

public class FREInvalidObjectException extends Exception {
    public FREInvalidObjectException(String message) {
        super(message);
    }
}
