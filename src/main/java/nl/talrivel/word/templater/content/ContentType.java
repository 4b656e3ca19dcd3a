package nl.talrivel.word.templater.content;

public enum ContentType {
	TEXT, IMAGE, TABLE, BULLET_LIST;
	
	/**
	 * @return returns a copy of the array
	 */
	public static ContentType[] copyValues() {
		return values().clone();
	}

}
