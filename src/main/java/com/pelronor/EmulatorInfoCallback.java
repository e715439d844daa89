package com.pelronor;

/**
 * Told once per check, with the first build value that matched, as NAME=value.
 */
public interface EmulatorInfoCallback {
    /**
     * What gave the emulator away.
     */
    void onEmulatorInfo(String emulatorInfo);
}
