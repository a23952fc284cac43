/*
 * Extension properties convert Long and Int counts into a BitValue holding a bit count; each
 * larger unit multiplies by 1024 and hands off to the next smaller unit. Int versions widen to
 * Long before any multiplication.
 */
package me.sargunvohra.lib.ktunits

inline val Long.bits get() = BitValue(this)
/**
 * One byte is 8 bits, so 1.kibibytes becomes 1024 bytes and then BitValue(8192). Long
 * multiplication wraps on overflow, which is reached from 1024 pebibytes upward.
 */
inline val Long.bytes get() = (this * 8).bits
inline val Long.kibibytes get() = (this * 1024).bytes
inline val Long.mebibytes get() = (this * 1024).kibibytes
inline val Long.gibibytes get() = (this * 1024).mebibytes
inline val Long.tebibytes get() = (this * 1024).gibibytes
inline val Long.pebibytes get() = (this * 1024).tebibytes

inline val Int.bits get() = toLong().bits
inline val Int.bytes get() = toLong().bytes
inline val Int.kibibytes get() = toLong().kibibytes
inline val Int.mebibytes get() = toLong().mebibytes
inline val Int.gibibytes get() = toLong().gibibytes
inline val Int.tebibytes get() = toLong().tebibytes
inline val Int.pebibytes get() = toLong().pebibytes
