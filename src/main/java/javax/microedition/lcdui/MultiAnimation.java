/*
 * Plays a tile-based sprite animation read from a binary stream. load fills tile rectangles within
 * a tileset image, frames built from placed tiles and collision boxes, and actions that list frame
 * numbers. mAction selects the action and mActionCurrentSequence holds each action's position in
 * its list; paint, collisionWith and getCollisionCount all find the current frame through these
 * two. load must run before any other method and setTilesetImage before paint, then setAction or
 * start clears mOver and each updateFrame call steps the position once.
 */
package javax.microedition.lcdui;

import com.dallezo.jessy.Util;

import java.io.DataInputStream;

public class MultiAnimation {
	private short mTileCount;
	private short mFrameCount;
	private short mActionCount;

	private short[] mTileX;
	private short[] mTileY;
	private short[] mTileWidth;
	private short[] mTileHeight;

	private short[] mInFrameTileCount;
	private short[][] mInFrameTileIndex;
	private short[][] mInFrameTileX;
	private short[][] mInFrameTileY;
	private byte[][] mInFrameTileTransform;

	private short[] mInFrameCollisionCount;
	private short[][] mInFrameCollisionX;
	private short[][] mInFrameCollisionY;
	private short[][] mInFrameCollisionWidth;
	private short[][] mInFrameCollisionHeight;

	private short[] mActionSequenceCount;
	private short[] mActionSequenceDelay;
	public boolean[] mActionSequenceLooped;
	private byte[][] mActionSequences;
	public byte mAction;
	private byte[] mActionCurrentSequence;

	private short mAnimationCounter;

	public Image mTilesetImage;

	public short mPositionX;

	public short mPositionY;

	public boolean mOver;

	/**
	 * Leaves every array null and mOver true; the other methods index these arrays, so load has to
	 * be called first.
	 */
	public MultiAnimation() {
		this.mTileCount = 0;
		this.mFrameCount = 0;
		this.mActionCount = 0;

		this.mTileX = null;
		this.mTileY = null;
		this.mTileWidth = null;
		this.mTileHeight = null;

		this.mInFrameTileCount = null;
		this.mInFrameTileIndex = null;
		this.mInFrameTileX = null;
		this.mInFrameTileY = null;
		this.mInFrameTileTransform = null;

		this.mInFrameCollisionCount = null;
		this.mInFrameCollisionX = null;
		this.mInFrameCollisionY = null;
		this.mInFrameCollisionWidth = null;
		this.mInFrameCollisionHeight = null;

		this.mActionSequenceCount = null;
		this.mActionSequenceDelay = null;

		this.mActionSequenceLooped = null;
		this.mActionSequences = null;
		this.mAction = 0;
		this.mActionCurrentSequence = null;

		this.mAnimationCounter = 0;

		this.mTilesetImage = null;

		this.mPositionX = 0;

		this.mPositionY = 0;

		this.mOver = true;
	}

	public boolean collisionWith(int[] targetRect, int[] collisionRect) {
		// Resolves the current frame number; & 0xFF reads the stored byte as unsigned, so a frame
		// stored as -56 becomes 200.
		int frame = this.mActionSequences[this.mAction][this.mActionCurrentSequence[this.mAction]] & 0xFF;

		// A frame with no collision boxes never enters the loop and never collides, although
		// computeCollisionRect would give it a 1x1 box.
		for (int i = 0; i < this.mInFrameCollisionCount[frame]; ++i) {
			computeCollisionRect(collisionRect, i);

			if (Util.sCollisionCheck(targetRect, collisionRect)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Fills rect as x, y, width, height for box index of the current frame, offset by
	 * mPositionX/mPositionY; with no boxes it gives a 1x1 rect at the position. The (short) casts
	 * wrap sums beyond 32767.
	 */
	public void computeCollisionRect(int[] rect, byte index) {
		int i = this.mActionSequences[this.mAction][this.mActionCurrentSequence[this.mAction]] & 0xFF;
		if (this.mInFrameCollisionCount[i] > 0)
			rect[0] = ((short) (this.mPositionX + this.mInFrameCollisionX[i][index]));
		else {
			rect[0] = this.mPositionX;
		}

		if (this.mInFrameCollisionCount[i] > 0)
			rect[1] = ((short) (this.mPositionY + this.mInFrameCollisionY[i][index]));
		else {
			rect[1] = this.mPositionY;
		}

		if (this.mInFrameCollisionCount[i] > 0)
			rect[2] = this.mInFrameCollisionWidth[i][index];
		else {
			rect[2] = 1;
		}

		if (this.mInFrameCollisionCount[i] > 0)
			rect[3] = this.mInFrameCollisionHeight[i][index];
		else
			rect[3] = 1;
	}

	public void computeCollisionRect(int[] rect, int index) {
		// Lets collisionWith pass its int loop index; the value is narrowed to byte before use.
		computeCollisionRect(rect, (byte) index);
	}

	public byte getAction() {
		return this.mAction;
	}

	public short getCollisionCount() {
		int i = this.mActionSequences[this.mAction][this.mActionCurrentSequence[this.mAction]] & 0xFF;

		return this.mInFrameCollisionCount[i];
	}

	public void load(DataInputStream file) {
		try {
			byte[] tag = new byte[4];

			file.read(tag);
			// Each block opens with a four-byte tag that must match exactly, and blocks must come
			// in the order SPHD, TLDT, FMDT, ACDT.
			if (!new String(tag).equals("SPHD")) {
				throw new RuntimeException(
						"Error: Invalid map data, bad SPHD block.");
			}
			// Counts are unsigned bytes, so each is 0 to 255; a zero count is rejected just below.
			this.mTileCount = (short) (file.readByte() & 0xFF);
			this.mFrameCount = (short) (file.readByte() & 0xFF);
			this.mActionCount = (short) (file.readByte() & 0xFF);
			if ((this.mTileCount < 1) || (this.mFrameCount < 1)
					|| (this.mActionCount < 1)) {
				throw new RuntimeException(
						"invalid sprite data, no tile, must define at least 1 tile, 1 frame, and 1 action with 1 seqence.");
			}

			file.read(tag);
			if (!new String(tag).equals("TLDT")) {
				throw new RuntimeException(
						"Error: Invalid map data, bad TLDT block.");
			}
			this.mTileX = new short[this.mTileCount];
			this.mTileY = new short[this.mTileCount];
			this.mTileWidth = new short[this.mTileCount];
			this.mTileHeight = new short[this.mTileCount];

			// Each tile is four big-endian shorts: source x, y, width and height within the
			// tileset image.
			for (int i = 0; i < this.mTileCount; ++i) {
				this.mTileX[i] = file.readShort();
				this.mTileY[i] = file.readShort();
				this.mTileWidth[i] = file.readShort();
				this.mTileHeight[i] = file.readShort();
			}

			file.read(tag);
			if (!new String(tag).equals("FMDT")) {
				throw new RuntimeException(
						"Error: Invalid map data, bad FMDT block.");
			}
			this.mInFrameTileCount = new short[this.mFrameCount];
			// Each frame has room for 256 placed tiles and 10 collision boxes.
			this.mInFrameTileIndex = new short[this.mFrameCount][256];
			this.mInFrameTileX = new short[this.mFrameCount][256];
			this.mInFrameTileY = new short[this.mFrameCount][256];
			this.mInFrameTileTransform = new byte[this.mFrameCount][256];

			this.mInFrameCollisionCount = new short[this.mFrameCount];
			this.mInFrameCollisionX = new short[this.mFrameCount][10];
			this.mInFrameCollisionY = new short[this.mFrameCount][10];
			this.mInFrameCollisionWidth = new short[this.mFrameCount][10];

			this.mInFrameCollisionHeight = new short[this.mFrameCount][10];

			for (int i = 0; i < this.mFrameCount; ++i) {
				this.mInFrameTileCount[i] = (short) (file.readByte() & 0xFF);
				// Collision data is only stored for frames that contain tiles
				if (this.mInFrameTileCount[i] > 0) {
					for (int j = 0; j < this.mInFrameTileCount[i]; ++j) {
						this.mInFrameTileIndex[i][j] = file.readShort();
						this.mInFrameTileX[i][j] = file.readShort();
						this.mInFrameTileY[i][j] = file.readShort();
						// The transform is stored as a short, but only its low byte is kept.
						this.mInFrameTileTransform[i][j] = ((byte) file
								.readShort());
					}

					// A frame with tiles is followed by its unsigned-byte box count and four
					// shorts per box.
					this.mInFrameCollisionCount[i] = (short) (file.readByte() & 0xFF);
					for (int k = 0; k < this.mInFrameCollisionCount[i]; ++k) {
						this.mInFrameCollisionX[i][k] = file.readShort();
						this.mInFrameCollisionY[i][k] = file.readShort();
						this.mInFrameCollisionWidth[i][k] = file.readShort();
						this.mInFrameCollisionHeight[i][k] = file.readShort();
					}
				}
			}

			file.read(tag);
			if (!new String(tag).equals("ACDT")) {
				throw new RuntimeException(
						"Error: Invalid map data, bad ACDT block.");
			}
			this.mActionSequenceCount = new short[this.mActionCount];
			this.mActionSequenceDelay = new short[this.mActionCount];

			this.mActionSequenceLooped = new boolean[this.mActionCount];
			// Each action list holds up to 100 frame numbers, one byte each, read back as unsigned
			// when used.
			this.mActionSequences = new byte[this.mActionCount][100];
			this.mActionCurrentSequence = new byte[this.mActionCount];
			for (int i = 0; i < this.mActionCount; ++i) {
				this.mActionSequenceCount[i] = (short) (file.readByte() & 0xFF);
				this.mActionSequenceDelay[i] = (short) (file.readByte() & 0xFF);

				// readBoolean treats any nonzero byte as true.
				this.mActionSequenceLooped[i] = file.readBoolean();
				for (int j = 0; j < this.mActionSequenceCount[i]; ++j) {
					this.mActionSequences[i][j] = file.readByte();
				}
			}

			setAction((byte) 0);
		} catch (Exception e) {
			// Any read or format error is printed and swallowed, leaving the fields as filled up
			// to that point.
			e.printStackTrace();
		}

		// setAction cleared mOver, but this sets it again, so a loaded animation counts as over
		// until start or setAction.
		this.mOver = true;
	}

	public void paint(Graphics g) {
		paint(g, 0xFFFFFF);
	}

	public void paint(Graphics g, int color) {
		int frame = this.mActionSequences[this.mAction][this.mActionCurrentSequence[this.mAction]] & 0xFF;
		short countTile = this.mInFrameTileCount[frame];

		// Each tile is clipped to its destination box and the whole tileset drawn shifted so the
		// tile's source corner lands there; source (32,16), position (100,50) and offset (4,0)
		// give a clip at (104,50) and the image drawn at (72,34).
		for (int i = 0; i < countTile; ++i) {
			short offsetX = this.mInFrameTileX[frame][i];
			short offsetY = this.mInFrameTileY[frame][i];
			byte transform = this.mInFrameTileTransform[frame][i];

			short tileIndex = this.mInFrameTileIndex[frame][i];
			short srcX = this.mTileX[tileIndex];
			short srcY = this.mTileY[tileIndex];
			short width = this.mTileWidth[tileIndex];
			short height = this.mTileHeight[tileIndex];

			g.setClip(this.mPositionX + offsetX, this.mPositionY + offsetY, width, height);
			if (transform == 0)
				g.drawImage(this.mTilesetImage, this.mPositionX + offsetX - srcX,
						this.mPositionY + offsetY - srcY);
			else {
				// Non-zero transforms pass the source rectangle, transform and colour to
				// drawImageTransform instead of drawing the shifted full image.
				g.drawImageTransform(this.mTilesetImage, srcX, srcY, width, height,
						this.mPositionX + offsetX, this.mPositionY + offsetY, transform,
						color);
			}
		}
		// Restores a fixed 320x480 clip after the tiles.
		g.setClip(0, 0, 320, 480);
	}

	public void paintFrame(Graphics g, int frame) {
		// Sets a position in the current action's list, not a frame number, and that position
		// stays for later updateFrame and paint calls.
		this.mActionCurrentSequence[this.mAction] = ((byte) frame);
		paint(g, 0xFFFFFF);
	}

	public void reset() {
		// Only the current action's position is reset; other actions keep theirs.
		this.mActionCurrentSequence[this.mAction] = 0;
	}

	public void setAction(byte action) {
		// An out-of-range action falls back to action 0; either way the position restarts at 0 and
		// mOver is cleared.
		if ((action < 0) || (action >= this.mActionCount)) {
			this.mAction = 0;
			this.mActionCurrentSequence[this.mAction] = 0;
			this.mOver = false;
			return;
		}

		this.mAction = action;
		this.mActionCurrentSequence[this.mAction] = 0;
		this.mOver = false;
	}

	public void setActionLooped(int action, boolean looped) {
		this.mActionSequenceLooped[action] = looped;
	}

	public void setTilesetImage(Image image) {
		this.mTilesetImage = image;
	}

	/**
	 * Maps a negative byte value into 0..255, so -1 becomes 255; other values come back unchanged.
	 */
	public int signedByte2Unsigned(int value) {
		if (value < 0) {
			value += 256;
		}
		return value;
	}

	public void start() {
		reset();
		// Restarts the current action from its first entry and marks it running.
		this.mOver = false;
	}

	public void updateFrame() {
		++this.mAnimationCounter;
		// The mask keeps the counter within 0..32767 as it wraps.
		this.mAnimationCounter &= 0x7FFF;

		// Next position: with 4 entries and position 3 it becomes 4, which reaches the end and
		// goes to Util.sClampShortLoop or Util.sClampShort with bounds 0 and 3; only the
		// non-looped case sets mOver.
		short s = ((short) (1 + this.mActionCurrentSequence[this.mAction]));

		if (s >= this.mActionSequenceCount[this.mAction]) {
			if (this.mActionSequenceLooped[this.mAction])
				s = Util.sClampShortLoop((short) 0, s, (short) (this.mActionSequenceCount[this.mAction] - 1));
			else {
				s = Util.sClampShort((short) 0, s, (short) (this.mActionSequenceCount[this.mAction] - 1));
				this.mOver = true;
			}
		}

		// The position is stored back as a byte, so it must fit in one.
		this.mActionCurrentSequence[this.mAction] = ((byte) s);
	}
}
