package com.cydarel.lib.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds an attached external volume (USB disk or card) and the local recordings on it.
 */
public class ExternalDeviceUtils
{
	/** Where volumes are mounted; setting cydarel.storage (comma-separated) replaces the list. */
	private static String[] roots() {
		return System.getProperty("cydarel.storage", "/storage,/mnt/media_rw,/mnt").split(",");
	}
	private static final int MAX_DEPTH = 4;

	/** The first readable removable volume, or null when none is mounted. */
	public static ExternalDeviceItem getDevice() {
		for (String root : roots()) {
			File[] dirs = new File(root).listFiles();
			if (dirs == null)
				continue;
			for (File d : dirs) {
				String name = d.getName();
				// /mnt holds the internal card links too, so only its usb mounts count there
				boolean removable = root.equals("/mnt") ? name.startsWith("usb") : !name.equals("emulated") && !name.equals("self") && !name.equals("sdcard0");
				if (removable && d.isDirectory() && d.canRead() && d.getTotalSpace() > 0) {
					ExternalDeviceItem item = new ExternalDeviceItem();
					item.Path = d.getAbsolutePath();
					item.VolumeName = name;
					item.totalByte = d.getTotalSpace();
					item.spareByte = d.getUsableSpace();
					return item;
				}
			}
		}
		return null;
	}

	/** Every recording (.ts file) on the external volume, or null when there is none mounted. */
	public static List<File> getPvrFileList() {
		ExternalDeviceItem device = getDevice();
		if (device == null)
			return null;
		List<File> ret = new ArrayList<File>();
		collect(new File(device.Path), ret, 0);
		return ret;
	}

	private static void collect(File dir, List<File> out, int depth) {
		File[] files = dir.listFiles();
		if (files == null)
			return;
		for (File f : files) {
			if (f.isDirectory()) {
				if (depth < MAX_DEPTH && !f.getName().startsWith("."))
					collect(f, out, depth + 1);
			} else if (f.getName().toLowerCase().endsWith(".ts") && f.length() > 0) {
				out.add(f);
			}
		}
	}
}
