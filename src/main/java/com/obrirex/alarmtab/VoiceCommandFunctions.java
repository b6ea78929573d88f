/*
 * Looks up voice-command records kept in the "AlarmTab_Prefs" shared preferences, where
 * "voiceCommandCount" gives the number of records and each record i is stored under "commandType"
 * + i, "commandFavorite" + i, "commandText" + i and "commandUser" + i. Every method scans all
 * records in index order, with no state of its own beyond these preferences. Methods that take
 * iSwitch use it as a favorite index: zero or more filters by the name under "favoriteName" +
 * iSwitch, and a negative value keeps the "none" marker, which accepts records of any favorite.
 * getCompareTexts builds the phrase list that voiceCommandHit and voiceCommandHitFlex match
 * recognised speech against.
 */
package com.obrirex.alarmtab;

import android.content.Context;
import android.content.SharedPreferences;

public class VoiceCommandFunctions
{
    /**
     * Values stored under "commandType" + i and passed in as iFlag to select which records a
     * lookup considers.
     */
    public static final int TYPE_COMMAND_ARM = 1;
    public static final int TYPE_COMMAND_DISARM = 2;

    /**
     * Returns true if at least one record has type iFlag, passes the favorite filter and has a
     * user equal to sRequestedUser ignoring case; the loop keeps going after a hit, but the result
     * can only become true.
     */
    public static boolean isVoiceCommandUserPresent(Context context, int iFlag,
            String sRequestedUser, int iSwitch)
    {
        SharedPreferences prefs =
                context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        String sFavoriteName = "none";
        // A favorite index with no stored name gives "", so only records whose favorite is also ""
        // pass the filter.
        if (iSwitch >= 0)
        {
            sFavoriteName = prefs.getString("favoriteName" + iSwitch, "");
        }

        boolean bResult = false;

        int iVoiceCommandCount = prefs.getInt("voiceCommandCount", 0);
        int iType = 0;
        String sUser = "";
        String sFavorite = "";
        for (int i = 0; i < iVoiceCommandCount; i++)
        {
            iType = prefs.getInt("commandType" + i, 0);
            sFavorite = prefs.getString("commandFavorite" + i, "");
            sUser = prefs.getString("commandUser" + i, "");

            // With no favorite selected, commands of any favorite are accepted.
            if (iType == iFlag)
            {
                // Both sides are lowercased before the equals, so "Anna" and "anna" match;
                // sRequestedUser must not be null.
                if ((sFavoriteName.equals("none") || sFavorite.equals(sFavoriteName)) &&
                        sUser.toLowerCase().equals(sRequestedUser.toLowerCase()))
                {
                    bResult = true;
                }
            }
        }
        return bResult;
    }


    /**
     * Returns false whenever "optionVoice" is false or unset; otherwise returns true when at least
     * one record of type iFlag passes the favorite filter.
     */
    public static boolean isVoiceCommandOn(Context context, int iFlag, int iSwitch)
    {
        boolean bResult = false;

        SharedPreferences prefs =
                context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        String sFavoriteName = "none";
        if (iSwitch >= 0)
        {
            sFavoriteName = prefs.getString("favoriteName" + iSwitch, "");
        }

        boolean bOption = prefs.getBoolean("optionVoice", false);

        if (bOption)
        {
            bResult = false;

            int iVoiceCommandCount = prefs.getInt("voiceCommandCount", 0);
            int iType = 0;
            String sFavorite = "";
            for (int i = 0; i < iVoiceCommandCount; i++)
            {
                iType = prefs.getInt("commandType" + i, 0);
                sFavorite = prefs.getString("commandFavorite" + i, "");

                if (iType == iFlag)
                {
                    if (sFavoriteName.equals("none"))
                    {
                        bResult = true;
                    } else if (sFavorite.equals(sFavoriteName))
                    {
                        bResult = true;
                    }
                }
            }
        }

        return bResult;
    }


    /**
     * Returns true when any compare text equals the command after both have all spaces removed and
     * are lowercased, so "Arm  House" matches "armhouse". The array needs at least one element,
     * and a first element of "none", the empty marker from getCompareTexts, skips matching.
     */
    public static boolean voiceCommandHit(Context context, String sCommand, String[] sCompareTexts)
    {
        boolean bResult = false;
        // Create a reference to the file location "AlarmTab_Prefs" with permission private
        SharedPreferences prefs =
                context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);


        if (!sCompareTexts[0].equals("none"))
        {
            // replaceAll removes only space characters, so tabs or other whitespace still take
            // part in the comparison.
            String sCompare = sCommand.replaceAll(" ", "");
            sCompare = sCompare.toLowerCase();

            for (int i = 0; i < sCompareTexts.length; i++)
            {
                if (sCompareTexts[i].replaceAll(" ", "").toLowerCase().equals(sCompare))
                {
                    bResult = true;
                }
            }
        }

        return bResult;
    }


    // Matches the first word exactly and the second word loosely: same first letter
    // and at least one further letter found in the rest of the compared word.
    public static String voiceCommandHitFlex(Context context, String sCommand, String[] sCompareTexts)
    {
        // The result is the matching compare text as stored, or "none". The outer loop has no
        // break, so when several entries match, the last one wins.
        String sResult = "none";
        // Create a reference to the file location "AlarmTab_Prefs" with permission private
        SharedPreferences prefs =
                context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);


        if (!sCompareTexts[0].equals("none"))
        {
            // The second word is everything after the first space, so a third word stays part of
            // it.
            int iIndexSpace = sCommand.indexOf(" ");
            // A first space at index 3 or later means the first word has at least three letters;
            // shorter first words or a command with no space give "none".
            if (iIndexSpace > 2)
            {
                String sCompareActual = sCommand;
                String sCompareFirstName = sCompareActual.substring(0, iIndexSpace).toLowerCase();
                String sCompareLastName = sCompareActual.substring(iIndexSpace + 1,
                        sCompareActual.length()).toLowerCase();

                for (int i = 0; i < sCompareTexts.length; i++)
                {
                    int iIndexSpaceCompare = sCompareTexts[i].indexOf(" ");
                    if (iIndexSpaceCompare > 2)
                    {
                        String sCompareFirstNameCompare =
                                sCompareTexts[i].substring(0, iIndexSpaceCompare).toLowerCase();
                        String sCompareLastNameCompare =
                                sCompareTexts[i].substring(iIndexSpaceCompare + 1,
                                        sCompareTexts[i].length()).toLowerCase();

                        // Both second words must be non-empty; one that is a single letter still
                        // never matches, because the inner loop starts at its second letter.
                        if (sCompareFirstNameCompare.equals(sCompareFirstName) &&
                                sCompareLastName.length() > 0 &&
                                sCompareLastNameCompare.length() > 0)
                        {
                            String sFirstChar = sCompareLastName.substring(0, 1);
                            String sFirstCharCompare = sCompareLastNameCompare.substring(0, 1);

                            if (sFirstChar.equals(sFirstCharCompare))
                            {
                                for (int j = 1; j < sCompareLastName.length(); j++)
                                {
                                    String sCompareChar = sCompareLastName.substring(j, j + 1);

                                    // Letter order is ignored: for "smyth" against "smith", the
                                    // first letters 's' agree and 'm' is found in "mith", so the
                                    // entry matches.
                                    String sCharContainsTest =
                                            sCompareLastNameCompare.substring(1,
                                                    sCompareLastNameCompare.length());
                                    int iIndexOfCompareChar =
                                            sCharContainsTest.indexOf(sCompareChar);
                                    if (iIndexOfCompareChar >= 0)
                                    {
                                        sResult = sCompareTexts[i];
                                        // This break leaves only the letter loop; later entries
                                        // are still tested and can replace the result.
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return sResult;
    }


    /**
     * Counts records of type iFlag that pass the favorite filter, using the same test as
     * getCompareTexts so the array it sizes is filled exactly.
     */
    public static int getCompareTextsCount(Context context, int iFlag, int iSwitch)
    {
        SharedPreferences prefs =
                context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        String sFavoriteName = "none";
        if (iSwitch >= 0)
        {
            sFavoriteName = prefs.getString("favoriteName" + iSwitch, "");
        }

        int iResult = 0;
        int iVoiceCommandCount = prefs.getInt("voiceCommandCount", 0);

        int iType = 0;
        String sFavorite = "";
        for (int i = 0; i < iVoiceCommandCount; i++)
        {
            iType = prefs.getInt("commandType" + i, 0);
            sFavorite = prefs.getString("commandFavorite" + i, "");
            if (iType == iFlag)
            {
                if (sFavoriteName.equals("none"))
                {
                    iResult++;
                } else if (sFavorite.equals(sFavoriteName))
                {
                    iResult++;
                }
            }
        }

        return iResult;
    }


    /**
     * Returns the texts of records of type iFlag that pass the favorite filter, in stored index
     * order, or a one-element array holding "none" when there are none.
     */
    public static String[] getCompareTexts(Context context, int iFlag, int iSwitch)
    {
        SharedPreferences prefs =
                context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);

        // The size comes from a separate pass; the fill loop below applies the same filter, so j
        // stays within the array as long as the preferences do not change between the two passes.
        int iCompareCount = getCompareTextsCount(context, iFlag, iSwitch);
        String[] sArray;
        if (iCompareCount <= 0)
        {
            sArray = new String[1];
            sArray[0] = "none";
        } else
        {
            sArray = new String[iCompareCount];
            String sFavoriteName = "none";
            if (iSwitch >= 0)
            {
                sFavoriteName = prefs.getString("favoriteName" + iSwitch, "");
            }

            int j = 0;
            int iVoiceCommandCount = prefs.getInt("voiceCommandCount", 0);

            int iType = 0;
            String sFavorite = "";
            String sText = "";
            for (int i = 0; i < iVoiceCommandCount; i++)
            {
                iType = prefs.getInt("commandType" + i, 0);
                sFavorite = prefs.getString("commandFavorite" + i, "");
                sText = prefs.getString("commandText" + i, "");
                if (iType == iFlag)
                {
                    if (sFavoriteName.equals("none"))
                    {
                        sArray[j] = sText;
                        j++;
                    } else if (sFavorite.equals(sFavoriteName))
                    {
                        sArray[j] = sText;
                        j++;
                    }
                }
            }
        }
        return sArray;
    }


    /**
     * Finds a record of type iFlag whose text equals sCommandText ignoring case and returns its
     * favorite; the last such record wins, and "none" is returned when nothing matches.
     */
    public static String getCommandFavorite(Context context, String sCommandText, int iFlag)
    {
        SharedPreferences prefs =
                context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);

        sCommandText = sCommandText.toLowerCase();
        // Only arm commands are looked up
        int iArm = 0;
        // For any other type iArm stays 0, so no record passes the check below and the result is
        // "none".
        if (iFlag == TYPE_COMMAND_ARM)
        {
            iArm = 1;
        }

        String sResult = "none";

        int iVoiceCommandCount = prefs.getInt("voiceCommandCount", 0);
        int iType = 0;
        String sCommand = "";
        String sFavorite = "";
        for (int i = 0; i < iVoiceCommandCount; i++)
        {
            iType = prefs.getInt("commandType" + i, 0);
            sFavorite = prefs.getString("commandFavorite" + i, "");
            sCommand = prefs.getString("commandText" + i, "");
            sCommand = sCommand.toLowerCase();

            if (iType == iFlag && iArm != 0 && sCommand.equals(sCommandText))
            {
                sResult = sFavorite;
            }
        }

        return sResult;
    }


    /**
     * Returns the index of the favorite whose name equals sFavoriteName exactly, in the same form
     * as the iSwitch argument of the other methods. It returns -1 when the name is absent, and the
     * last index when the name appears more than once.
     */
    public static int getCommandFavoriteInt(Context context, String sFavoriteName)
    {
        SharedPreferences prefs =
                context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);

        int iFavoriteCount = prefs.getInt("favoriteCount", 0);
        String sCompareName = "";
        int iResult = -1;
        for (int iRow = 0; iRow < iFavoriteCount; iRow++)
        {
            sCompareName = prefs.getString("favoriteName" + iRow, "");
            if (sCompareName.equals(sFavoriteName))
                iResult = iRow;
        }

        return iResult;
    }


    /**
     * Returns the user of the last record whose text equals sCommandText ignoring case, whatever
     * its type.
     */
    public static String getCommandUser(Context context, String sCommandText)
    {
        SharedPreferences prefs =
                context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);

        // The value under "voiceCommandUsers0" is returned when no record text matches.
        String sResult = prefs.getString("voiceCommandUsers0", "");
        sCommandText = sCommandText.toLowerCase();

        int iVoiceCommandCount = prefs.getInt("voiceCommandCount", 0);
        String sCommand = "";
        for (int i = 0; i < iVoiceCommandCount; i++)
        {
            sCommand = prefs.getString("commandText" + i, "");
            sCommand = sCommand.toLowerCase();

            if (sCommand.equals(sCommandText))
            {
                sResult = prefs.getString("commandUser" + i, "");
            }
        }

        return sResult;
    }
}
