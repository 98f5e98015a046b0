/*
 * Common fields of a journey request: journey, provider, public key, auth token and URI.
 */
package obtanor.models

import java.net.URI

interface RequestData {
    val journeyID: String
    val provider: String
    val publicKey: String
    val authToken: String
    val path: URI
}
