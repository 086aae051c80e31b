/*
 * Wraps a NetSDKError, given directly or looked up from its numeric code.
 */
package br.com.pelretra.integrador.SDK.Models

class NetSDKException(val netSDKError: NetSDKError) : Exception(netSDKError.toString()) {
    constructor(code: Int): this(NetSDKError.from(code))
}
