/*
 * Draws the text of the country list and the scorecard screen in one of two fonts: normalFont in
 * white, and highlightFont, bold and yellow, for the chosen letter and country.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class GameScreen{

	static final Font normalFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	static final Font highlightFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

	/**
	 * Draws the text with its horizontal centre at x and its top at y, as the callers place it.
	 * The two ints before the font, which the callers pass as 20 and 0, are not read.
	 */
	static void drawText(Graphics graphics, String text, int x, int y, int unused, int unused2, Font font){
		graphics.setFont(font);
		graphics.setColor(font==highlightFont? 0x00FFFF00 : 0x00FFFFFF);
		graphics.drawString(text, x, y, Graphics.HCENTER|Graphics.TOP);
	}
}
