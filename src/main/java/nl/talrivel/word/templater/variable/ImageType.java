/*
 * Pairs each supported image format, namely PNG, JPEG, GIF and BMP, with the ImageIO format name
 * and the POI picture type used to store it.
 */
package nl.talrivel.word.templater.variable;

import org.apache.poi.xwpf.usermodel.Document;

/**
 * Pairs ImageIO's format name with POI's picture type.
 */
public enum ImageType {
	PNG("png", Document.PICTURE_TYPE_PNG),
	JPEG("jpeg", Document.PICTURE_TYPE_JPEG),
	GIF("gif", Document.PICTURE_TYPE_GIF),
	BMP("bmp", Document.PICTURE_TYPE_BMP);

	private final String extension;

	/**
	 * One of POI's Document.PICTURE_TYPE constants.
	 */
	private final int imageType;

	ImageType(final String extension, final int imageType) {
		this.extension = extension;
		this.imageType = imageType;
	}

	public final String getExtension() {
		return extension;
	}

	public final int getImageType() {
		return imageType;
	}
}
