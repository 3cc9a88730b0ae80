package com.bdjahjeg.amndamg

/**
 * Business licence recognition answer; words_result is null when no licence was read.
 */
class BusinessLicenseResponse(var words_result: ResultsResponse? = null)
