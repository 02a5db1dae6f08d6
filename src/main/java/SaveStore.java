/*
 * Keeps each named save as a single-record RMS store. readRecord opens the store, creating it if
 * absent, and returns its first enumerated record, or null when the store is empty. writeRecord
 * adds to an empty store or overwrites the first enumerated record, and deleteRecord removes the
 * whole store. Each turns any failure into an IOException naming the store, and writeRecord closes
 * the store first.
 */
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class SaveStore {
  public static byte[] readRecord(String fileName) throws IOException {
    byte [] b = null;
    try {
      RecordStore recordsURL = RecordStore.openRecordStore(fileName, true);
      RecordEnumeration recordEnum = recordsURL.enumerateRecords(null, null, false);
      if(recordsURL.getNumRecords() >= 1)
	b = recordEnum.nextRecord();
      recordsURL.closeRecordStore();
    }
    catch(Exception e) {
      throw new IOException("read('"+fileName+"')");
    }

    return b;
  }

  public static void writeRecord(String fileName, byte[] b) throws IOException {
    RecordStore recordsURL = null;
    try {
      recordsURL = RecordStore.openRecordStore(fileName, true);
      if(recordsURL.getNumRecords() == 0) {
	  recordsURL.addRecord(b, 0, b.length);
      }
      else {
	RecordEnumeration recordEnum = recordsURL.enumerateRecords(null, null, false);
	recordsURL.setRecord(recordEnum.nextRecordId(), b, 0, b.length);
      }
      recordsURL.closeRecordStore();
    }
    catch(Exception e) {
      try {
        if(recordsURL != null)
          recordsURL.closeRecordStore();
      }
      catch(Exception e2) {
      }
      throw new IOException("write('"+fileName+"')");
    }
  }

  public static void deleteRecord(String fileName) throws IOException {
    try {
      RecordStore.deleteRecordStore(fileName);
    }
    catch(Exception e) {
      throw new IOException("write('"+fileName+"')");
    }
  }
}
