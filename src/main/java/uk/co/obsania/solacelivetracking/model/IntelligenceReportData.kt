/*
 * Wraps a list of IntelligenceReport values, which getData returns.
 */
package uk.co.obsania.solacelivetracking.model

data class IntelligenceReportData(
    private val data: List<IntelligenceReport>
) {
    fun getData(): List<IntelligenceReport> = data
}
