/*
 * Replaces an image placeholder in a paragraph with a picture taken from an ImageVariable.
 * replaceImages finds runs whose text holds the placeholder name and strips it, and addImage
 * re-encodes the image, converts its pixel size to EMU and caps the width. The cap shrinks when
 * the paragraph sits in a table row, by dividing it among the row's cells. Load and encoding
 * failures are logged, and the placeholder is still removed.
 */
package nl.talrivel.word.templater.render;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

import nl.talrivel.word.templater.elements.Element;
import nl.talrivel.word.templater.elements.ImageElement;
import nl.talrivel.word.templater.text.ParagraphUtils;
import nl.talrivel.word.templater.text.RunUtils;
import nl.talrivel.word.templater.variable.ImageVariable;
import nl.talrivel.word.templater.variable.Variable;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.util.Units;
import org.apache.poi.xwpf.usermodel.XWPFRun;

public class ImageRenderer {

	private final static Logger logger = Logger.getLogger(ImageRenderer.class.getName());

	/**
	 * Image placeholders are handled in two passes: the raw runs first, then the run map, which
	 * can catch placeholders split across runs before applyChanges writes them back.
	 */
	public final void replaceImages(final Element el, final Variable v) {
		if (!(el instanceof ImageElement)) {
			return;
		}
		if (!(v instanceof ImageVariable)) {
			return;
		}
		final var image = (ImageElement) el;
		final var variable = (ImageVariable) v;

		// An element with no paragraph gets no image and no text change.
		if (image.paragraph != null) {
			// First pass: the picture is added to the matching run before the name is cut out of
			// its text.
			for (XWPFRun run : image.paragraph.getRuns()) {
				var text = run.getText(0);
				var descriptor = image.descriptor();
				if (StringUtils.contains(text, descriptor.name)) {
					addImage(run, variable, countTableCells(image));
					RunUtils.setRunText(run, StringUtils.replace(text, descriptor.name, ""));
				}
			}


			final var runMap = ParagraphUtils.getRunMap(image.paragraph);
			// Iterates over an array copy of the runs, so the changes made in the loop do not
			// disturb the iteration.
			for (var run : runMap.getRuns().toArray(new XWPFRun[0])) {
				var text = run.getText(0);
				var descriptor = image.descriptor();

				if (StringUtils.contains(text, descriptor.name)) {
					RunUtils.setRunText(run, StringUtils.replace(text, descriptor.name, ""));
					addImage(run, variable, countTableCells(image));
				}
			}

			runMap.applyChanges();
		}
	}

	/**
	 * Returns how many cells the element's table row has, or 0 outside a table, which leaves the
	 * width cap undivided.
	 */
	private static int countTableCells(final ImageElement image) {
		if (image.cell != null) {
			return image.cell.getTableRow().getTableCells().size();
		}
		return 0;
	}

	/**
	 * Example: a 1500 x 600 pixel image gives 9,144,000 x 3,657,600 EMU; this exceeds 5,913,120,
	 * so the width becomes 5,913,120 and the height 0.4 of that, 2,365,248.
	 */
	private static void addImage(final XWPFRun run, final ImageVariable variable, final int columnSpan) {
		InputStream is = null;
		try {
			final var image = variable.getBufferedImage();
			long width = image.getWidth();
			long height = image.getHeight();

			// pixels at 150 DPI to EMU
			width = width * Units.EMU_PER_INCH / 150;
			height = height * Units.EMU_PER_INCH / 150;

			// In a three-cell row this cap becomes 1,971,040 EMU.
			long maxWidth = 5913120L;
			if (columnSpan > 0) {
				maxWidth = maxWidth / columnSpan;
			}

			if (width > maxWidth) {
				// Scales the height by the same factor as the width, which keeps the aspect ratio;
				// tall images are not capped.
				height = (int) (((double) height / width) * maxWidth);
				width = maxWidth;
			}

			final var baos = new ByteArrayOutputStream();
			// The image is encoded to bytes in memory using the variable's format extension, and
			// those bytes are what addPicture reads.
			ImageIO.write(image, variable.getImageType().getExtension(), baos);
			is = new ByteArrayInputStream(baos.toByteArray());
			// Width and height are passed in EMU, cast to int.
			run.addPicture(is, variable.getImageType().getImageType(), variable.getKey(), (int) width, (int) height);
		} catch (InvalidFormatException | IOException e) {
			if (logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, e.getMessage(), e);
			}
		} finally {
			// The stream is closed in any outcome, and a close failure is only logged.
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				if (logger.isLoggable(Level.WARNING)) {
					logger.log(Level.WARNING, e.getMessage(), e);
				}
			}
		}
	}
}
