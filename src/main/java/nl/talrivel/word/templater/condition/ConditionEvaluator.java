package nl.talrivel.word.templater.condition;

import nl.talrivel.word.templater.core.VariablePattern;
import nl.talrivel.word.templater.variable.TextVariable;
import nl.talrivel.word.templater.variable.Variables;

import org.apache.commons.lang3.StringUtils;

/**
 * Evaluates a condition such as "<if ${paid} == yes>" or a row condition such as
 * "<row-if ${vip} != no/>" against the text variables.
 */
public final class ConditionEvaluator {
    private final VariablePattern pattern;

    public ConditionEvaluator(VariablePattern pattern) {
        this.pattern = pattern;
    }

    /**
     * "a == b" and "a != b" compare the trimmed sides; a lone operand is true unless it is empty
     * or "false". A placeholder without a variable stays as it stands.
     */
    public boolean evaluate(String condition, Variables variables) {
        String expression = condition;
        // The prefixes are compared here as plain text, not as regular expressions. The row prefix
        // is tried first.
        if (expression.startsWith(pattern.getRowConditionPrefix())) {
            expression = expression.substring(pattern.getRowConditionPrefix().length());
        } else if (expression.startsWith(pattern.getConditionPrefix())) {
            expression = expression.substring(pattern.getConditionPrefix().length());
        }
        // "<row-if ${a} != x/>" becomes " ${a} != x".
        expression = StringUtils.removeEnd(StringUtils.removeEnd(expression, ">"), "/");

        // Keys are replaced in map order, so a value that contains a later key is replaced again.
        for (TextVariable variable : variables.getTextVariables().values()) {
            expression = StringUtils.replace(expression, variable.getKey(), variable.getValue());
        }

        // "==" is tested before "!=". "${missing} == " compares "${missing}" with "" and is false.
        if (expression.contains("==")) {
            return StringUtils.substringBefore(expression, "==").trim().equals(StringUtils.substringAfter(expression, "==").trim());
        }
        if (expression.contains("!=")) {
            return !StringUtils.substringBefore(expression, "!=").trim().equals(StringUtils.substringAfter(expression, "!=").trim());
        }
        String operand = expression.trim();
        // The comparison is case-sensitive, so "FALSE" counts as true.
        return !operand.isEmpty() && !operand.equals("false");
    }
}
