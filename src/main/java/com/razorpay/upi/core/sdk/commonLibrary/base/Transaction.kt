package com.razorpay.upi.core.sdk.commonLibrary.base

import com.razorpay.upi.core.sdk.config.base.Config

/**
 * Utility class for generating and validating transaction IDs.
 */
internal object Transaction {

    // Total length of a transaction ID, prefix included
    private const val TRANSACTION_ID_LENGTH = 35

    /**
     * Generates a random alphanumeric string of the given length.
     *
     * @param length The length of the string to be generated.
     * @return A randomly generated alphanumeric string.
     */
    private fun generateAlphanumericString(length: Int): String {
        // The pool holds 62 characters: A–Z, a–z and 0–9. Each position is drawn independently.
        val charPool = ('A'..'Z') + ('a'..'z') + ('0'..'9')
        // A length of 0 or less gives an empty string.
        return (1..length)
            .map { charPool.random() }
            .joinToString("")
    }

    /**
     * Generates a transaction ID by combining a fixed prefix with a randomly generated
     * alphanumeric string.
     *
     * The total length of the transaction ID is determined by TRANSACTION_ID_LENGTH,
     * and the prefix is defined in the Config class.
     *
     * @return A randomly generated transaction ID.
     */
    val id: String get() {
        // The random part fills whatever the prefix leaves, so an ID is always 35 characters long.
        // For example, a 3-character prefix leaves 32 random characters.
        val generatedString = generateAlphanumericString(TRANSACTION_ID_LENGTH - Config.TRANSACTION_ID_PREFIX.length)
        // The prefix comes first. validateId removes the leading prefix before checking the
        // remaining length.
        return Config.TRANSACTION_ID_PREFIX + generatedString
    }

    /**
     * Validates a given transaction ID.
     *
     * The validation checks if the transaction ID matches the expected format:
     * - The leading prefix is removed.
     * - The remaining part must be alphanumeric with a specific length.
     *
     * @param id The transaction ID to be validated.
     * @return True if the transaction ID is valid, false otherwise.
     */
    fun validateId(id: String): Boolean {
        // Remove the prefix from the input ID
        val idWithoutPrefix = id.removePrefix(Config.TRANSACTION_ID_PREFIX)

        // Define a regular expression pattern to check for alphanumeric characters of a specific length
        val pattern = Regex("^[a-zA-Z0-9]{${(TRANSACTION_ID_LENGTH - Config.TRANSACTION_ID_PREFIX.length)}}\$")

        // Return true if the ID matches the pattern, false otherwise
        return pattern.matches(idWithoutPrefix)
    }
}
