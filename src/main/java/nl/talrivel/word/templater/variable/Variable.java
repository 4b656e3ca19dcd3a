package nl.talrivel.word.templater.variable;

/**
 * The common type of the values that fill a template.
 */
public interface Variable {
}
