package storage;

public final class Recorders {
    /** The device's file system. */
    public static final Recorder INSTANCE = new Recorder();

    private Recorders() {}
}
