/**
 * Resolves an id to either a number or a child FrameTable from owner.animations. A positive id is
 * a 1-based index into the parallel ids and types arrays. A zero or negative id is negated and
 * looked up in extras from offset, each entry packing a 2-bit type with a 30-bit signed value.
 * Type 1 yields a number and type 3 a child; anything else gives 0 or null.
 */
public class FrameTable {

	public int[] ids;

	public int[] types;

	public int[] extras;

	public AnimationResource owner;

	public int offset;

	public FrameTable() {
	}

	public int getValue(int id) {
		if (id > 0) {
			if (id <= this.types.length) {
				if (1 == this.types[id - 1]) {
					return this.ids[id - 1];
				}
			}
		} else {
			// Zero stays zero here, so id 0 resolves only when offset is 0 or below.
			id = -id;
			if (this.offset <= id && id < this.offset + this.extras.length) {
				if (1 == this.typeOf(this.extras[id - this.offset])) {
					return this.decodeOffset(this.extras[id - this.offset]);
				}
			}
		}
		return 0;
	}

	public FrameTable getChild(int id) {
		if (id > 0) {
			if (id <= this.types.length) {
				if (3 == this.types[id - 1]) {
					return this.owner.animations[this.ids[id - 1]];
				}
			}
		} else {
			id = -id;
			if (this.offset <= id && id < this.offset + this.extras.length) {
				if (3 == this.typeOf(this.extras[id - this.offset])) {
					return this.owner.animations[this.decodeOffset(this.extras[id - this.offset])];
				}
			}
		}
		return null;
	}

	public int[] getIds() {
		return this.ids;
	}

	public int size() {
		return this.ids.length;
	}

	public int typeOf(int i) {
		// The top two bits hold the type, so 0x40000005 gives 1.
		return (i >> 30) & 3;
	}

	/**
	 * Bit 29 is the value's sign and the type bits are dropped, so 0x20000001 becomes 0xE0000001,
	 * a negative number.
	 */
	public int decodeOffset(int i) {
		// Sign-Extend the last 30bits
		return (0 == ((i >> 29) & 1)) ? (i & 0x1FFFFFFF) : (i | 0xE0000000);
	}
}
