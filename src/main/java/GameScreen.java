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
	 * The int before the font is taken for the callers' sake, which all pass 0, and not read.
	 */
	static void drawText(Graphics graphics, String text, int x, int y, int anchor, int unused, Font font){
		graphics.setFont(font);
		graphics.setColor(font==highlightFont? 0x00FFFF00 : 0x00FFFFFF);
		graphics.drawString(text, x, y, anchor);
	}
}
