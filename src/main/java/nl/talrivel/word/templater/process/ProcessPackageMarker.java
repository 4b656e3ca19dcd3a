/*
 * Declares an empty final class with no fields or methods.
 */
package nl.talrivel.word.templater.process;

public final class ProcessPackageMarker {

}
