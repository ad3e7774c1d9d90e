/*
 * Keeps one shared Record of high scores, stage lock, sound and music flags and mode unlocks, and
 * stores it in one save file through the stream methods of Global.gGameActivity. load fills the
 * record from the file, or writes the current record when no input stream comes back, so a file
 * exists for later loads. save rewrites the whole file. Record is an inner class so that saveScore
 * can call the enclosing manager's save() right after it inserts a score. The tables hold two
 * blocks of ten entries: type 0 at indices 0 to 9 and type 1 at 10 to 19.
 */
package com.dallezo.jessy;

import com.syvibex.Global;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RecordManager {
	static private final String RECORD_NAME = "shucaibaoweizhan.sav";
	
	static private RecordManager INSTANCE;
	public Record record = new Record();
	
	/**
	 * Creates the instance lazily on first call; each later call returns that same manager and its
	 * record.
	 */
	public static RecordManager getInstance() {
		if (INSTANCE == null)
			INSTANCE = new RecordManager();
		return INSTANCE;
	}
	
	public Record getRecord() {
		return record;
	}

	public int load() {
		int score = 0;

		InputStream is = Global.gGameActivity.openSaveFileInputStream(RECORD_NAME);
		if (is != null) {
			// Fields are overwritten in the order write() stored them; a read error partway leaves
			// the remaining fields at their previous values.
			record.read(new DataInputStream(is));
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else {
			// no save file yet: write the defaults
			OutputStream os = Global.gGameActivity.openSaveFileOutputStream(RECORD_NAME);
			DataOutputStream dos = new DataOutputStream(os);
			record.write(dos);
			try {
				os.close();
				dos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return score;
	}

	public void save() {
		OutputStream os = Global.gGameActivity.openSaveFileOutputStream(RECORD_NAME);
		DataOutputStream dos = new DataOutputStream(os);
		record.write(dos);
		try {
			os.close();
			dos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void saveSettings() {
		 save();
	}
	
	/**
	 * RecordManager.Record
	 */
	public class Record {
		public boolean unlockStoryMode;
		public boolean unlockQuickMode;

		/**
		 * Both unlock flags start false; initTopScore then fills the tables, the stage lock, and
		 * the sound and music flags.
		 */
		public Record() {
			unlockStoryMode = false;
			unlockQuickMode = false;
			initTopScore();
		}

		public static final int RECORD_NUM_PER_TYPE = 10;
		public static final int RECORD_NUM = 20;

		public int score[] = new int[RECORD_NUM];
		public String names[] = new String[RECORD_NUM];
		public int stageLock;
		public int soundEnable;
		public int musicEnable;

		private void initTopScore() {
			names[0] = "";
			score[0] = 0;
			names[1] = "";
			score[1] = 0;
			names[2] = "";
			score[2] = 0;
			names[3] = "";
			score[3] = 0;
			names[4] = "";
			score[4] = 0;
			names[5] = "";
			score[5] = 0;
			names[6] = "";
			score[6] = 0;
			names[7] = "";
			score[7] = 0;
			names[8] = "";
			score[8] = 0;
			names[9] = "";
			score[9] = 0;
			// type 1 entries
			names[10] = "";
			score[10] = 0;
			names[11] = "Alpha";
			score[11] = 900;
			names[12] = "Bravo";
			score[12] = 800;
			names[13] = "Charlie";
			score[13] = 700;
			names[14] = "Delta";
			score[14] = 600;
			names[15] = "Echo";
			score[15] = 500;
			names[16] = "Foxtrot";
			score[16] = 400;
			names[17] = "Hotel";
			score[17] = 300;
			names[18] = "ABC";
			score[18] = 200;
			names[19] = "Delta";
			score[19] = 10;

			stageLock = 0;
			soundEnable = 1;
			musicEnable = 1;
		}

		/**
		 * The layout must match write() exactly: 20 ints for scores, 20 UTF strings for names,
		 * stageLock, soundEnable and musicEnable as ints, then the two unlock booleans.
		 */
		private void read(DataInputStream dis) {
			try {
				for (int i = 0; i < score.length; i++) {
					score[i] = dis.readInt();
				}
				for (int i = 0; i < names.length; i++) {
					names[i] = dis.readUTF();
				}
				stageLock = dis.readInt();
				soundEnable = dis.readInt();
				musicEnable = dis.readInt();
				unlockStoryMode = dis.readBoolean();
				unlockQuickMode = dis.readBoolean();
			} catch (IOException e) {
				System.out.println("read error!");
			}
		}

		private void write(DataOutputStream dos) {
			try {
				for (int i = 0; i < score.length; i++) {
					dos.writeInt(score[i]);
				}
				for (int i = 0; i < names.length; i++) {
					// writeUTF throws on null, so a missing name is stored as an empty string.
					if (names[i] == null)
						names[i] = "";
					dos.writeUTF(names[i]);
				}
				dos.writeInt(stageLock);
				dos.writeInt(soundEnable);
				dos.writeInt(musicEnable);
				dos.writeBoolean(unlockStoryMode);
				dos.writeBoolean(unlockQuickMode);
			} catch (IOException e) {
				System.out.println("save failed.");
			}
		}

		/**
		 * Returns the block-relative slot of the first entry whose score is strictly lower, or -1
		 * if none is. Equal scores stay above the new one. Example: type 0 holds all zeros after
		 * reset, so score 5 gives 0, and score 0 gives -1.
		 */
		public int getTopXPosition(int score, int type) {
			int ret = -1;

			if (type == 0) {
				for (int i = 0; i < RECORD_NUM_PER_TYPE; i++) {
					if (this.score[i] < score) {
						ret = i;
						break;
					}
				}
			} else {
				for (int i = RECORD_NUM_PER_TYPE; i < RECORD_NUM; i++) {
					if (this.score[i] < score) {
						ret = i - RECORD_NUM_PER_TYPE;
						break;
					}
				}
			}
			return ret;
		}

		public void reset() {
			initTopScore();
		}

		/**
		 * Expects type 0 or 1, which selects the block starting at p. Entries from p+8 down to
		 * p+ret each move one slot down, so the block's last entry is dropped. Example: type 0,
		 * ret 3 moves entries 3..8 to 4..9, then writes at 3. The file is saved only when a slot
		 * is found.
		 */
		public int saveScore(String name, int score, int type) {
			int ret = this.getTopXPosition(score, type);
			int p = type * RECORD_NUM_PER_TYPE;
			if (ret != -1) {
				for (int i = p + RECORD_NUM_PER_TYPE - 2; i >= p + ret; i--) {
					this.score[i + 1] = this.score[i];
					this.names[i + 1] = this.names[i];
				}
				this.score[p + ret] = score;
				this.names[p + ret] = name;
				
				save();
			}
			return ret;
		}
		}
}
