/*
 * Stores game data in three MIDP record stores. "PayRecord" holds one int in record 1. "save"
 * holds numbered records, each a run of ints followed by UTF strings: record 1 holds the sound
 * flag and record 2 the five best scores plus their count. "Settings" holds one key/value string
 * pair per record and is searched linearly. The static helpers open and close a store on every
 * call. Failures are printed or ignored, and callers get defaults such as -1, null, "" or zeros.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class SaveData {
	int unusedCounter;
	int mode;
	int lastIndex;
	int selectedIndex;
	int pendingSlot;
	/**
	 * These strings are written after the ints of both record 1 and record 2, and are overwritten
	 * by whichever record is loaded last.
	 */
	public String[] stringValues;
	int lastScore;
	int bestScore;
	int retryCount;
	int levelIndex;
	int coinCount;
	int[] unusedScores;
	/**
	 * Number of filled score slots, kept between 0 and 5 and stored as the last int of record 2.
	 */
	int scoreCount;
	/**
	 * The best scores, highest first. Empty slots hold 0.
	 */
	public int[] scores;
	/**
	 * Only loadStoredInt and saveInt use this store. The other methods name "save" and "Settings"
	 * directly.
	 */
	String recordStoreName;

	public SaveData() {
		mode = 0;
		unusedCounter = 0;
		recordStoreName = "PayRecord";
		stringValues = new String[2];
		stringValues[0] = "";
		stringValues[1] = "";
		unusedScores = new int[5];
		scores = new int[5];
		// The scores are read here, so a new instance already reflects record 2.
		loadScores();
	}

	/**
	 * Reads the first int of record 1 in "PayRecord". Returns -1 when the store is empty or an
	 * error occurs.
	 */
	public int loadStoredInt() {
		int result = -1;

		try {
			RecordStore store = RecordStore.openRecordStore(recordStoreName, true);
			if (store.getNumRecords() > 0) {
				byte[] record = store.getRecord(1);
				ByteArrayInputStream stream = new ByteArrayInputStream(record);
				DataInputStream dataStream = new DataInputStream(stream);
				result = dataStream.readInt();
				dataStream.close();
				stream.close();
			}

			if (store != null) {
				store.closeRecordStore();
			}
		} catch (RecordStoreNotOpenException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * With no saved record, both values stay 0, so sound counts as on by default. Only the pair
	 * 11, 11 means off.
	 */
	public boolean isSoundOn() {
		int[] values = new int[2];
		loadRecord(1, values, stringValues);
		if (values[0] == 11 && values[1] == 11) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Overwrites record 1 if the store already has records, and otherwise adds the first one.
	 */
	public void saveInt(int value) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		DataOutputStream dataStream = new DataOutputStream(stream);

		try {
			dataStream.writeInt(value);
			dataStream.flush();

			byte[] bytes = stream.toByteArray();
			RecordStore store = RecordStore.openRecordStore(recordStoreName, true);
			if (store.getNumRecords() > 0) {
				store.setRecord(1, bytes, 0, bytes.length);
			} else {
				store.addRecord(bytes, 0, bytes.length);
			}

			stream.close();
			dataStream.close();
			store.closeRecordStore();
		} catch (RecordStoreNotOpenException e) {
			e.printStackTrace();
		} catch (InvalidRecordIDException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Turning sound on saves two zeros, which isSoundOn reads as on.
	 */
	public void setSoundOn(boolean soundOn) {
		int[] values = new int[2];
		if (!soundOn) {
			values[0] = 11;
			values[1] = 11;
		}

		// The strings go after the two ints, so the layout matches what isSoundOn reads back.
		saveRecord(1, values, stringValues);
	}

	/**
	 * Adds an empty record and then fills the record at the given index with the key/value pair.
	 * Failures at either step are printed, not thrown.
	 */
	private static void createSettingRecord(String key, String value, RecordStore store, int index) {
		try {
			store.addRecord(null, 0, 0);

			try {
				writeSettingRecord(key, value, store, index);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (RecordStoreNotOpenException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}

	String defaultValue(String key) {
		return "";
	}

	/**
	 * For example, with scores {50,40,30,0,0} and score 35: the loop stops at i=2, the last three
	 * entries shift down, and the result is {50,40,35,30,0}. A score equal to an existing entry
	 * lands after it. A score no higher than all five changes nothing and saves nothing.
	 */
	void insertScore(int score) {
		// scores followed by the number of stored entries
		int[] values = new int[scores.length + 1];

		for (int i = 0; i < 5; i++) {
			if (score > scores[i]) {
				for (int j = 4; j > i; j--) {
					scores[j] = scores[j - 1];
				}

				scores[i] = score;

				for (int j = 0; j < scores.length; j++) {
					values[j] = scores[j];
				}
				scoreCount++;
				// Once all five slots are filled, an inserted score pushes the lowest one out, so
				// the count stops at 5.
				if (scoreCount > 5) {
					scoreCount = 5;
				}
				values[values.length - 1] = scoreCount;
				saveRecord(2, values, stringValues);
				return;
			}
		}

	}

	/**
	 * Fills values and then strings in place, in the same order saveRecord wrote them. If the
	 * record is missing, both arrays keep their contents. If decoding fails partway, the entries
	 * already read stay filled.
	 */
	public static void loadRecord(int index, int[] values, String[] strings) {
		try {
			byte[] bytes = readRecord(index);
			if (bytes == null) {
				return;
			}

			DataInputStream stream = new DataInputStream(new ByteArrayInputStream(bytes));
			int i;
			if (values != null) {
				for (i = 0; i < values.length; ++i) {
					values[i] = stream.readInt();
				}
			}

			if (strings != null) {
				for (i = 0; i < strings.length; ++i) {
					strings[i] = stream.readUTF();
				}
			}

			stream.close();
		} catch (Exception e) {
			System.out.println("load rms error");
		}

	}

	/**
	 * The index must be below the record count. Record 2 is therefore read only once the store has
	 * at least three records, which matches the padding done in writeRecord.
	 */
	public static byte[] readRecord(int index) {
		try {
			RecordStore store = RecordStore.openRecordStore("save", true);
			if (store.getNumRecords() <= index) {
				store.closeRecordStore();
				return null;
			}

			byte[] record = store.getRecord(index);
			store.closeRecordStore();
			return record;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Only the exact text "true" gives true. A missing key gives false.
	 */
	public static boolean getBooleanSetting(String key) {
		String value = getStringSetting(key);
		if (value.equals("")) {
			return false;
		} else {
			return value.equals("true");
		}
	}

	/**
	 * A missing key gives 0. The stored text is parsed as a decimal int.
	 */
	public static int getIntSetting(String key) {
		String value = getStringSetting(key);
		return value.equals("") ? 0 : Integer.parseInt(value);
	}

	/**
	 * Each record holds the key followed by the value. The first record whose key matches wins,
	 * and "" is returned when no record matches.
	 */
	public static String getStringSetting(String key) {
		RecordStore store = null;
		String value = "";

		try {
			store = RecordStore.openRecordStore("Settings", true);
			int numRecords = store.getNumRecords();

			for (int i = 1; i <= numRecords; ++i) {
				byte[] data = store.getRecord(i);
				// Records added empty hold no data, so getRecord gives null for them and they are
				// skipped.
				if (data != null) {
					DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data));
					String currentKey = stream.readUTF();
					if (currentKey.equals(key)) {
						value = stream.readUTF();
						break;
					}
				}
			}

			store.closeRecordStore();
			return value;
		} catch (Exception e) {
			e.printStackTrace();
			if (store != null) {
				try {
					store.closeRecordStore();
				} catch (Exception e1) {
				}
			}
		}

		return value;
	}

	/**
	 * Reads five scores and then the count from record 2. If the record is missing, everything
	 * reads as zero.
	 */
	public void loadScores() {
		int[] values = new int[scores.length + 1];
		loadRecord(2, values, stringValues);
		for (int i = 0; i < scores.length; i++) {
			scores[i] = values[i];
		}
		scoreCount = values[values.length - 1];
	}

	/**
	 * Ints are written as 4 bytes each and strings with a length prefix, so loadRecord must use
	 * the same array lengths. A failed write is skipped, and whatever was encoded so far is still
	 * stored.
	 */
	public static void saveRecord(int index, int[] values, String[] strings) {
		try {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			DataOutputStream dataStream = new DataOutputStream(stream);

			try {
				int i;
				if (values != null) {
					for (i = 0; i < values.length; ++i) {
						dataStream.writeInt(values[i]);
					}
				}
			} catch (Exception e) {
			}

			try {
				int i;
				if (strings != null) {
					for (i = 0; i < strings.length; ++i) {
						dataStream.writeUTF(strings[i]);
					}
				}
			} catch (Exception e) {
			}

			writeRecord(index, stream.toByteArray());
			dataStream.close();
			stream.close();
		} catch (Exception e) {
			System.out.println("save error " + e.getMessage());
		}

	}

	/**
	 * Pads the store with empty records until the count exceeds the index, then overwrites that
	 * record.
	 */
	public static void writeRecord(int index, byte[] data) {
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore("save", true);
			int numRecords = store.getNumRecords();
			// For example, an empty store with index 2 adds three empty records before record 2 is
			// set.
			if (numRecords <= index) {
				for (int i = numRecords; i <= index; ++i) {
					store.addRecord(null, 0, 0);
				}
			}

			store.setRecord(index, data, 0, data.length);
			store.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
			if (store != null) {
				try {
					store.closeRecordStore();
				} catch (Exception e1) {
				}
			}
		}

	}

	public static void setBooleanSetting(String key, boolean value) {
		if (value) {
			setStringSetting(key, "true");
		} else {
			setStringSetting(key, "false");
		}
	}

	public static void setIntSetting(String key, int value) {
		setStringSetting(key, "" + value);
	}

	/**
	 * Rewrites the first record whose key matches. Otherwise it creates a record at the id just
	 * past the current count.
	 */
	public static void setStringSetting(String key, String value) {
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore("Settings", true);
			int numRecords = store.getNumRecords();
			boolean saved = false;

			for (int i = 1; i <= numRecords; ++i) {
				byte[] data = store.getRecord(i);
				if (data != null) {
					DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data));
					String currentKey = stream.readUTF();
					if (currentKey.equals(key)) {
						writeSettingRecord(key, value, store, i);
						saved = true;
						break;
					}
				}
			}

			if (!saved) {
				createSettingRecord(key, value, store, numRecords + 1);
			}

			store.closeRecordStore();
			return;
		} catch (Exception e) {
			e.printStackTrace();
			if (store != null) {
				try {
					store.closeRecordStore();
				} catch (Exception e1) {
				}
			}

		}
	}

	/**
	 * Uses the same key-then-value layout that getStringSetting reads.
	 */
	private static void writeSettingRecord(String key, String value, RecordStore store, int index)
			throws InvalidRecordIDException, RecordStoreNotOpenException, RecordStoreException, IOException {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		DataOutputStream dataStream = new DataOutputStream(stream);
		dataStream.writeUTF(key);
		dataStream.writeUTF(value);
		byte[] data = stream.toByteArray();
		store.setRecord(index, data, 0, data.length);
		dataStream.close();
		stream.close();
	}
}
