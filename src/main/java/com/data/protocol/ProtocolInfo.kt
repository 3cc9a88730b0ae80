package com.data.protocol

/**
 * One agreement page: type 1 privacy, 2 user, 7 SDK list, 8 detailed list.
 */
class ProtocolInfo(var protocolType: Int = 0, var protocolUrl: String? = null)
