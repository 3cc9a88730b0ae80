package com.data.bean

/**
 * One remote config value; status 1 means configValue holds the value (a JSON string).
 */
class ConfigResponse(var configValue: String? = null, var status: Int = 0)
