/**
 * Settings persisted as one RMS record. load and save must read and write the same fields in the
 * same order and types, including all eight bestTimes entries.
 */
public final class SaveData {

    public static final boolean enabled = true;
    public static String playerName = "";
    public static String playerPassword = "";
    public static boolean flagNew = false;
    public static boolean musicEnabled = true;
    public static boolean transmissionFlag = true;
    /**
     * Eight entries, each written as one long; the length fixes the record layout that load
     * expects.
     */
    public static long[] bestTimes = new long[8];
    public static short unlockedLevel = 0;
    public static int selectedCar = 0;
    public static int selectedTrack = 0;
    public static int selectedCourse = 0;
    public static int language = 0;
    public static int coins = 0;
    public static ui.ScreenContext strings;
    public static javax.microedition.lcdui.Font smallFont;
    /**
     * Shared by load, save and closeStore; null means no store is open.
     */
    protected static javax.microedition.rms.RecordStore recordStore = null;

    public static void load() {
        try {
            // Opening with false throws when the store is missing. The next block then fails the
            // same way, so every field keeps its current value.
            recordStore = javax.microedition.rms.RecordStore.openRecordStore("MotoraverGame1", false);
            recordStore.closeRecordStore();
        } catch (javax.microedition.rms.RecordStoreException br) {
        }
        try {
            recordStore = javax.microedition.rms.RecordStore.openRecordStore("MotoraverGame1", false);
            // Save recreates the store before its only addRecord, and a new RMS store numbers its
            // first record 1, so record 1 is always the saved settings.
            byte[] record = recordStore.getRecord(1);
            java.io.ByteArrayInputStream inputBytes = new java.io.ByteArrayInputStream(record);
            java.io.DataInputStream dataInput = new java.io.DataInputStream(inputBytes);
            // A read failure partway keeps the fields already read and defaults for the rest, and
            // the finally block closes the store.
            playerName = dataInput.readUTF();
            playerPassword = dataInput.readUTF();
            flagNew = dataInput.readBoolean();
            musicEnabled = dataInput.readBoolean();
            transmissionFlag = dataInput.readBoolean();
            for (int i = 0; i < bestTimes.length; i++) {
                bestTimes[i] = dataInput.readLong();
            }
            unlockedLevel = dataInput.readShort();
            selectedCar = dataInput.readInt();
            selectedTrack = dataInput.readInt();
            selectedCourse = dataInput.readInt();
            language = dataInput.readInt();
            coins = dataInput.readInt();
            dataInput.close();
            inputBytes.close();
            recordStore.closeRecordStore();
            // Nulled after closing so the finally block does not close the store a second time.
            recordStore = null;
        } catch (javax.microedition.rms.RecordStoreException br) {
        } catch (java.io.IOException ir) {
        } finally {
            closeStore();
        }
    }

    /**
     * The whole store is deleted and recreated so it holds exactly one record. A failed delete, as
     * when no store exists yet, is ignored.
     */
    public static void save() {
        try {
            javax.microedition.rms.RecordStore.deleteRecordStore("MotoraverGame1");
        } catch (javax.microedition.rms.RecordStoreException br) {
        }
        try {
            recordStore = javax.microedition.rms.RecordStore.openRecordStore("MotoraverGame1", true);
        } catch (javax.microedition.rms.RecordStoreException br) {
            // Returns without writing when the store cannot be opened.
            return;
        }
        try {
            java.io.ByteArrayOutputStream outputBytes = new java.io.ByteArrayOutputStream();
            java.io.DataOutputStream dataOutput = new java.io.DataOutputStream(outputBytes);
            // The order and types here must match the reads in load one for one.
            dataOutput.writeUTF(playerName);
            dataOutput.writeUTF(playerPassword);
            dataOutput.writeBoolean(flagNew);
            dataOutput.writeBoolean(musicEnabled);
            dataOutput.writeBoolean(transmissionFlag);
            for (int i = 0; i < bestTimes.length; i++) {
                dataOutput.writeLong(bestTimes[i]);
            }
            dataOutput.writeShort(unlockedLevel);
            dataOutput.writeInt(selectedCar);
            dataOutput.writeInt(selectedTrack);
            dataOutput.writeInt(selectedCourse);
            dataOutput.writeInt(language);
            dataOutput.writeInt(coins);
            dataOutput.close();
            outputBytes.close();
            recordStore.addRecord(outputBytes.toByteArray(), 0, outputBytes.toByteArray().length);
            recordStore.closeRecordStore();
            // Nulled after a successful close so closeStore in finally has nothing left to close.
            recordStore = null;
        } catch (java.io.IOException ir) {
        } catch (javax.microedition.rms.RecordStoreException br) {
        } finally {
            closeStore();
        }
    }

    /** Closes the store that a failed read or write left open, so the next save can delete it. */
    private static void closeStore() {
        try {
            if (recordStore != null) {
                recordStore.closeRecordStore();
            }
        } catch (javax.microedition.rms.RecordStoreException br) {
        }
        // recordStore is nulled even when closing throws, so later calls treat the store as
        // closed.
        recordStore = null;
    }
}
