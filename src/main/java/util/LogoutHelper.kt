package util

/** Session end: the class is also the lock that start-up holds while it writes the device uuid. */
object LogoutHelper
