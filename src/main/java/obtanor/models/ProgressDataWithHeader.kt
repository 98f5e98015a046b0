/*
 * Pairs the progress identifiers with the olaAuth value that fetchSteps takes.
 */
package obtanor.models

data class ProgressDataWithHeader(val progressData: obtanor.models.ProgressData, val olaAuth: String)
