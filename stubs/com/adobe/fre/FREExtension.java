// Stand-in for the Adobe AIR runtime's com.adobe.fre.FREExtension (native extension entry point), not on Maven Central.
package com.adobe.fre;

public interface FREExtension {
    void initialize();

    FREContext createContext(String contextType);

    void dispose();
}
