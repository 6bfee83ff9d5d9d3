/*
 * Carries the HTTP status code of a failed request with its message.
 */
package br.gov.drabetro.agenteti.network

import java.io.IOException

class ApiException(val statusCode: Int, message: String) : IOException(message)
