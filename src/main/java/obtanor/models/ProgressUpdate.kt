/*
 * Contract for one progress report: step counts, journey, provider and session duration.
 */
package obtanor.models

interface ProgressUpdate {
    val stepCount: Int
    val totalSteps: Int
    val journeyId: String
    val provider: String
    val sessionDuration: Int
}
