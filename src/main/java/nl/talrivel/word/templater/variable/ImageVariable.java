/*
 * An image value for a placeholder key, together with its format, which gives both the ImageIO
 * format name and the POI picture type.
 */
package nl.talrivel.word.templater.variable;

import java.awt.image.BufferedImage;

public final class ImageVariable implements Variable {

	private final String key;

	private final BufferedImage bufferedImage;

	private final ImageType imageType;

	public ImageVariable(final String key, final BufferedImage bufferedImage, final ImageType imageType) {
		this.key = key;
		this.bufferedImage = bufferedImage;
		this.imageType = imageType;
	}

	public final String getKey() {
		return key;
	}

	public final BufferedImage getBufferedImage() {
		return bufferedImage;
	}

	public final ImageType getImageType() {
		return imageType;
	}
}
