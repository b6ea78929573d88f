/*
 * Keeps a list of info-centre messages in the "AlarmTab_Prefs" shared preferences as parallel
 * keys, one set per slot (ID, time, headline, text, link, image, read, deleted, each suffixed with
 * the slot index), plus "infocentralMessagesCount" giving how many slots are in use. Adding writes
 * at slot count and bumps the count, while clearing removes slots 0..count-1 and resets the count
 * to 0. Removal and typed insertion read the slots into memory, clear, then rewrite them from slot
 * 0 so the indexes stay contiguous. Deleting only sets a flag, so the count includes deleted slots
 * and readers filter on that flag.
 */
package com.obrirex.alarmtab;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

public class InfoFunctions {
	
 	/**
 	 * Type codes accepted by addTypeInfocentralMessage, where each picks an ID suffix and the
 	 * string resources for headline and text.
 	 */
 	public final static int INFO_MESSAGE_TYPE_GSM_CHECK_RESTART = 1;
	public final static int INFO_MESSAGE_TYPE_SYNC_CHECK_RESTART = 2;
	public final static int INFO_MESSAGE_TYPE_MAINTENANCE_RESTART = 3;
	public final static int INFO_MESSAGE_TYPE_ONLINE_REBOOT = 4;
	public final static int INFO_MESSAGE_TYPE_MOBILE_CHECK_RESTART = 5;
	public final static int INFO_MESSAGE_TYPE_MAINTENANCE_RESTART2 = 6;

	
	
	/**
	 * Appends at the slot equal to the current count, so with count 3 the keys end in "3" and the
	 * count becomes 4. IDs are not checked for duplicates, and the deleted flag always starts
	 * false.
	 */
	@SuppressLint("CommitPrefEdits")
	public static void addInfocentralMessage(Context context, String messageID, long timeStamp, String headline, String text, String link, String image, boolean read) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
		
		int iCount = sharedPreferences.getInt("infocentralMessagesCount", 0);
		
		SharedPreferences.Editor editor = sharedPreferences.edit();
		
		editor.putString("infocentralMessageID" + iCount, messageID);
		editor.putLong("infocentralMessageTime" + iCount, timeStamp);
		editor.putString("infocentralMessageHeadline" + iCount, headline);
		editor.putString("infocentralMessageText" + iCount, text);
		editor.putString("infocentralMessageLink" + iCount, link);
		editor.putString("infocentralMessageImage" + iCount, image);
		editor.putBoolean("infocentralMessageRead" + iCount, read);
		editor.putBoolean("infocentralMessageDeleted" + iCount, false);
		
		// Incremented only after the slot keys are written, so the stored count always points one
		// past the last slot.
		iCount++;
		
		editor.putInt("infocentralMessagesCount", iCount);
		editor.commit();
		
	}
    
    /**
     * Removes only the slots below the stored count, then resets the count so the next append
     * starts at slot 0.
     */
    @SuppressLint("CommitPrefEdits")
	public static void clearInfocentralMessages(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
		
		int iCount = sharedPreferences.getInt("infocentralMessagesCount", 0);
		
		SharedPreferences.Editor editor = sharedPreferences.edit();
		
		for(int i = 0; i < iCount; i++) {
			editor.remove("infocentralMessageID" + i);
			editor.remove("infocentralMessageTime" + i);
			editor.remove("infocentralMessageHeadline" + i);
			editor.remove("infocentralMessageText" + i);
			editor.remove("infocentralMessageImage" + i);
			editor.remove("infocentralMessageLink" + i);
			editor.remove("infocentralMessageRead" + i);
			editor.remove("infocentralMessageDeleted" + i);
		}
		
		editor.putInt("infocentralMessagesCount", 0);
		editor.commit();
		
	}

    
    /**
     * A slot counts as unread when neither flag is set; both flags default to false, so a slot
     * missing its read key is counted as unread.
     */
    public static int infocentralUnreadCount(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
		
		int iCount = sharedPreferences.getInt("infocentralMessagesCount", 0);
		int iUnreadCount = 0;
		
		for(int i = 0; i < iCount; i++) {
			boolean bRead = sharedPreferences.getBoolean("infocentralMessageRead" + i, false);
			boolean bDeleted = sharedPreferences.getBoolean("infocentralMessageDeleted" + i, false);
			
			if(!bRead && !bDeleted) iUnreadCount++;
		}
		
		return iUnreadCount;
		
	}
	
	/**
	 * Takes the largest timestamp over all slots, deleted ones included, and returns 0 when there
	 * are no slots.
	 */
	public static long lastInfocentralTime(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
		
		int iCount = sharedPreferences.getInt("infocentralMessagesCount", 0);
		long lastInfocentralTime = 0; 
		
		for(int i = 0; i < iCount; i++) {
			long infocentralTime = sharedPreferences.getLong("infocentralMessageTime" + i, 0);
			
			if(infocentralTime > lastInfocentralTime) lastInfocentralTime = infocentralTime;				
		}
		
		return lastInfocentralTime;
		
	}
    
    /**
     * Counts slots whose deleted flag is not set, which can be fewer than the stored count.
     */
    public static int infocentralVisibleMessagesCount(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
		
		int iCount = sharedPreferences.getInt("infocentralMessagesCount", 0);
		int count = 0;
		
		for(int i = 0; i < iCount; i++) {
			boolean bDeleted = sharedPreferences.getBoolean("infocentralMessageDeleted" + i, false);
			
			if(!bDeleted) count++;
		}
		
		
		return count;
		
	}
    
    /**
     * True if any slot ID contains the substring "update", deleted slots included; the loop scans
     * every slot and does not stop early.
     */
    public static boolean infocentralUpdateMessagesPresent(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
		
		boolean present = false;
		int iCount = sharedPreferences.getInt("infocentralMessagesCount", 0);
		
		for(int i = 0; i < iCount; i++) {
			String messageID = sharedPreferences.getString("infocentralMessageID" + i, "");
				
			if(messageID.contains("update")) present = true;
				
		}
			
		return present;
		
	}
	
	
	/**
	 * Returns the read flag of the last slot whose ID contains "update_" followed by updateNr, or
	 * false if none matches. Matching is by substring, so for updateNr 1 an ID containing
	 * "update_12" also matches.
	 */
	public static boolean infocentralUpdateMessagesRead(Context context, int updateNr) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
		
		boolean read = false;
		int iCount = sharedPreferences.getInt("infocentralMessagesCount", 0);
		
		for(int i = 0; i < iCount; i++) {
			String messageID = sharedPreferences.getString("infocentralMessageID" + i, "");
			Boolean mRead = sharedPreferences.getBoolean("infocentralMessageRead" + i, false);
				
			if(messageID.contains("update")) {
				if(messageID.contains("update_" + updateNr)) {
					read = mRead;
				}
			}
				
		}
			
		return read;
		
	}
	
	
	/**
	 * Two passes over the slots: the first counts the IDs without "update" to size the arrays, and
	 * the second copies those slots in order. Then all slots are cleared and the kept ones
	 * rewritten from slot 0. For example, IDs [a, update_1, b] become a at slot 0 and b at slot 1
	 * with count 2. Read and deleted flags are carried over.
	 */
	@SuppressLint("CommitPrefEdits")
	public static void removeInfocentralMessagesUpdate(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
		
		int iCountA = sharedPreferences.getInt("infocentralMessagesCount", 0);
		int iCountB = 0;
		
		for(int i = 0; i < iCountA; i++) {
			String messageID = sharedPreferences.getString("infocentralMessageID" + i, "");
			if(!messageID.contains("update")) iCountB++;
				
		}
		
		if(iCountB > 0) {	
			String[] messageIDArray = new String[iCountB];
			String[] headlineArray = new String[iCountB];
			String[] textArray = new String[iCountB];
			String[] linkArray = new String[iCountB];
			String[] imageArray = new String[iCountB];
			long[] timeArray = new long[iCountB];
			boolean[] readArray = new boolean[iCountB];
			boolean[] deletedArray = new boolean[iCountB];
			
			int i2 = 0;
			
			for(int i = 0; i < iCountA; i++) {
				String messageID = sharedPreferences.getString("infocentralMessageID" + i, "");
				if(!messageID.contains("update")) {
					messageIDArray[i2] = sharedPreferences.getString("infocentralMessageID" + i, "");
					headlineArray[i2] = sharedPreferences.getString("infocentralMessageHeadline" + i, "");
					textArray[i2] = sharedPreferences.getString("infocentralMessageText" + i, "");
					linkArray[i2] = sharedPreferences.getString("infocentralMessageLink" + i, "");
					imageArray[i2] = sharedPreferences.getString("infocentralMessageImage" + i, "");
					timeArray[i2] = sharedPreferences.getLong("infocentralMessageTime" + i, 0);
					readArray[i2] = sharedPreferences.getBoolean("infocentralMessageRead" + i, false);
					deletedArray[i2] = sharedPreferences.getBoolean("infocentralMessageDeleted" + i, false);
					
					i2++;
				}
					
			}
			
			// Must run before the rewrite: it commits its own removal of slots 0..A-1, and run
			// afterwards it would erase the compacted entries.
			clearInfocentralMessages(context);
			
			SharedPreferences.Editor editor = sharedPreferences.edit();

			for(int i = 0; i < iCountB; i++) {
				editor.putString("infocentralMessageID" + i, messageIDArray[i]);
				editor.putLong("infocentralMessageTime" + i, timeArray[i]);
				editor.putString("infocentralMessageHeadline" + i, headlineArray[i]);
				editor.putString("infocentralMessageText" + i, textArray[i]);
				editor.putString("infocentralMessageLink" + i, linkArray[i]);
				editor.putString("infocentralMessageImage" + i, imageArray[i]);
				editor.putBoolean("infocentralMessageRead" + i, readArray[i]);
				editor.putBoolean("infocentralMessageDeleted" + i, deletedArray[i]);
			}
			
			editor.putInt("infocentralMessagesCount", iCountB);
			editor.commit();
				
		} else {
			// No slot survives, so clearing alone leaves the count at 0.
			clearInfocentralMessages(context);
		}
		
	}
    
    /**
     * Looks up the slot by exact ID. If the ID is absent the position is -1 and the flag is
     * written under a "-1" key that no loop here reads.
     */
    @SuppressLint("CommitPrefEdits")
	public static void setInfocentralMessageRead(Context context, String messageID) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
		
		int iPos = getInfocentralPosByID(context, messageID);
		
		sharedPreferences.edit().putBoolean("infocentralMessageRead" + iPos, true).commit();
		
	}
	
	
	/**
	 * Same lookup as the read marker. The slot stays in storage and only drops out of the visible
	 * and unread counts.
	 */
	public static void setInfocentralMessageDeleted(Context context, String messageID) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
		
		int iPos = getInfocentralPosByID(context, messageID);
		
		sharedPreferences.edit().putBoolean("infocentralMessageDeleted" + iPos, true).commit();
		
	}
    
    
	/**
	 * Linear scan returning the first slot whose ID equals messageID exactly, or -1 when there is
	 * none or the list is empty.
	 */
	public static int getInfocentralPosByID(Context context, String messageID) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
		
		int iPos = -1;
		int iCount = sharedPreferences.getInt("infocentralMessagesCount", 0);
		
		for(int i = 0; i < iCount; i++) {
			String messageIDIn = sharedPreferences.getString("infocentralMessageID" + i, "");
			
			if(messageIDIn.equals(messageID)) return i;
		}
		
		return iPos;
		
	}

	/**
	 * Builds the message ID from the current milliseconds plus a type suffix, so time 5000 with
	 * the online type gives "5000onlinereboot". Headline and text come from string resources,
	 * while link and image stay empty. An unknown type still appends a message, with empty ID,
	 * headline and text.
	 */
	@SuppressLint("CommitPrefEdits")
	public static void addTypeInfocentralMessage(Context context, int iType) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
		String messageID = "";
		String headline = "";
		String text = "";
		String link = "";
		String image = "";
		Boolean read = false;
		Boolean deleted = false;
		
		ArrayList<String> IMArray = new ArrayList<String>();
		ArrayList<String> HLArray = new ArrayList<String>();
		ArrayList<String> TArray = new ArrayList<String>();
		ArrayList<String> LArray = new ArrayList<String>();
		ArrayList<Long> TIArray = new ArrayList<Long>();
		ArrayList<String> IArray = new ArrayList<String>();
		ArrayList<Boolean> RArray= new ArrayList<Boolean>();
		ArrayList<Boolean> DArray = new ArrayList<Boolean>();
		
		long currentTime = System.currentTimeMillis();
		
		if(iType == INFO_MESSAGE_TYPE_GSM_CHECK_RESTART) {
			messageID = currentTime + "gsmcheckreboot";
			headline = context.getString(R.string.rebooted_for_gsm_check_headline);
			text = context.getString(R.string.rebooted_for_gsm_check);
		} else if(iType == INFO_MESSAGE_TYPE_SYNC_CHECK_RESTART) {
			messageID = currentTime + "synccheckreboot";
			headline = context.getString(R.string.rebooted_for_sync_check_headline);
			text = context.getString(R.string.rebooted_for_sync_check);
		} else if(iType == INFO_MESSAGE_TYPE_MAINTENANCE_RESTART) {
			messageID = currentTime + "maintenancereboot";
			headline = context.getString(R.string.rebooted_for_sync_check_headline);
			text = context.getString(R.string.maintenance_body_text);
		} else if(iType == INFO_MESSAGE_TYPE_ONLINE_REBOOT) {
			messageID = currentTime + "onlinereboot";
			headline = context.getString(R.string.rebooted_online_headline);
			text = context.getString(R.string.rebooted_online_text);
		} else if(iType == INFO_MESSAGE_TYPE_MOBILE_CHECK_RESTART) {
			messageID = currentTime + "mobilecheckreboot";
			headline = context.getString(R.string.rebooted_for_gsm_check_headline);
			text = context.getString(R.string.rebooted_for_mobile_check_text);
		} else if(iType == INFO_MESSAGE_TYPE_MAINTENANCE_RESTART2) {
			messageID = currentTime + "maintenance2reboot";
			headline = context.getString(R.string.rebooted_for_sync_check_headline);
			text = context.getString(R.string.maintenance_body_text2);
		}
		
		// Copies every existing slot into the lists so the list can be cleared and rewritten with
		// the new message as the last slot.
		int iCounts = sharedPreferences.getInt("infocentralMessagesCount", 0);
		
		if(iCounts > 0) {
			
			for(int i = 0; i < iCounts; i++) {
				
				String vMessageID = sharedPreferences.getString("infocentralMessageID" + i, "");
				long vTimeStamp = sharedPreferences.getLong("infocentralMessageTime" + i, 0);
				String vImage = sharedPreferences.getString("infocentralMessageImage" + i, "");
				
				String vHeadline = sharedPreferences.getString("infocentralMessageHeadline" + i, "");
				String vText = sharedPreferences.getString("infocentralMessageText" + i, "");
				String vLink = sharedPreferences.getString("infocentralMessageLink" + i, "");
				boolean vRead = sharedPreferences.getBoolean("infocentralMessageRead" + i, false);
				boolean vDeleted = sharedPreferences.getBoolean("infocentralMessageDeleted" + i, false);
				
				IMArray.add(vMessageID);
				TIArray.add(vTimeStamp);
				IArray.add(vImage);
				
				HLArray.add(vHeadline);			
				TArray.add(vText);
				LArray.add(vLink);
				RArray.add(vRead);
				DArray.add(vDeleted);
				
			}
			
		}
		
		// The new entry goes last, so it lands at index equal to the old count, unread and not
		// deleted.
		IMArray.add(messageID);
		TIArray.add(currentTime);
		IArray.add(image);

		HLArray.add(headline);
		TArray.add(text);
		LArray.add(link);
		RArray.add(read);
		DArray.add(deleted);
		
		int iCount = IMArray.size();
		
		//ClearListingMessages
		clearInfocentralMessages(context);
		
		SharedPreferences.Editor editor = sharedPreferences.edit();
		
		// Rewrites slots 0..iCount-1 after the clear has committed. Because the count is reset
		// first, the final count is the old count plus one.
		for(int i = 0; i < iCount; i++) {
			editor.putString("infocentralMessageID" + i, IMArray.get(i));
			editor.putLong("infocentralMessageTime" + i, TIArray.get(i));
			editor.putString("infocentralMessageImage" + i, IArray.get(i));

			editor.putString("infocentralMessageHeadline" + i, HLArray.get(i));
			editor.putString("infocentralMessageText" + i, TArray.get(i));
			editor.putString("infocentralMessageLink" + i, LArray.get(i));
			editor.putBoolean("infocentralMessageRead" + i, RArray.get(i));
			editor.putBoolean("infocentralMessageDeleted" + i, DArray.get(i));
			
		}
		
		iCounts = iCount;
		
		editor.putInt("infocentralMessagesCount", iCounts);
		editor.commit();
		
	}
	
}
