package me.sargunvohra.lib.ktunits

/**
 * An amount of data, kept in bits (see Bytes.kt for the units that build it).
 */
class BitValue(val bits: Long)
