/*
 * add finds the slot with indexOf, shifts later entries down one and, when the list is full, lets
 * the lowest fall off the end. save rewrites a record store from scratch, one record per entry in
 * list order. load clears the list and feeds each record back through add, so order comes from
 * ranking rather than from record order. The prototype's copy supplies the blank entries that load
 * reads into.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * A fixed-capacity list kept ordered by the isRankedAbove rule of its entries. It can be saved to
 * and loaded from a record store with one record per entry.
 */
public class RecordList implements Listable {
    private int capacity;
    public StateSerializable prototype;
    public StateSerializable[] array;
    public int count;

    public RecordList(StateSerializable prototype, int capacity, String storeName) {
        this(prototype, capacity);
        load(storeName);
    }

    public RecordList(StateSerializable prototype, int capacity) {
        count = 0;
        this.prototype = prototype;
        this.capacity = capacity;
        array = new StateSerializable[this.capacity];
    }

    /**
     * Stops at the first entry the item ranks above, so an equal entry keeps its place ahead of a
     * new one. It gives -1 only when a full list holds nothing the item ranks above: with capacity
     * 5 and count 5 the scan ends at index 5.
     */
    public int indexOf(StateSerializable item) {
        int index;

        for (index = 0; index < count && !item.isRankedAbove(array[index]); index++) { }

        if (index < capacity) {
            return index;
        }
        else {
            return -1;
        }
    }

    public int add(StateSerializable item) {
        int position = indexOf(item);

        if (position == -1) {
            return -1;
        }

        // shift the following entries down to make room
        for (int i = position; i < count; i++) {
            StateSerializable displaced = array[i];
            array[i] = item;
            item = displaced;
        }

        // When the list is full, the carried entry, the old last one, is dropped. With count 3 at
        // capacity 3, inserting at 1 moves old entry 1 to slot 2, and old entry 2 is lost.
        if (count < capacity) {
            array[count] = item;
            count++;
        }

        return position;
    }

    /**
     * Only resets count. Stored references stay until add overwrites them.
     */
    public void clear() {
        count = 0;
    }

    public void save(String storeName) {
        try {
            // Deleting first leaves the store holding only this save's records. A missing store is
            // expected, but any other failure skips the save.
            RecordStore.deleteRecordStore(storeName);
        }
        catch (RecordStoreNotFoundException ignored) {

        }
        catch (RecordStoreException ignored) {
            return;
        }

        RecordStore store = null;

        try {
            store = RecordStore.openRecordStore(storeName, true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(baos);

            for (int i = 0; i < count; i++) {
                // Reset before each entry so a record holds only that entry's bytes. out writes
                // straight through to baos.
                baos.reset();
                array[i].writeTo(out);

                byte[] bytes = baos.toByteArray();
                store.addRecord(bytes, 0, bytes.length);
            }
        }
        catch (RecordStoreException ignored) {
        }

        // Closed also when adding a record failed, so the next save can delete the store.
        try {
            if (store != null) {
                store.closeRecordStore();
            }
        }
        catch (RecordStoreException ignored) {
        }
    }

    public void load(String storeName) {
        clear();

        RecordStore store = null;
        RecordEnumeration enumeration = null;

        try {
            // Opened with create set, so a missing store gives an empty list instead of an error.
            store = RecordStore.openRecordStore(storeName, true);
            enumeration = store.enumerateRecords(null, null, false);
            ByteArrayInputStream bais = null;
            DataInputStream in = null;

            while (enumeration.hasNextElement()) {
                bais = new ByteArrayInputStream(enumeration.nextRecord());
                in = new DataInputStream(bais);
                // A record that fails to read is skipped. add orders the rest, and past capacity
                // the lowest-ranked fall away.
                StateSerializable item = prototype.copy();

                try {
                    item.readFrom(in);
                    add(item);
                }
                catch (Exception e) {
                }
            }
        }
        catch (RecordStoreException ignored) {
        }

        try {
            if (enumeration != null) {
                enumeration.destroy();
            }

            if (store != null) {
                store.closeRecordStore();
            }
        }
        catch (RecordStoreException ignored) {
        }
    }
}
