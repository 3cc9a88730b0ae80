package com.weldaro.ajwenmsg.sakdems

/**
 * 空Lambda
 */
internal val EmptyLambda = { }
