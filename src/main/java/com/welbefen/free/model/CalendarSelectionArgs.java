/*
 * Builds an OR-joined "calendar_id = ?" selection with one argument per id for a ContentResolver
 * query; e.g. two ids give two placeholders. For a null or empty set both getters return null.
 */
package com.welbefen.free.model;

import java.util.Set;

public class CalendarSelectionArgs {
	private String selection = null;
	private String[] selectionArgs  = null;
	
	public CalendarSelectionArgs()
	{
		
	}
	
	public void calculateCalendarArgs(Set<String> actualMembers)
	{
		if (actualMembers != null && actualMembers.size() > 0)
		{
			int i = 0;
			StringBuilder result = new StringBuilder("(");
			this.selectionArgs = new String[actualMembers.size()];
			
			for (String string : actualMembers) {
				selectionArgs[i] = string;
				
				result.append("calendar_id = ? ");
				i++;
				if (i < actualMembers.size())
					result.append(" OR ");
			}
			
			this.selection = result.append(")").toString();
		}
	}
	
	public String getSelection()
	{
		return selection;
	}
	
	public String[] getSelectionArgs()
	{
		return selectionArgs;
	}
}
