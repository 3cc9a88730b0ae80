package com.data.bean

/**
 * Body of the feedback request; feedbackType is 1, 2, 3 or 99.
 */
class FeedbackRequest {
    var appSource: String? = null
    var appVersion: String? = null
    var deviceId: String? = null
    var content: String? = null
    var contactInformation: String? = null
    var feedbackType: Int = 1
}
