package com.scanmodel.bean

import com.bdjahjeg.amndamg.WordsResultBean

/**
 * General text recognition answer: one entry per recognised line.
 */
class SupScanBean {
    @JvmField
    var words_result: List<WordsResultBean>? = null

    fun getWords_result(): List<WordsResultBean>? = words_result
}
