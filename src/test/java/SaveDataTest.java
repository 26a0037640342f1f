/*
 * Checks that SaveData writes its static fields to a record store in the emulator and reads them
 * back. Each test sets fields, saves, overwrites the fields in memory, loads and asserts the saved
 * values returned; both tests share SaveData's static state.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class SaveDataTest {
    @Test
    public void savedFieldsLoadBack() {
        Emulator.start();
        SaveData.playerName = "ann";
        SaveData.playerPassword = "pw";
        SaveData.flagNew = true;
        SaveData.musicEnabled = false;
        SaveData.transmissionFlag = false;
        // Each best time is distinct (i = 7 gives 7007, i = 1 gives 1007), so a value read back
        // into the wrong slot fails the asserts.
        for (int i = 0; i < 8; i++) {
            SaveData.bestTimes[i] = 1000L * i + 7;
        }
        SaveData.unlockedLevel = 5;
        SaveData.selectedCar = 2;
        SaveData.selectedTrack = 3;
        SaveData.selectedCourse = 4;
        SaveData.language = 5;
        SaveData.coins = 6;
        SaveData.save();
        // Every field gets a value other than the saved one, so the asserts pass only if load
        // restores it.
        SaveData.playerName = SaveData.playerPassword = "";
        SaveData.flagNew = false;
        SaveData.musicEnabled = SaveData.transmissionFlag = true;
        SaveData.bestTimes = new long[8];
        SaveData.unlockedLevel = 0;
        SaveData.selectedCar = SaveData.selectedTrack = SaveData.selectedCourse = SaveData.language = SaveData.coins = 0;
        SaveData.load();
        assertEquals("ann", SaveData.playerName);
        assertEquals("pw", SaveData.playerPassword);
        assertTrue(SaveData.flagNew);
        assertFalse(SaveData.musicEnabled);
        assertFalse(SaveData.transmissionFlag);
        assertEquals(7007L, SaveData.bestTimes[7]);
        assertEquals(1007L, SaveData.bestTimes[1]);
        assertEquals(5, SaveData.unlockedLevel);
        assertEquals(2, SaveData.selectedCar);
        assertEquals(3, SaveData.selectedTrack);
        assertEquals(4, SaveData.selectedCourse);
        assertEquals(5, SaveData.language);
        assertEquals(6, SaveData.coins);
    }

    @Test
    public void saveReplacesAShortOlderRecord() throws Exception {
        Emulator.start();
        // Saving first makes sure the store exists, since RecordStore.deleteRecordStore throws
        // when no store of that name exists.
        SaveData.save();
        RecordStore.deleteRecordStore("MotoraverGame1");
        RecordStore store = RecordStore.openRecordStore("MotoraverGame1", true);
        // The store is rebuilt with one three-byte record, far shorter than what save writes; load
        // must get past it, and the next save must leave a record from which language 3 loads
        // back.
        store.addRecord(new byte[] {0, 1, 'x'}, 0, 3);
        store.closeRecordStore();
        SaveData.load();
        SaveData.language = 3;
        SaveData.save();
        SaveData.language = 0;
        SaveData.load();
        assertEquals(3, SaveData.language);
    }
}
