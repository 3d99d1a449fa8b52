import java.io.DataInputStream;
import java.io.IOException;

public class AnimationResource {

	public String[] strings;
	public FrameTable[] animations;

	/**
	 * Expects an 8-byte signature followed by exactly two tagged blocks. The stream is closed after
	 * the two blocks, on a failed block read and on a bad signature.
	 */
	public AnimationResource(String name) throws IOException {
		DataInputStream dis = new DataInputStream(this.getClass().getResourceAsStream(name));
		/** save the first 8 byte in buffer. */
		byte[] bHead = new byte[8];
		dis.readFully(bHead);

		/** check the tag of the file. */
		if (bHead[0] == -37 && bHead[1] == 13 && bHead[2] == 59
				&& bHead[3] == -49 && bHead[4] == 103 && bHead[5] == -104
				&& bHead[6] == 74 && bHead[7] == -46) {

			try {
				readBlock(dis);// read the first block data.
				readBlock(dis);// read the second block data.
				dis.close();
			} catch (IOException ex) {
				dis.close();
				throw ex;
			}
		} else {
			dis.close();
			throw new IOException("IOException: file signature error!");
		}
	}

	/**
	 * animations stays null unless a TABL block was read.
	 */
	public FrameTable getAnimation() {
		return animations[0];
	}

	/**
	 * Reads little-endian, unlike DataInputStream.readInt, so bytes 01 00 00 00 give 1.
	 */
	private int readInt(DataInputStream dis) throws IOException {
		byte[] bytes = new byte[4];
		dis.readFully(bytes);
		return (bytes[0] & 0xff) | ((bytes[1] & 0xff) << 8) | ((bytes[2] & 0xff) << 16)
				| ((bytes[3] & 0xff) << 24);
	}

	private void readBlock(DataInputStream dis) throws IOException {
		int i, j, len, count, start, end, value;
		byte[] bTitle = new byte[4];
		dis.readFully(bTitle);
		if ('S' == bTitle[0] && 'T' == bTitle[1] && 'R' == bTitle[2] && 'S' == bTitle[3]) {
			int strCount = readInt(dis);
			strings = new String[strCount];

			for (i = 0; i < strCount; i++) {
				int strLen = readInt(dis);
				byte[] strBytes = new byte[strLen];
				dis.readFully(strBytes);
				strings[i] = new String(strBytes);
			}

		} else if ('T' == bTitle[0] && 'A' == bTitle[1] && 'B' == bTitle[2] && 'L' == bTitle[3]) {
			count = readInt(dis);
			animations = new FrameTable[count];
			for (i = 0; i < count; i++) {
				len = readInt(dis);
				animations[i] = new FrameTable();
				// A zero-length table leaves ids and types null.
				if (0 != len) {
					animations[i].ids = new int[len];
					animations[i].types = new int[len];

					for (j = 0; j < len; j++) {
						value = readInt(dis);
						animations[i].ids[j] = animations[i].decodeOffset(value);
						animations[i].types[j] = animations[i].typeOf(value);
					}
				}
				start = readInt(dis);
				end = readInt(dis);
				// The range is inclusive, so start 3 and end 5 give three extras. start is kept as
				// offset.
				animations[i].extras = new int[end - start + 1];
				for (j = 0; j <= end - start; j++) {
					animations[i].extras[j] = readInt(dis);
				}
				animations[i].offset = start;
				animations[i].owner = this;
			}

		} else {
			System.out.println("Error! Unknown block data!");
		}
	}
}
