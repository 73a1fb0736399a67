/*
 * Keeps unsent report records in one JSON file whose object maps each record type to an array: 0
 * to Onstarts, 1 to CustomEvents, and any other number to Service.Errors. appendRecord reads the
 * whole file, adds one record and rewrites the file. It is static synchronized, so it shares the
 * class lock that SendPackageThread holds while it reads, sends and deletes the file.
 */
package com.quararex.stats;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores records that could not be sent in a local JSON file, grouped by record type.
 */

public final class EventFileStore {
	
	/**
	 * Returns the file text, or null when FileUtil.read throws an IOException.
	 */
	public static String readFile(String fileName)
	{
		String content = null;
		try {
			content = FileUtil.read(fileName);
		}
		catch (IOException e) {
			e.printStackTrace();
		}

		return content;
	}

	public static synchronized void appendRecord(String fileName, int recordType, JSONObject record) throws IOException {
		try {
			String jsonString = FileUtil.read(fileName);
			JSONArray recordArray = null;
			JSONObject events = null;
			try {
				events = jsonString == null ? null : new JSONObject(jsonString);
			} catch (JSONException e) {
				// A file left unreadable, e.g. by a save cut short, is started afresh.
				e.printStackTrace();
			}

			// An existing object keeps its other arrays; only the array for this type is fetched
			// or added.
			if (events != null) {
				if (recordType == 0) {
					if (events.has("Onstarts")) {
						recordArray = events.getJSONArray("Onstarts");
					} else {
						recordArray = new JSONArray();
						events.put("Onstarts", recordArray);
					}
				} else if (recordType == 1) {
					if (events.has("CustomEvents")) {
						recordArray = events.getJSONArray("CustomEvents");
					} else {
						recordArray = new JSONArray();
						events.put("CustomEvents", recordArray);
					}
				} else {
					if (events.has("Service.Errors")) {
						recordArray = events.getJSONArray("Service.Errors");
					} else {
						recordArray = new JSONArray();
						events.put("Service.Errors", recordArray);
					}
				}
			} else {
				recordArray = new JSONArray();
				events = new JSONObject();

				if (recordType == 0) {
					events.put("Onstarts", recordArray);
				} else if (recordType == 1) {
					events.put("CustomEvents", recordArray);
				} else {
					events.put("Service.Errors", recordArray);
				}
			}

			recordArray.put(record);
			jsonString = events.toString();

			// The parent folder and the file are created first, so the first record on a fresh
			// device goes into a new file; FileWriter then replaces the old text with the whole
			// updated object.
			File file = new File(fileName);
			File dir = new File(file.getParent());
			if (!dir.exists()) {
				dir.mkdirs();
			}

			if (!file.exists()) {
				file.createNewFile();
			}

			if (!jsonString.equals("")) {
				FileWriter fw = new FileWriter(file);
				fw.write(jsonString);
				fw.close();
			}

		} catch (JSONException e) {

			e.printStackTrace();
		}
	}
}
