package ru.rustore.unitysdk;

/**
 * Holds the class name of the activity that hosts the Unity player.
 */
public final class RuStoreEntryPointOverride {
    /**
     * Fully qualified name; it must match the activity's package and class.
     */
    public static final String UNITY_PLAYER_ACTIVITY_CLASS =
        "com.aldavex.unityplugins.AldavexNativeActivity";

    private RuStoreEntryPointOverride() {
        // Utility class
    }
}
