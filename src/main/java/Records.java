/*
 * Keeps texts in the phone's record stores, one record per store, record ID 1. save and load
 * keep the pilots' record; write and read keep any other text under the store name given.
 */
import javax.microedition.rms.RecordStore;

final class Records{

	static void save(String text){
		write("record", text);
	}

	/**
	 * Answers null while nothing is stored.
	 */
	static String load(){
		return read("record");
	}

	static void write(String name, String text){
		RecordStore store = null;
		try{
			store = RecordStore.openRecordStore(name, true);
			byte[] data = text.getBytes("UTF-8");
			if(store.getNumRecords()==0){
				store.addRecord(data, 0, data.length);
			}else{
				store.setRecord(1, data, 0, data.length);
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			close(store);
		}
	}

	static String read(String name){
		RecordStore store = null;
		try{
			store = RecordStore.openRecordStore(name, true);
			if(store.getNumRecords()==0){
				return null;
			}
			return new String(store.getRecord(1), "UTF-8");
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}finally{
			close(store);
		}
	}

	private static void close(RecordStore store){
		try{
			if(store!=null){
				store.closeRecordStore();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
