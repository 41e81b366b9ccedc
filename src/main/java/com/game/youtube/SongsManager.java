/*
 * Walks a folder tree depth-first and collects every .mp3 and .mp4 file as a map of its absolute
 * path and name. It returns null if any listing fails.
 */
package com.game.youtube;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class SongsManager {

	public ArrayList<HashMap<String, String>> getPlayList(String rootPath) {
		ArrayList<HashMap<String, String>> fileList = new ArrayList<HashMap<String, String>>();
		try {
			File rootFolder = new File(rootPath);
			File[] files = rootFolder.listFiles(); // null if the path isn't a readable directory; the catch below handles it
			for (File file:files) {
				if (file.isDirectory()) {
					// Each subfolder is scanned twice, once for this null check and once for the
					// result that gets added. A null result stops the scan of this folder but
					// keeps the files found so far.
					if (getPlayList(file.getAbsolutePath()) != null) {
						fileList.addAll(getPlayList(file.getAbsolutePath()));
					} else {
						
						break;
					}
				} else if (file.getName().endsWith(".mp3") || file.getName().endsWith(".mp4")) {
					HashMap<String, String> song = new HashMap<String, String>();
					song.put("file_path", file.getAbsolutePath());
					song.put("file_name",file.getName());
					fileList.add(song);
				}
			}

		}
		catch (Exception e){
			return null;
		}
		return fileList;
	}

}
