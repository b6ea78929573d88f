package com.obrirex.alarmtab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 * Arming and disarming by SMS command and by phone call, the arming types that the arming types
 * page switches on (optionSMSCommand, optionPhoneCommand). Only numbers of the SMS page
 * (smsEntry*) and of the phone page (phoneEntry*) that are flagged for commands (smsEntryCommand*,
 * phoneEntryCommand*) are heard. The arming itself runs in AlarmTabService.
 */
public class CommandReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences prefs = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        if (Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(intent.getAction())) {
            SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
            if (messages == null || messages.length == 0 || messages[0] == null) {
                return;
            }
            StringBuilder text = new StringBuilder();
            for (SmsMessage message : messages) {
                text.append(message.getMessageBody());
            }
            onSMS(context, messages[0].getOriginatingAddress(), text.toString());
        } else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())
                && TelephonyManager.EXTRA_STATE_RINGING.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE))) {
            // Android sends the number only to apps with READ_CALL_LOG, in a broadcast of its own
            String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
            if (number != null && prefs.getBoolean("optionPhoneCommand", false) && isCommandNumber(prefs, "phone", number)) {
                boolean arm = !prefs.getBoolean("isActive", false);
                command(context, arm, arm ? 0 : prefs.getInt("activateFavorite", 0), SensorFunctions.METHOD_PHONE_CALL, "");
            }
        }
    }

    /**
     * An SMS command: an arm or disarm word and a PIN of the favorite (a user PIN of it or the
     * master PIN). Arming takes the favorite whose caption the text names, else favorite 0. The
     * sender gets the new state by SMS, and the SMSCommandNotify notice goes out.
     */
    static void onSMS(Context context, String sender, String text) {
        SharedPreferences prefs = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        if (sender == null || !prefs.getBoolean("optionSMSCommand", false) || !isCommandNumber(prefs, "sms", sender)) {
            return;
        }
        String words = " " + normalize(text) + " ";
        boolean arm;
        if (hasWord(words, context.getString(R.string.command_word_disarm)) || hasWord(words, context.getString(R.string.disarm))) {
            arm = false;
        } else if (hasWord(words, context.getString(R.string.command_word_arm)) || hasWord(words, context.getString(R.string.arm))) {
            arm = true;
        } else {
            return;
        }
        int favorite = prefs.getInt("activateFavorite", 0);
        if (arm) {
            favorite = 0;
            for (int j = 1; j < prefs.getInt("favoriteCount", 0); j++) {
                if (hasWord(words, SensorFunctions.getFavoriteCaptionInt(context, j))) {
                    favorite = j;
                }
            }
        }
        if (!SensorFunctions.isPINInputCorrect2(context, text, true, arm ? 1 : 0, favorite)) {
            return;
        }
        String user = SensorFunctions.getPINInputUser2(context, text);
        command(context, arm, favorite, SensorFunctions.METHOD_SMS, user);
        String state = context.getString(R.string.command_answer, context.getString(arm ? R.string.arm : R.string.disarm),
                SensorFunctions.getFavoriteCaptionInt(context, favorite));
        NotifyFunctions.sendSMS(context, sender, state);
        NotifyFunctions.sendNotice(context, NotifyFunctions.NOTICE_SMS_COMMAND, context.getString(R.string.sms_command),
                context.getString(R.string.command_notice, state, sender, user));
    }

    /** Arms the favorite or disarms through the service, as its timers do. */
    private static void command(Context context, boolean arm, int favorite, int method, String user) {
        context.startService(new Intent(context, AlarmTabService.class).setAction(AlarmTabService.ACTION_COMMAND)
                .putExtra("arm", arm).putExtra("favorite", favorite).putExtra("method", method).putExtra("user", user));
    }

    /** Whether the number is one of the list's (type "sms" or "phone") flagged for commands. */
    static boolean isCommandNumber(SharedPreferences prefs, String type, String number) {
        for (int i = 0; i < prefs.getInt(type + "Count", 0); i++) {
            if (prefs.getBoolean(type + "EntryCommand" + i, true) && sameNumber(prefs.getString(type + "Entry" + i, ""), number)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The same number in national or international form: the last 9 digits agree, or all digits
     * where one is shorter.
     */
    static boolean sameNumber(String a, String b) {
        a = a.replaceAll("\\D", "");
        b = b.replaceAll("\\D", "");
        if (a.length() < 9 || b.length() < 9) {
            return !a.isEmpty() && a.equals(b);
        }
        return a.substring(a.length() - 9).equals(b.substring(b.length() - 9));
    }

    /** Lower case, with words parted by single spaces. */
    private static String normalize(String text) {
        return text.toLowerCase(Locale.getDefault()).replaceAll("[^\\p{L}\\p{N}]+", " ").trim();
    }

    /** Whether the text (normalized, with a space at each end) holds the word or words. */
    private static boolean hasWord(String words, String word) {
        String normalized = normalize(word);
        return !normalized.isEmpty() && words.contains(" " + normalized + " ");
    }
}
