package app.text;

/**
 * Names of the message channels: a base name joined with its suffix part (empty, or "." and the
 * instance's suffix), so one base name serves several instances.
 */
public final class ChannelNames {
    private ChannelNames() {
    }

    public static String join(final String base, final String suffixPart) {
        return base + suffixPart;
    }
}
