// Stand-in for androidx.emoji's EmojiCompat (the artifact is not served here): init keeps the configuration; the
// platform's own emoji font draws the text.
package androidx.emoji.text;

public class EmojiCompat {
    private static volatile EmojiCompat instance;

    private final Config config;

    /**
     * Only keeps the config; the library's constructor, by default, also starts loading emoji
     * metadata.
     */
    private EmojiCompat(Config config) {
        this.config = config;
    }

    public static EmojiCompat init(Config config) {
        if (instance == null) {
            synchronized (EmojiCompat.class) {
                if (instance == null) {
                    instance = new EmojiCompat(config);
                }
            }
        }
        return instance;
    }

    public static EmojiCompat get() {
        if (instance == null) {
            throw new IllegalStateException("EmojiCompat is not initialized.");
        }
        return instance;
    }

    public abstract static class Config {
    }
}
