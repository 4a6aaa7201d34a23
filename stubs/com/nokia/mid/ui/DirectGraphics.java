/*
 * Stand-in for the Nokia UI API (com.nokia.mid.ui), which no registry serves. Only the members
 * that the game calls: drawImage with a manipulation, done with MIDP 2.0 Graphics.drawRegion.
 * Nokia's rotations turn counter-clockwise; MIDP's Sprite transforms turn clockwise.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectGraphics {

	public static final int ROTATE_90 = 90;

	public static final int ROTATE_180 = 180;

	public static final int ROTATE_270 = 270;

	private final Graphics g;

	DirectGraphics(Graphics g) {
		this.g = g;
	}

	public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
		int transform = Sprite.TRANS_NONE;
		switch (manipulation) {
		case ROTATE_90:
			transform = Sprite.TRANS_ROT270;
			break;
		case ROTATE_180:
			transform = Sprite.TRANS_ROT180;
			break;
		case ROTATE_270:
			transform = Sprite.TRANS_ROT90;
			break;
		}
		if (anchor == 0) {
			anchor = Graphics.LEFT | Graphics.TOP;
		}
		g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
	}
}
