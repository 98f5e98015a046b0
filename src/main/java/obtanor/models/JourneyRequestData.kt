/*
 * Immutable RequestData holding the journey, provider, request URI, auth token and public key.
 */
package obtanor.models

import java.net.URI

data class JourneyRequestData(
    override val journeyID: String,
    override val provider: String,
    override val path: URI,
    override val authToken: String,
    override val publicKey: String
) : obtanor.models.RequestData {
    /**
     * Labels the output Data rather than the class name and prints every field as it is.
     */
    override fun toString(): String =
        "Data(journeyID=$journeyID, provider=$provider, path=$path, authToken=$authToken, publicKey=$publicKey)"
}
