import java.io.DataInputStream;

/**
 * One owned or offered item, read from /bin/items.bin. data is {effect, amount, count, type}:
 * effect 1 restores HP and 2 MP by amount; the type's bits 12-15 are 0 for equipment and 1 for
 * items, and its bits 0-3 name an equipment's slot (attrs[20 + slot]). Kind 0 is normal, 1 a
 * quest item. Skills are items too, with count 0 when not learned.
 */
public final class Item {

	private static String[] names, descriptions;

	/** Per key: {price, icon, kind, effect, amount, type}. */
	private static short[][] values;

	private static short[][] shops;

	static {
		try {
			DataInputStream in = new DataInputStream(GameWorld.class.getResourceAsStream("/bin/items.bin"));
			int n = in.readShort();
			names = new String[n];
			descriptions = new String[n];
			values = new short[n][6];
			for (int i = 0; i < n; i++) {
				names[i] = in.readUTF();
				descriptions[i] = in.readUTF();
				for (int k = 0; k < 6; k++) {
					values[i][k] = in.readShort();
				}
			}
			shops = new short[in.readShort()][];
			for (int i = 0; i < shops.length; i++) {
				shops[i] = new short[in.readShort()];
				for (int k = 0; k < shops[i].length; k++) {
					shops[i][k] = in.readShort();
				}
			}
			in.close();
		} catch (Exception e) {
			System.out.println("Item.load()");
		}
	}

	public final int key;

	public final short[] data;

	public Item(int key, int count) {
		this.key = key;
		short[] v = values[key];
		data = new short[] { v[3], v[4], (short) count, v[5] };
	}

	public String getName() {
		return names[key];
	}

	public String getDescription() {
		return descriptions[key];
	}

	public int getPrice() {
		return values[key][0];
	}

	public int getIcon() {
		return values[key][1];
	}

	public int getKind() {
		return values[key][2];
	}

	public int getType() {
		return (data[3] >> 12) & 0xf;
	}

	/** The goods of shop type, one of each. */
	public static Item[] listForShop(byte type) {
		Item[] list = new Item[shops[type].length];
		for (int i = 0; i < list.length; i++) {
			list[i] = new Item(shops[type][i], 1);
		}
		return list;
	}
}
