/*
 * Extension properties convert Long and Int counts into a TimeValue holding nanoseconds; each unit
 * scales by its factor to the next smaller unit until nanoseconds are reached. Int versions widen
 * to Long first.
 */
package me.sargunvohra.lib.ktunits

inline val Long.nanoseconds get() = TimeValue(this)
inline val Long.microseconds get() = (this * 1000).nanoseconds
inline val Long.milliseconds get() = (this * 1000).microseconds
inline val Long.seconds get() = (this * 1000).milliseconds
inline val Long.minutes get() = (this * 60).seconds
inline val Long.hours get() = (this * 60).minutes
/**
 * 1.days becomes 24 hours, then 86,400 seconds, then 86,400,000,000,000 nanoseconds. Long
 * multiplication wraps once the input passes about 106,751 days.
 */
inline val Long.days get() = (this * 24).hours

inline val Int.nanoseconds get() = toLong().nanoseconds
inline val Int.microseconds get() = toLong().microseconds
inline val Int.milliseconds get() = toLong().milliseconds
inline val Int.seconds get() = toLong().seconds
inline val Int.minutes get() = toLong().minutes
inline val Int.hours get() = toLong().hours
inline val Int.days get() = toLong().days
