/*
 * Holds one process-wide flag.
 */
package threeten

import java.util.concurrent.atomic.AtomicBoolean

/** Whether this process has installed its time-zone rules (threetenbp may be set up once per VM). */
object TimeZoneSetup {
    /**
     * The flag is atomic, so compareAndSet(false, true) succeeds for one caller only, even across
     * threads.
     */
    @JvmField val initialized = AtomicBoolean(false)
}
