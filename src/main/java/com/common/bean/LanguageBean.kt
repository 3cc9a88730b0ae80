package com.common.bean

/**
 * A language choice: content is the name shown, lable the code sent to the translation service.
 */
class LanguageBean(var content: String, var lable: String)
