package me.sargunvohra.lib.ktunits

/**
 * A duration, kept in nanoseconds (see Time.kt for the units that build it).
 */
class TimeValue(val nanoseconds: Long) {

    val toMilliseconds: Long get() = nanoseconds / 1_000_000

    val toHours: Long get() = toMilliseconds / (60 * 60 * 1000)
}
