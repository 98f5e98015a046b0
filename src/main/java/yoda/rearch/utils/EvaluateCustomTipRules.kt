/*
 * Picks the first tipping rule whose condition holds for a given tip amount. In each condition
 * string, {tip_amount} is replaced by the input, AND/OR become &&/||, and every {key} is replaced
 * by its integer value. The result is judged as comparisons joined by && and ||. When it has no
 * comparison characters, it is instead evaluated as an exp4j arithmetic expression that counts as
 * true when nonzero.
 */
package yoda.rearch.utils

import com.lorvinor.composeui.models.allocation.tipping.TippingRule
import net.objecthunter.exp4j.ExpressionBuilder

class EvaluateCustomTipRules {

    private fun evaluateComparison(expression: String): Boolean {
        val comparisonPattern = "(\\d+(\\.\\d+)?)\\s*([<>]=?|==|!=)\\s*(\\d+(\\.\\d+)?)".toRegex()
        // Only the first unsigned-number comparison found is judged, and the rest of the string is
        // ignored; an operand still left as a {placeholder} gives no match and therefore false.
        val matchResult = comparisonPattern.find(expression) ?: return false
        val leftOperand = matchResult.groupValues[1].toDouble()
        val operator = matchResult.groupValues[3]
        val rightOperand = matchResult.groupValues[4].toDouble()

        return when (operator) {
            "<" -> leftOperand < rightOperand
            ">" -> leftOperand > rightOperand
            "<=" -> leftOperand <= rightOperand
            ">=" -> leftOperand >= rightOperand
            "==" -> leftOperand == rightOperand
            "!=" -> leftOperand != rightOperand
            else -> false
        }
    }

    private fun evaluateExpression(expressionString: String): Boolean {
        return try {
            // Any of < > ! = sends the string down the comparison path; for example, "50 - 10"
            // goes to exp4j and gives 40.0, which counts as true.
            if (expressionString.contains(Regex("[<>!=]"))) {
                evaluateLogicalExpression(expressionString)
            } else {
                val result = evaluateArithmetic(expressionString)
                result != 0.0
            }
        } catch (e: IllegalArgumentException) {
            false
        }
    }

    private fun evaluateArithmetic(expression: String): Double {
        val expr = ExpressionBuilder(expression).build()
        return expr.evaluate()
    }

    private fun evaluateLogicalExpression(expression: String): Boolean {
        if (expression.contains("&&") || expression.contains("||")) {
            // an expression holding both operators is split on "||"
            val parts = when {
                expression.contains("||") -> expression.split("||").map { it.trim() }
                expression.contains("&&") -> expression.split("&&").map { it.trim() }
                else -> listOf(expression)
            }

            var result: Boolean? = null
            for (part in parts) {
                // Each part is split again on && and all its comparisons must hold, so "1 > 2 && 3
                // > 1 || 5 == 5" gives parts false and true, which OR to true.
                val currentResult = part.split("&&").all { evaluateComparison(it.trim()) }
                result = if (result == null) {
                    currentResult
                } else {
                    // All parts are joined with one operator, and "&&" binds tighter than "||". There is no grouping.
                    if (expression.contains("||")) {
                        result || currentResult
                    } else {
                        result && currentResult
                    }
                }
            }
            return result ?: false
        } else {
            return evaluateComparison(expression)
        }
    }

    private fun substituteTokens(ruleCondition: String?, tippingRules: Map<String, Int>?, input: String): String? {
        var substitutedExpression = ruleCondition
        substitutedExpression = substitutedExpression?.replace("{tip_amount}", input)
        substitutedExpression = substitutedExpression
            ?.replace("AND", "&&")
            ?.replace("OR", "||")
        // Rule values replace {key} placeholders only after {tip_amount} has been substituted, so
        // a key named tip_amount has no effect.
        tippingRules?.forEach { (key, value) ->
            substitutedExpression = substitutedExpression?.replace(oldValue = "{$key}", newValue = value.toString())
        }

        return substitutedExpression
    }

    fun findFirstApplicableRule(tippingValues: Map<String, Int>?, input: String, rules: List<TippingRule?>): TippingRule? {
        // Rules are tried in list order, null rules and null conditions are skipped, and null is
        // returned when none match.
        for (rule in rules) {
            val substitutedExpression = rule?.let { substituteTokens(it.condition, tippingValues, input) }
            if (substitutedExpression != null && evaluateExpression(substitutedExpression)) {
                return rule
            }
        }
        return null
    }
}
