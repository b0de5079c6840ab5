/*
 * Keeps four name/score pairs in a record store, where record IDs 1-4 match array slots 0-3. The
 * constructor opens the store without creating it and reads every record. If the store does not
 * exist, it creates it, fills the arrays with defaults and writes four default records. The store
 * is closed after each operation. Callers set a 1-based slot and score through `setSlotAndScore`
 * before calling `isNewRecord` or `saveEntry`; `saveEntry` updates memory and rewrites only that
 * slot's record.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * 	游戏数据
 * 
 */
public class HighScoreStore
{
	private static final String storeName = "liondance";

	/**
	 * 1-based slot number; `isNewRecord` and `saveEntry` read `[currentIndex - 1]`, so a value of
	 * 0 fails there.
	 */
	protected int currentIndex = 0;

	protected String names[];

	protected int scores[];

	protected int currentScore = 0;

	private RecordStore store = null;

	private final int recordCount = 4;

	public HighScoreStore()
	{
		scores = new int[recordCount];
		names = new String[recordCount];
		openStore();
	}

	private void closeStore()
	{
		try
		{
			if (store != null)
				store.closeRecordStore();
			store = null;
		} catch (RecordStoreException rse)
		{
		}
	}

	/**
	 * One default record is encoded once and added four times; in a freshly created store,
	 * `addRecord` gives these records IDs 1 to 4.
	 */
	private void writeDefaults() throws Exception
	{		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dataOutputStream = new DataOutputStream(baos);
		byte[] bytes = null;
		dataOutputStream.writeUTF("未知");
		dataOutputStream.writeInt(999);
		bytes = baos.toByteArray();
		
		for (int i = 0; i < recordCount; i++)
		{
			store.addRecord(bytes, 0, bytes.length);
		}
		dataOutputStream.close();
	}

	/**
	 * 是否是新增记录
	 * @return
	 */
	public boolean isNewRecord()
	{
		// Returns true when the stored score in the slot is larger than the current score.
		if (scores[currentIndex - 1] > currentScore)
		{
			return true;
		}
		return false;
	}

	private void loadRecords() throws Exception
	{
		// Each record is read into this fixed 36-byte buffer: 2 length bytes, the UTF-8 name, then
		// a 4-byte score. A name of 10 characters takes at most 30 bytes, so 2+30+4=36.
		byte recBuffer[] = new byte[36];
		ByteArrayInputStream bain = new ByteArrayInputStream(recBuffer);
		DataInputStream dis = new DataInputStream(bain);
		
		for (int i = 0; i < recordCount; i++)
		{
			// Record IDs are 1-based, so slot i is read from record i+1.
			store.getRecord(i+1, recBuffer, 0);
			names[i] = dis.readUTF();
			scores[i] = dis.readInt();
			// Rewinds the stream to the start of the buffer so that the next record is decoded
			// from offset 0.
			dis.reset();
		}
		dis.close();
	}

	/**
	 * 载入游戏数据
	 */
	private void openStore()
	{
		try
		{
			// With `false`, a missing store throws a `RecordStoreException` subclass, which sends
			// control to the create-and-default branch below.
			store = RecordStore.openRecordStore(storeName, false);
			loadRecords();
		} catch (RecordStoreException rse)
		{
			try
			{
				store = RecordStore.openRecordStore(storeName, true);
				for (int i = 0; i < recordCount; i++)
				{
					names[i] = "未知";
					scores[i] = 999;
				}
				writeDefaults();
			} catch (Exception ex)
			{
				System.out.println("Error initial dataset");
			}
		} catch (Exception ex)
		{
			System.out.println("Error loading dataset");
		} finally
		{
			// Runs on every path, so the store is never left open after loading.
			closeStore();
		}
	}

	/**
	 * 重置游戏成绩
	 */
	public void resetScore()
	{
		currentScore = 0;
	}

	/**
	 * 保存游戏记录
	 * @param name
	 */
	public void saveEntry(String name)
	{
		int index = currentIndex;
		scores[index - 1] = currentScore;
		names[index - 1] = name;
		writeRecord(index);
	}

	public void setSlotAndScore(int indexNumber, int currentScore)
	{
		this.currentIndex = indexNumber;
		this.currentScore = currentScore;
	}

	/**
	 * 修改记录
	 * @param slot
	 */
	private void writeRecord(int slot)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dataOutputStream = new DataOutputStream(baos);
		try
		{
			// The store is reopened here because `openStore` and each earlier write close it when
			// they finish.
			store = RecordStore.openRecordStore(storeName, false);
			int index = slot - 1;
			dataOutputStream.writeUTF(names[index]);
			dataOutputStream.writeInt(scores[index]);
			byte[] bytes = baos.toByteArray();			
			store.setRecord(index+1, bytes, 0, bytes.length);
			baos.reset();
			dataOutputStream.close();
		} catch (Exception ex)
		{
			System.out.println("Error updating record" + slot);
		} finally
		{
			closeStore();
		}
	}
}
