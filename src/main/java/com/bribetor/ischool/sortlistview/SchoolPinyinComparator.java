/*
 * Orders schools by letter group with "#" last, then by the pinyin of their names, using
 * PinyinComparator's row rule.
 */
package com.bribetor.ischool.sortlistview;

import java.util.Comparator;

/**
 * As PinyinComparator, for schools.
 */
public class SchoolPinyinComparator implements Comparator<SchoolSortModel> {

	@Override
	public int compare(SchoolSortModel o1, SchoolSortModel o2) {
		return PinyinComparator.compareRows(o1.getSortLetters(), o1.getName(), o2.getSortLetters(),
				o2.getName());
	}
}
