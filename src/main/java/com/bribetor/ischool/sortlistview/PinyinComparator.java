package com.bribetor.ischool.sortlistview;

import java.util.Comparator;

/**
 * A to Z by letter group, the "#" group last; within a group by the pinyin of the name.
 */
public class PinyinComparator implements Comparator<SortModel> {

	@Override
	public int compare(SortModel o1, SortModel o2) {
		return compareRows(o1.getSortLetters(), o1.getName(), o2.getSortLetters(), o2.getName());
	}

	static int compareRows(String letters1, String name1, String letters2, String name2) {
		boolean other1 = letters1 == null || "#".equals(letters1);
		boolean other2 = letters2 == null || "#".equals(letters2);
		if (other1 != other2) {
			return other1 ? 1 : -1;
		}
		if (!other1) {
			int c = letters1.compareTo(letters2);
			if (c != 0) {
				return c;
			}
		}
		CharacterParser parser = CharacterParser.getInstance();
		return parser.getSelling(name1).compareTo(parser.getSelling(name2));
	}
}
