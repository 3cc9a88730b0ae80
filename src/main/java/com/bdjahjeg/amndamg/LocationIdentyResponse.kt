/*
 * Both classes are Serializable, so the whole answer, result included, can be serialised.
 */
package com.bdjahjeg.amndamg

import java.io.Serializable

/**
 * Landmark recognition answer.
 */
class LocationIdentyResponse(var result: LocationIdentyResult? = null) : Serializable

class LocationIdentyResult(var landmark: String? = null) : Serializable
