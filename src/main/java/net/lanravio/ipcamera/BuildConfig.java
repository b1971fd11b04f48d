package net.lanravio.ipcamera;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
