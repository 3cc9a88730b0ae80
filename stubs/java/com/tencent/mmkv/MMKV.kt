// Stand-in for MMKV (com.tencent.mmkv; the served library is native-only and cannot load on the
// JVM): only the calls the app makes. Nothing in the app writes to it, so every read gives the
// default.
package com.tencent.mmkv

class MMKV private constructor() {

    fun getInt(key: String, defaultValue: Int): Int = defaultValue

    companion object {
        private val default = MMKV()

        @JvmStatic
        fun defaultMMKV(): MMKV = default
    }
}
