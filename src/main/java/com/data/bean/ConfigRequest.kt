package com.data.bean

/**
 * Body of the remote config request; configKey names the value asked for.
 */
class ConfigRequest {
    private var appSource: String? = null
    private var channelName: String? = null
    private var configKey: String? = null

    fun setAppSource(appSource: String?) {
        this.appSource = appSource
    }

    fun setChannelName(channelName: String?) {
        this.channelName = channelName
    }

    fun setConfigKey(configKey: String?) {
        this.configKey = configKey
    }
}
