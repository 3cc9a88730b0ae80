/*
 * Unchecked exception that carries a numeric code and a mutable message.
 */
package app.network.core

class ApiException(
    var code: Int,
    override var message: String
) : RuntimeException()
