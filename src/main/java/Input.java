import javax.microedition.lcdui.Canvas;

/**
 * Key state. Key events set bits; latch() runs once per frame, so isPressed sees each press in
 * exactly one frame while isDown follows the held keys. Bits: 1 up, 2 down, 4 left, 8 right
 * (arrows or 2/8/4/6), 4096 fire (centre or 5), 16384 left soft, 8192 right soft, 16 '*',
 * 32 '0'. MenuUi's 20480 (OK) is fire or left soft.
 */
public final class Input {

	private static int down, pending, pressed;

	static synchronized void keyPressed(int bits) {
		down |= bits;
		pending |= bits;
	}

	static synchronized void keyReleased(int bits) {
		down &= ~bits;
	}

	static synchronized void latch() {
		pressed = pending;
		pending = 0;
	}

	public static boolean isPressed(int bits) {
		return (pressed & bits) != 0;
	}

	public static boolean isDown(int bits) {
		return (down & bits) != 0;
	}

	/** Soft keys and digits by their codes, the rest by game action. */
	static int bitsFor(int keyCode, int gameAction) {
		switch (keyCode) {
		case -6:
			return 16384;
		case -7:
			return 8192;
		case Canvas.KEY_NUM2:
			return 1;
		case Canvas.KEY_NUM8:
			return 2;
		case Canvas.KEY_NUM4:
			return 4;
		case Canvas.KEY_NUM6:
			return 8;
		case Canvas.KEY_NUM5:
			return 4096;
		case Canvas.KEY_STAR:
			return 16;
		case Canvas.KEY_NUM0:
			return 32;
		}
		switch (gameAction) {
		case Canvas.UP:
			return 1;
		case Canvas.DOWN:
			return 2;
		case Canvas.LEFT:
			return 4;
		case Canvas.RIGHT:
			return 8;
		case Canvas.FIRE:
			return 4096;
		}
		return 0;
	}
}
