// Stand-in for androidx.emoji-bundled's configuration (the artifact is not served here).
package androidx.emoji.bundled;

import android.content.Context;

import androidx.emoji.text.EmojiCompat;

public class BundledEmojiCompatConfig extends EmojiCompat.Config {
    /**
     * Ignores context; the library's config loads its bundled emoji font through it.
     */
    public BundledEmojiCompatConfig(Context context) {
    }
}
