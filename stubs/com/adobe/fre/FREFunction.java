// Stand-in for the Adobe AIR runtime's com.adobe.fre.FREFunction (a function ActionScript calls by name), not on Maven Central.
package com.adobe.fre;

public interface FREFunction {
    FREObject call(FREContext context, FREObject[] args);
}
