/*
 * Holds one custom permission's fully qualified name as a string constant.
 */
package com.aldavex.shadowfightarena;

public final class Manifest {

  public static final class permission {
    public static final String C2D_MESSAGE = "com.aldavex.shadowfightarena.permission.C2D_MESSAGE";
  }
}
