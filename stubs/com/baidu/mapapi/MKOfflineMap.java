package com.baidu.mapapi;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

/**
 * Stand-in for the Baidu map SDK's offline maps (the map server is not rebuilt): a small table of
 * cities whose maps can be had; start() fetches one a tenth at a time, pause() holds it,
 * remove() drops it, and scan() takes in the maps copied to the folder offlinemap of the app's
 * external files as "<city id>.dat". The maps on the phone stay with the BMapManager.
 */
public class MKOfflineMap {
	/** The cities: id (the area code), name, size of its map in bytes. */
	private static final Object[][] CITIES = {
			{ 1100, "北京", 48300000 }, { 3100, "上海", 41200000 }, { 3201, "南京", 22600000 },
			{ 3301, "杭州", 24100000 }, { 4201, "武汉", 25400000 }, { 4401, "广州", 30800000 },
			{ 4403, "深圳", 27900000 }, { 5101, "成都", 26500000 } };
	/** How long each tenth of a map takes to come. */
	static final long STEP_MS = 500;

	private BMapManager manager;
	private MKOfflineMapListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public boolean init(BMapManager manager, MKOfflineMapListener listener) {
		this.manager = manager;
		this.listener = listener;
		return manager != null;
	}

	private Map<Integer, MKOLUpdateElement> maps() {
		return manager.offlineMaps;
	}

	private static Object[] city(int cityID) {
		for (Object[] city : CITIES) {
			if ((Integer) city[0] == cityID) {
				return city;
			}
		}
		return null;
	}

	/** The maps on the phone, or null when there is none. */
	public ArrayList<MKOLUpdateElement> getAllUpdateInfo() {
		synchronized (maps()) {
			return maps().isEmpty() ? null : new ArrayList<MKOLUpdateElement>(maps().values());
		}
	}

	public MKOLUpdateElement getUpdateInfo(int cityID) {
		synchronized (maps()) {
			return maps().get(cityID);
		}
	}

	/** The cities whose name holds name, or null when there is none. */
	public ArrayList<MKOLSearchRecord> searchCity(String name) {
		ArrayList<MKOLSearchRecord> records = new ArrayList<MKOLSearchRecord>();
		for (Object[] city : CITIES) {
			if (name != null && name.length() > 0 && ((String) city[1]).contains(name)) {
				MKOLSearchRecord record = new MKOLSearchRecord();
				record.cityID = (Integer) city[0];
				records.add(record);
			}
		}
		return records.isEmpty() ? null : records;
	}

	/** Takes in the maps found in the offline folder that the phone lacks; returns how many. */
	public int scan() {
		File[] files = new File(manager.context.getExternalFilesDir(null), "offlinemap").listFiles();
		int found = 0;
		for (int i = 0; files != null && i < files.length; i++) {
			String name = files[i].getName();
			Object[] city = name.matches("\\d+\\.dat") ? city(Integer.parseInt(name.replace(".dat", ""))) : null;
			synchronized (maps()) {
				if (city == null || maps().containsKey(city[0])) {
					continue;
				}
				MKOLUpdateElement element = element(city);
				element.ratio = 100;
				element.status = MKOLUpdateElement.FINISHED;
				maps().put(element.cityID, element);
			}
			found++;
		}
		if (found > 0 && listener != null) {
			listener.onGetOfflineMapState(6, found);
		}
		return found;
	}

	private static MKOLUpdateElement element(Object[] city) {
		MKOLUpdateElement element = new MKOLUpdateElement();
		element.cityID = (Integer) city[0];
		element.cityName = (String) city[1];
		element.size = (Integer) city[2];
		return element;
	}

	/** Starts or resumes the download of a city's map; false for an unknown or finished one. */
	public boolean start(int cityID) {
		Object[] city = city(cityID);
		if (city == null) {
			return false;
		}
		final MKOLUpdateElement element;
		synchronized (maps()) {
			if (!maps().containsKey(cityID)) {
				maps().put(cityID, element(city));
			}
			element = maps().get(cityID);
			if (element.status == MKOLUpdateElement.FINISHED || element.status == MKOLUpdateElement.DOWNLOADING) {
				return element.status == MKOLUpdateElement.DOWNLOADING;
			}
			element.status = MKOLUpdateElement.DOWNLOADING;
		}
		handler.removeCallbacksAndMessages(element);
		next(element);
		return true;
	}

	/** Brings the next tenth of the map in STEP_MS, while its download is under way. */
	private void next(final MKOLUpdateElement element) {
		handler.postAtTime(new Runnable() {
			@Override
			public void run() {
				synchronized (maps()) {
					if (element.status != MKOLUpdateElement.DOWNLOADING || maps().get(element.cityID) != element) {
						return;
					}
					element.ratio = Math.min(100, element.ratio + 10);
					if (element.ratio == 100) {
						element.status = MKOLUpdateElement.FINISHED;
					} else {
						next(element);
					}
				}
				if (listener != null) {
					listener.onGetOfflineMapState(0, element.cityID);
				}
			}
		}, element, SystemClock.uptimeMillis() + STEP_MS);
	}

	/** Holds a download that is under way. */
	public boolean pause(int cityID) {
		synchronized (maps()) {
			MKOLUpdateElement element = maps().get(cityID);
			if (element == null || element.status != MKOLUpdateElement.DOWNLOADING) {
				return false;
			}
			element.status = MKOLUpdateElement.SUSPENDED;
			return true;
		}
	}

	/** Drops a city's map from the phone, with its file in the offline folder. */
	public boolean remove(int cityID) {
		synchronized (maps()) {
			if (maps().remove(cityID) == null) {
				return false;
			}
		}
		new File(new File(manager.context.getExternalFilesDir(null), "offlinemap"), cityID + ".dat").delete();
		return true;
	}
}
