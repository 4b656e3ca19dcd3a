/*
 * Holds a public, untyped list that callers fill directly.
 */
package nl.talrivel.word.templater.tables;

import java.util.ArrayList;

public final class ElementList {



	public final ArrayList items = new ArrayList();

	public ElementList() {
		
	}

}
