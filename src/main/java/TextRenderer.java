/*
 * Draws the game's text in the small font, in one of three styles that set their own colour:
 * 0 dark text for RaceCanvas's light panels, 1 light text on dark ground and 2 the highlighted
 * menu row. MainCanvas calls drawString and RaceCanvas calls draw, with the same arguments.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class TextRenderer{

	Font font;
	int style;

	TextRenderer(Font font){
		this.font = font;
	}

	void setStyle(int style){
		this.style = style;
	}

	void drawString(Graphics graphics, String text, int x, int y, int anchor){
		switch(style){
		case 0:
			graphics.setColor(0x00000000);
			break;
		case 1:
			graphics.setColor(0x00FFFFFF);
			break;
		default:
			graphics.setColor(0x00FFCC00);
			break;
		}
		graphics.setFont(font);
		graphics.drawString(text, x, y, anchor);
	}

	void draw(Graphics graphics, String text, int x, int y, int anchor){
		drawString(graphics, text, x, y, anchor);
	}
}
