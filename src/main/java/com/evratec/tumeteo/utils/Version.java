package com.evratec.tumeteo.utils;

/**
 * A version given as "x.y.z" text, compared part by part as numbers; a missing or unreadable part
 * counts as 0.
 */
public class Version implements Comparable<Version> {

	private int[] mParts;

	public Version(String version) {
		String[] split = version.split("\\.");
		mParts = new int[split.length];
		for (int i = 0; i < split.length; i++) {
			try {
				mParts[i] = Integer.parseInt(split[i].trim());
			} catch (NumberFormatException e) {
				mParts[i] = 0;
			}
		}
	}

	@Override
	public int compareTo(Version other) {
		int length = Math.max(mParts.length, other.mParts.length);
		for (int i = 0; i < length; i++) {
			int mine = (i < mParts.length) ? mParts[i] : 0;
			int theirs = (i < other.mParts.length) ? other.mParts[i] : 0;
			if (mine != theirs)
				return (mine < theirs) ? -1 : 1;
		}
		return 0;
	}
}
