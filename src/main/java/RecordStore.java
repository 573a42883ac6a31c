/**
 * Keeps each record of a store under a fixed id. Ids are handed out in order, so saving id n first
 * adds empty records up to n.
 */
public final class RecordStore {

	public void save(String store, int id, byte[] data) {
		try {
			javax.microedition.rms.RecordStore records = javax.microedition.rms.RecordStore.openRecordStore(store, true);
			try {
				while (records.getNextRecordID() <= id) {
					records.addRecord(null, 0, 0);
				}
				records.setRecord(id, data, 0, data.length);
			} finally {
				records.closeRecordStore();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Returns the bytes of record id, or null while it holds nothing.
	public byte[] load(String store, int id) {
		try {
			javax.microedition.rms.RecordStore records = javax.microedition.rms.RecordStore.openRecordStore(store, true);
			try {
				if (id >= records.getNextRecordID()) {
					return null;
				}
				byte[] data = records.getRecord(id);
				return data == null || data.length == 0 ? null : data;
			} finally {
				records.closeRecordStore();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
