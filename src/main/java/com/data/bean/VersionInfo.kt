package com.data.bean

/**
 * The version_message_info config value; mustUpdate 1 means the update is forced.
 */
class VersionInfo(
    var versionId: String? = null,
    var versionBody: String? = null,
    var downloadUrl: String? = null,
    var mustUpdate: Int? = null
)
