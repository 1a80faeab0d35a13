/*
 * Keeps a game's scores, two on/off settings and a saved-game blob as records in a MIDP record
 * store, and opens and closes the store around each operation. On first run initScores lays out
 * five records in order: 1 minimum score, 2 high score, 3 sound, 4 vibration and 5 save data. On
 * later runs it can only raise records 1 and 2. The string helpers wrap each value with
 * DataOutputStream.writeUTF and read it back with readUTF, while the save helpers move raw bytes.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * All members are static, so callers use the class without an instance.
 */
public final class RecordStoreUtil {

    /**
     * Handle used by initScores, readHighScore and the save helpers; each of them reassigns it by
     * opening the store before use.
     */
    private static RecordStore store;

    public static void initScores(String gameName, int minScore, int score) {

        // A single zero byte is the empty save; the menu code treats a record 5 longer than one
        // byte as a saved game.
        byte emptySave[] = new byte[1];
        emptySave[0] = 0;
        try {
            // opening the database if present, else creating a new database.
            store = RecordStore.openRecordStore(gameName, true);
            // A new store has no records, and addRecord then gives out IDs 1 to 5 in call order,
            // which fixes the layout that the readers below address by ID.
            int recordCount = store.getNumRecords();
            if (recordCount <= 0) {
                // store initial data in store ,so that high score will be
                // displayed as 0.
                RecordStoreUtil.writeString(String.valueOf(minScore), 1, true);
                RecordStoreUtil.writeString(String.valueOf(score), 2, true);
                RecordStoreUtil.writeString("0", 3, true);//Default sound setting
                RecordStoreUtil.writeString("0", 4, true);//Default vibration setting
                RecordStoreUtil.writeSaveData(emptySave, 5, true);
            } else {
                // Records 1 and 2 only ever rise: with 120 stored, a score of 90 leaves it and 150
                // replaces it. A record that is not a number makes parseInt throw, and the catch
                // below swallows it and skips the remaining steps.
                int previousMinScoreValue = Integer.parseInt(RecordStoreUtil.readString(1));

                if (minScore > previousMinScoreValue) {
                    RecordStoreUtil.writeString(String.valueOf(minScore), 1, false);
                }

                int previousScoreValue = Integer.parseInt(RecordStoreUtil.readString(2));

                if (score > previousScoreValue) {
                    RecordStoreUtil.writeString(String.valueOf(score), 2, false);
                }
            }
            store.closeRecordStore();

        } catch (Exception e) {
        }
    }

    /**
     * Decodes one writeUTF-encoded string from record recId of the store named "Fight"; any
     * failure, such as a missing record, yields the empty string instead of an exception.
     */
    public static String readString(int recId) {

        String read = "";
        try {
            RecordStore recordStore = RecordStore.openRecordStore("Fight", true);
            byte[] data = recordStore.getRecord(recId);
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            read = dis.readUTF();
            recordStore.closeRecordStore();
            dis.close();
            bais.close();

        } catch (Exception e) {
        }
        return read;
    }

    /**
     * Encodes writeStr with writeUTF, a two-byte length followed by the characters, so "0" takes
     * three bytes. It then either appends a new record, whose ID the store picks and recId does
     * not affect, or overwrites record recId.
     */
    public static void writeString(String writeStr, int recId, boolean addNewRecord) {

        try {
            ByteArrayOutputStream boas = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(boas);
            dos.writeUTF(writeStr);
            dos.flush();
            RecordStore recordStore = RecordStore.openRecordStore("Fight", true);
            byte[] data = boas.toByteArray();
            if (addNewRecord) {
                recordStore.addRecord(data, 0, data.length);
            } else {
                recordStore.setRecord(recId, data, 0, data.length);
            }
            recordStore.closeRecordStore();
            dos.flush();
            dos.close();
            boas.close();
        } catch (Exception e) {
        }
    }

    /**
     * Returns record 2 as an int once the store has at least two records, and -1 otherwise. It
     * also returns -1 when opening fails or when record 2 does not parse as a number, since
     * parseInt then throws into the catch.
     */
    public static int readHighScore(String gameName) {
        try {
            store = RecordStore.openRecordStore(gameName, true);
            // The store is closed before readString, which opens its own handle on the store.
            int recordSize = store.getNumRecords();
            if (recordSize > 1) {
                store.closeRecordStore();
                return Integer.parseInt(RecordStoreUtil.readString(2));
            } else {
                store.closeRecordStore();
                return -1;
            }
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Appends saveData as a new record when isNew is set, otherwise replaces record 5 with it.
     */
    public static void writeSaveData(byte saveData[], int recId, boolean isNew) {
        try {
            store = RecordStore.openRecordStore("Fight", true);
            if (isNew) {
                store.addRecord(saveData, 0, saveData.length);
            } else {
                store.setRecord(5, saveData, 0, saveData.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /**
     * Opens without creating, so a store that does not exist yet gives null rather than an empty
     * record.
     */
    public static byte[] readSaveData(int recId) {
        byte read[] = null;
        try {
            store = RecordStore.openRecordStore("Fight", false);
            read = store.getRecord(5);
            store.closeRecordStore();
        } catch (Exception e) {
        }
        return read;
    }
}
