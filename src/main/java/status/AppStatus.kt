/*
 * Holds session flags in memory only, so they reset whenever the process restarts.
 */
package status

/**
 * Process-wide session flags: whether a user is logged in, and whether the login happened in this run.
 */
object AppStatus {
    @JvmStatic
    var isLoggedIn: Boolean = false
        private set

    @JvmStatic
    var isJustLoggedIn: Boolean = false
        private set

    @JvmStatic
    fun setLoggedIn(loggedIn: Boolean) {
        isLoggedIn = loggedIn
        // Logging out also clears the just-logged-in flag. Logging in leaves that flag unchanged,
        // so it must be set separately.
        if (!loggedIn) {
            isJustLoggedIn = false
        }
    }

    @JvmStatic
    fun setJustLoggedIn(justLoggedIn: Boolean) {
        isJustLoggedIn = justLoggedIn
    }

    /** Sets the login state (the logout path passes false). */
    @JvmStatic
    fun set(loggedIn: Boolean) = setLoggedIn(loggedIn)

    /** Whether the sleep list's hint to link Fitbit was turned away; kept for the rest of the run. */
    @JvmStatic
    var hideStatus: Boolean = false
        private set

    /**
     * This setter is the only writer. The value is not saved, so the hint can show again after a
     * restart.
     */
    @JvmStatic
    fun setFitbitCooperationConfirmHidden(hidden: Boolean) {
        hideStatus = hidden
    }
}
