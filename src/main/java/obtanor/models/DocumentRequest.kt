package obtanor.models

/**
 * A journey request that uploads one document: the journey fields of [RequestData] plus the
 * upload key and the document type.
 */
interface DocumentRequest : RequestData {
    val authKey: String
    val document: String
}
