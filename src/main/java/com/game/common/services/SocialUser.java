/*
 * Holds a user's id, names and avatar URL and converts it to and from a compact string for
 * storage. serialize writes userId, displayName and avatarUrl as length-prefixed fields, and parse
 * reads them back in the same order while advancing one shared ParseCursor; firstName is not part
 * of the string.
 */
package com.game.common.services;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.StringBuilder;

public class SocialUser
{
	public String userId;
	public String displayName;
	public String avatarUrl;
	public String firstName;
	
	public SocialUser() {}
	
	public SocialUser(String userId, String name) {
		this.userId = userId;
		this.displayName = name;
	}
	
	/**
	 * Returns null for null input or a non-numeric length prefix; a string too short for its
	 * declared lengths throws StringIndexOutOfBoundsException, which is not caught here.
	 */
	public static SocialUser parse(String s)
	{
		SocialUser user = null;
		try {
			if (s != null) {
				SocialUser parsed = new SocialUser();
				ParseCursor c = new ParseCursor();
				
				parsed.userId = readField(s, c);
				parsed.displayName = readField(s, c);
				parsed.avatarUrl = readField(s, c);
				user = parsed;
			} 
		} catch(NumberFormatException e)
		{
			Gdx.app.error(SocialUser.class.getName(), "Error decoding user object: " + e.getMessage(), e);
		}
		
		return user;
	}
	
	public static String serialize(SocialUser user)
	{
		StringBuilder s = new StringBuilder();
		writeField(s, user.userId);
		writeField(s, user.displayName);
		writeField(s, user.avatarUrl);
		return s.toString();
	}
	
	static final class ParseCursor {
		public int offset;
		public ParseCursor() {
			this.offset = 0;
		}
	}
	
	// Each field is a three-digit length followed by that many characters.
	private static String readField(String s, ParseCursor c) {
		int len = Integer.parseInt(s.substring(c.offset, c.offset + 3));
		String value = s.substring(c.offset + 3, c.offset + 3 + len);
		c.offset += (3 + len);
		return value;
	}
	
	/**
	 * Example: "Ann" becomes "003Ann" and null becomes "000", which parse reads back as an empty
	 * string; values longer than 999 characters are cut to 999 so the length fits in three digits.
	 */
	private static void writeField(StringBuilder s, String value) {
		if (value == null) value = "";
		if (value.length() > 999) value = value.substring(0, 999);
		if (value.length() < 10) {
			s.append("00");
		} else if (value.length() < 100) {
			s.append("0");
		}
		s.append(value.length());
		s.append(value);
	}
}
