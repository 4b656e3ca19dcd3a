/*
 * Holds six regular-expression strings: one pair for variables, one for condition blocks, and one
 * for row conditions. The condition evaluator also tests the condition prefix and row-condition
 * prefix with startsWith as plain text. Those two strings must therefore match themselves
 * literally, as "<if" and "<row-if" do.
 */
package nl.talrivel.word.templater.core;

/**
 * The regular expressions that mark variables, condition blocks and row conditions.
 */
public final class VariablePattern {

	/**
	 * Such as "\\$\\{", escaped because $ and { are regex metacharacters.
	 */
	private final String prefix;

	private final String suffix;

	private final String conditionPrefix;

	/**
	 * Compiled as a regex when a condition block looks for the suffix that balances it.
	 */
	private final String conditionSuffix;

	private final String rowConditionPrefix;

	private final String rowConditionSuffix;

	public VariablePattern(final String prefix, final String suffix, final String conditionPrefix, final String conditionSuffix,
			final String rowConditionPrefix, final String rowConditionSuffix) {
		this.prefix = prefix;
		this.suffix = suffix;
		this.conditionPrefix = conditionPrefix;
		this.conditionSuffix = conditionSuffix;
		this.rowConditionPrefix = rowConditionPrefix;
		this.rowConditionSuffix = rowConditionSuffix;
	}

	public final String getPrefix() {
		return prefix;
	}

	public final String getSuffix() {
		return suffix;
	}

	public final String getConditionPrefix() {
		return conditionPrefix;
	}

	public final String getConditionSuffix() {
		return conditionSuffix;
	}

	public final String getRowConditionPrefix() {
		return rowConditionPrefix;
	}

	public final String getRowConditionSuffix() {
		return rowConditionSuffix;
	}
}
