package com.bdjahjeg.amndamg

import java.io.Serializable

/**
 * One recognised text item.
 */
class WordsResultBean(@JvmField var words: String? = null) : Serializable {
    fun getWords(): String? = words
}
