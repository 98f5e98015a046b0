/*
 * Immutable DocumentRequest holding the auth token and key, journey, provider, document, public
 * key and request URI.
 */
package obtanor.models

import java.net.URI

data class DocumentRequestData(
    override val authToken: String,
    override val authKey: String,
    override val journeyID: String,
    override val provider: String,
    override val document: String,
    override val publicKey: String,
    override val path: URI
) : obtanor.models.DocumentRequest
