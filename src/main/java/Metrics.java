import javax.microedition.lcdui.Font;

/** Text measures of the phone's default font, read once. */
public final class Metrics {

	public static final Font font = Font.getDefaultFont();

	public static final int lineHeight = font.getHeight();

	/** Width of one full-width character, the widest a line can hold per character. */
	public static final int charWidth = font.charWidth('\u56fd');

	/** From the middle of a line box down to the baseline. */
	public static final int baselineOffset = font.getBaselinePosition() - (lineHeight >> 1);
}
