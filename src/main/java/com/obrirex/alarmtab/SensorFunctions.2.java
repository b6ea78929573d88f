package com.obrirex.alarmtab;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Maps a function id reported for a zone, together with that zone's type, to display text taken
 * from the app's string resources. It holds no state, and the result depends only on the
 * arguments, the contact setting returned by getNCNO and one stored preference.
 */
public class SensorFunctions {

    /**
     * The same zone type can produce different text under different function ids, and the same
     * function id can produce different text under different zone types. Some combinations return
     * an empty string rather than text: unlisted ids with any zone type other than 16, id 29 with
     * any zone type other than 39, and id 112 with any zone type other than 36 or 16. Callers must
     * handle "". The shown paths never return null. The context must be non-null. Text follows the
     * context's current resource configuration, so the same ids can give different strings after a
     * locale change.
     */
    public static String getFunctionName(Context context, int function_id, int zone_type) {
        // Every case below assigns its own value, so this initial value is never returned on its
        // own. Every empty result comes from an explicit assignment.
        String functionName = "";

        // This is opened on every call, but only function id 14 reads from it. Whatever stores the
        // "isActive" flag must use this same file name, or id 14 always sees the default.
        final SharedPreferences prefs = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
        int func03;
        int func04;
        int func06;
        // getNCNO is compared with equals on its result, so it must not return null. Any value
        // other than "NC" selects the NO strings. This choice only matters for function ids 3, 4
        // and 6, the only cases that read func03, func04 or func06.
        if (getNCNO(zone_type).equals("NC")) {
            func03 = R.string.function03NC;
            func04 = R.string.function04NC;
            func06 = R.string.function06NC;
        } else {
            func03 = R.string.function03NO;
            func04 = R.string.function04NO;
            func06 = R.string.function06NO;
        }


        // Case labels are matched against the int exactly as passed. For the negative ids, the
        // caller must pass the sign-extended value. A code handed over as an unsigned byte, such
        // as 0xEC = 236, does not match case -20.
        switch (function_id) {
            case 1:
                functionName = context.getResources().getString(R.string.function01);
                break;
            case 2:
                functionName = context.getResources().getString(R.string.function02);
                break;

            // Of the zone types listed here, only 4 and 6 use the NC/NO-dependent text. Any zone
            // type not listed falls back to message_reset_normal, not to func03.
            case 3:
                if (zone_type == 1) {
                    functionName = context.getResources().getString(R.string.message_window_closed);
                } else if (zone_type == 38) {
                    functionName = context.getResources().getString(R.string.message_window_closed);
                } else if (zone_type == 2) {
                    functionName = context.getResources().getString(R.string.message_door_closed);
                } else if (zone_type == 37) {
                    functionName = context.getResources().getString(R.string.message_pressure_mat_triggered);
                } else if (zone_type == 3) {
                    functionName = context.getResources().getString(R.string.message_combi_closed);
                } else if (zone_type == 5) {
                    functionName = context.getResources().getString(R.string.message_combi_closed_left);
                } else if (zone_type == 8) {
                    functionName = context.getResources().getString(R.string.message_aura);
                } else if (zone_type == 4) {
                    functionName = context.getResources().getString(func03);
                } else if (zone_type == 6) {
                    functionName = context.getResources().getString(func03);
                } else if (zone_type == 25) {
                    functionName = context.getResources().getString(R.string.message_combi_closed);
                } else if (zone_type == 12) {
                    functionName = context.getResources().getString(R.string.message_dsp);
                } else if (zone_type == 7) {
                    functionName = context.getResources().getString(R.string.message_motion);
                } else if (zone_type == 28) {
                    functionName = context.getResources().getString(R.string.message_lock_closed);
                } else if (zone_type == 29) {
                    functionName = context.getResources().getString(R.string.message_lock_closed);
                } else if (zone_type == 10) {
                    functionName = context.getResources().getString(R.string.message_rolladen_closed);
                } else if (zone_type == 20) {
                    functionName = context.getResources().getString(R.string.message_gas);
                } else if (zone_type == 30) {
                    functionName = context.getResources().getString(R.string.message_gas);
                } else if (zone_type == 33) {
                    functionName = context.getResources().getString(R.string.message_gas);
                } else if (zone_type == 21) {
                    functionName = context.getResources().getString(R.string.message_co);
                } else if (zone_type == 22) {
                    functionName = context.getResources().getString(R.string.message_narcotic);
                } else if (zone_type == 14) {
                    functionName = context.getResources().getString(R.string.message_smoke);
                } else if (zone_type == 42) {
                    functionName = context.getResources().getString(R.string.message_fire);
                } else if (zone_type == 16) {
                    functionName = context.getResources().getString(R.string.message_reset_normal);
                } else if (zone_type == 18) {
                    functionName = context.getResources().getString(R.string.message_temperature);
                } else if (zone_type == 19) {
                    functionName = context.getResources().getString(R.string.message_light);
                } else if (zone_type == 23) {
                    functionName = context.getResources().getString(R.string.message_special2);
                } else {
                    functionName = context.getResources().getString(R.string.message_reset_normal);
                }


                break;
            // Unlike case 3, the fallback here is func04. Any zone type not listed therefore gets
            // the NC/NO-dependent text. Zone type 7 shows message_motion2 here, while zone type 13
            // shows message_motion.
            case 4:

                if (zone_type == 1) {
                    functionName = context.getResources().getString(R.string.message_window_open);
                } else if (zone_type == 38) {
                    functionName = context.getResources().getString(R.string.message_window_open);
                } else if (zone_type == 2) {
                    functionName = context.getResources().getString(R.string.message_door_open);
                } else if (zone_type == 37) {
                    functionName = context.getResources().getString(R.string.message_reset_normal);
                } else if (zone_type == 3) {
                    functionName = context.getResources().getString(R.string.message_combi_open);
                } else if (zone_type == 8) {
                    functionName = context.getResources().getString(R.string.message_reset_normal);
                } else if (zone_type == 10) {
                    functionName = context.getResources().getString(R.string.message_rolladen_open);
                } else if (zone_type == 12) {
                    functionName = context.getResources().getString(R.string.message_reset_normal);
                } else if (zone_type == 13) {
                    functionName = context.getResources().getString(R.string.message_motion);
                } else if (zone_type == 16) {
                    functionName = context.getResources().getString(R.string.message_heat);
                } else if (zone_type == 14) {
                    functionName = context.getResources().getString(R.string.message_smoke);
                } else if (zone_type == 42) {
                    functionName = context.getResources().getString(R.string.message_fire);
                } else if (zone_type == 18) {
                    functionName = context.getResources().getString(R.string.message_temperature);
                } else if (zone_type == 19) {
                    functionName = context.getResources().getString(R.string.message_light);
                } else if (zone_type == 20) {
                    functionName = context.getResources().getString(R.string.message_gas);
                } else if (zone_type == 30) {
                    functionName = context.getResources().getString(R.string.message_gas);
                } else if (zone_type == 33) {
                    functionName = context.getResources().getString(R.string.message_gas);
                } else if (zone_type == 21) {
                    functionName = context.getResources().getString(R.string.message_co);
                } else if (zone_type == 22) {
                    functionName = context.getResources().getString(R.string.message_narcotic);
                } else if (zone_type == 23) {
                    functionName = context.getResources().getString(R.string.message_special);
                } else if (zone_type == 4) {
                    functionName = context.getResources().getString(func04);
                } else if (zone_type == 7) {
                    functionName = context.getResources().getString(R.string.message_motion2);
                } else if (zone_type == 6) {
                    functionName = context.getResources().getString(func04);
                } else if (zone_type == 25) {
                    functionName = context.getResources().getString(R.string.message_combi_open);
                } else if (zone_type == 5) {
                    functionName = context.getResources().getString(R.string.message_combi_open_left);
                } else if (zone_type == 12) {
                    functionName = context.getResources().getString(R.string.message_motion);
                } else if (zone_type == 28) {
                    functionName = context.getResources().getString(R.string.message_lock_open);
                } else if (zone_type == 29) {
                    functionName = context.getResources().getString(R.string.message_lock_open);
                } else {
                    functionName = context.getResources().getString(func04);
                }
                break;

            // This case follows the closed-state texts of case 3, but it is kept separately and
            // differs from it. Zone type 5 gives the right-side text instead of the left, 7 gives
            // smoke, and 33 gives CO instead of gas. Editing one case does not change the other.
            case 5:

                if (zone_type == 1) {
                    functionName = context.getResources().getString(R.string.message_window_closed);
                } else if (zone_type == 38) {
                    functionName = context.getResources().getString(R.string.message_window_closed);
                } else if (zone_type == 2) {
                    functionName = context.getResources().getString(R.string.message_door_closed);
                } else if (zone_type == 37) {
                    functionName = context.getResources().getString(R.string.message_pressure_mat_triggered);
                } else if (zone_type == 3) {
                    functionName = context.getResources().getString(R.string.message_combi_closed);
                } else if (zone_type == 7) {
                    functionName = context.getResources().getString(R.string.message_smoke);
                } else if (zone_type == 14) {
                    functionName = context.getResources().getString(R.string.message_smoke);
                } else if (zone_type == 42) {
                    functionName = context.getResources().getString(R.string.message_fire);
                } else if (zone_type == 16) {
                    functionName = context.getResources().getString(R.string.message_reset_normal);
                } else if (zone_type == 34) {
                    functionName = context.getResources().getString(R.string.message_reset_normal);
                } else if (zone_type == 33) {
                    functionName = context.getResources().getString(R.string.message_co);
                } else if (zone_type == 20) {
                    functionName = context.getResources().getString(R.string.message_gas);
                } else if (zone_type == 21) {
                    functionName = context.getResources().getString(R.string.message_co);
                } else if (zone_type == 22) {
                    functionName = context.getResources().getString(R.string.message_narcotic);
                } else if (zone_type == 5) {
                    functionName = context.getResources().getString(R.string.message_combi_closed_right);
                } else if (zone_type == 25) {
                    functionName = context.getResources().getString(R.string.message_combi_closed);
                } else if (zone_type == 28) {
                    functionName = context.getResources().getString(R.string.message_lock_closed);
                } else if (zone_type == 29) {
                    functionName = context.getResources().getString(R.string.message_lock_closed);
                } else if (zone_type == 23) {
                    functionName = context.getResources().getString(R.string.message_special2);
                } else {
                    functionName = context.getResources().getString(R.string.message_reset_normal);
                }

                break;
            // Zone types 1, 38, 3 and 25 all map to the partly-open window text here. Unlisted
            // zone types take func06, so they depend on the NC/NO setting.
            case 6:


                if (zone_type == 1) {
                    functionName = context.getResources().getString(R.string.message_window_partly_open);
                } else if (zone_type == 38) {
                    functionName = context.getResources().getString(R.string.message_window_partly_open);
                } else if (zone_type == 2) {
                    functionName = context.getResources().getString(R.string.message_door_open);
                } else if (zone_type == 37) {
                    functionName = context.getResources().getString(R.string.message_reset_normal);
                } else if (zone_type == 3) {
                    functionName = context.getResources().getString(R.string.message_window_partly_open);
                } else if (zone_type == 7) {
                    functionName = context.getResources().getString(R.string.message_smoke);
                } else if (zone_type == 5) {
                    functionName = context.getResources().getString(R.string.message_combi_open_right);
                } else if (zone_type == 25) {
                    functionName = context.getResources().getString(R.string.message_window_partly_open);
                } else if (zone_type == 14) {
                    functionName = context.getResources().getString(R.string.message_smoke);
                } else if (zone_type == 42) {
                    functionName = context.getResources().getString(R.string.message_fire);
                } else if (zone_type == 16) {
                    functionName = context.getResources().getString(R.string.message_heat);
                } else if (zone_type == 34) {
                    functionName = context.getResources().getString(R.string.message_heat);
                } else if (zone_type == 33) {
                    functionName = context.getResources().getString(R.string.message_co);
                } else if (zone_type == 20) {
                    functionName = context.getResources().getString(R.string.message_gas);
                } else if (zone_type == 21) {
                    functionName = context.getResources().getString(R.string.message_co);
                } else if (zone_type == 22) {
                    functionName = context.getResources().getString(R.string.message_narcotic);
                } else if (zone_type == 28) {
                    functionName = context.getResources().getString(R.string.message_lock_open);
                } else if (zone_type == 29) {
                    functionName = context.getResources().getString(R.string.message_lock_open);
                } else if (zone_type == 23) {
                    functionName = context.getResources().getString(R.string.message_special);
                } else {
                    functionName = context.getResources().getString(func06);
                }

                break;
            // The fallback is function07, so unlisted zone types still get text. Zone type 38 gets
            // the rolladen text here but the window text under ids 3 to 6. Which family a zone
            // type belongs to depends on the function id.
            case 7:

                if (zone_type == 11) {
                    functionName = context.getResources().getString(R.string.message_vibration);
                } else if (zone_type == 12) {
                    functionName = context.getResources().getString(R.string.message_vibration);
                } else if (zone_type == 37) {
                    functionName = context.getResources().getString(R.string.message_pressure_mat_triggered);
                } else if (zone_type == 3) {
                    functionName = context.getResources().getString(R.string.message_glass);
                } else if (zone_type == 9) {
                    functionName = context.getResources().getString(R.string.message_glass);
                } else if (zone_type == 4) {
                    functionName = context.getResources().getString(R.string.message_motion);
                } else if (zone_type == 6) {
                    functionName = context.getResources().getString(R.string.message_motion);
                } else if (zone_type == 7) {
                    functionName = context.getResources().getString(R.string.message_motion);
                } else if (zone_type == 25) {
                    functionName = context.getResources().getString(R.string.message_motion);
                } else if (zone_type == 17) {
                    functionName = context.getResources().getString(R.string.message_sabotage);
                } else if (zone_type == 5) {
                    functionName = context.getResources().getString(R.string.message_combi_closed_right);
                } else if (zone_type == 10) {
                    functionName = context.getResources().getString(R.string.message_rolladen_closed);
                } else if (zone_type == 38) {
                    functionName = context.getResources().getString(R.string.message_rolladen_closed);
                } else if (zone_type == 15) {
                    functionName = context.getResources().getString(R.string.message_water);
                } else if (zone_type == 30) {
                    functionName = context.getResources().getString(R.string.message_water);
                } else if (zone_type == 24) {
                    functionName = context.getResources().getString(R.string.message_glass);
                } else if (zone_type == 29) {
                    functionName = context.getResources().getString(R.string.message_glass);
                } else {
                    functionName = context.getResources().getString(R.string.function07);
                }

                break;
            // Most zone types listed here take the second variant of what function 7 shows for
            // them: motion becomes motion2, glass becomes glass2, and the closed texts become the
            // open ones. Unlike 7, 9 and 10, the fallback is message_reset_normal rather than a
            // string of its own.
            case 8:
                if (zone_type == 4) {
                    functionName = context.getResources().getString(R.string.message_motion2);
                } else if (zone_type == 6) {
                    functionName = context.getResources().getString(R.string.message_motion2);
                } else if (zone_type == 37) {
                    functionName = context.getResources().getString(R.string.message_reset_normal);
                } else if (zone_type == 7) {
                    functionName = context.getResources().getString(R.string.message_motion2);
                } else if (zone_type == 25) {
                    functionName = context.getResources().getString(R.string.message_motion2);
                } else if (zone_type == 9) {
                    functionName = context.getResources().getString(R.string.message_glass2);
                } else if (zone_type == 5) {
                    functionName = context.getResources().getString(R.string.message_combi_open_right);
                } else if (zone_type == 10) {
                    functionName = context.getResources().getString(R.string.message_rolladen_open);
                } else if (zone_type == 38) {
                    functionName = context.getResources().getString(R.string.message_rolladen_open);
                } else if (zone_type == 24) {
                    functionName = context.getResources().getString(R.string.message_glass2);
                } else if (zone_type == 15) {
                    functionName = context.getResources().getString(R.string.message_water);
                } else if (zone_type == 30) {
                    functionName = context.getResources().getString(R.string.message_water);
                } else if (zone_type == 29) {
                    functionName = context.getResources().getString(R.string.message_glass2);
                } else {
                    functionName = context.getResources().getString(R.string.message_reset_normal);
                }
                break;
            // This case has the same shape as case 7, with some differences. Zone type 5 gives the
            // left-side text, 13 is added as motion, and 33 and 34 are added as water. The
            // fallback is function09.
            case 9:

                if (zone_type == 11) {
                    functionName = context.getResources().getString(R.string.message_vibration);
                } else if (zone_type == 12) {
                    functionName = context.getResources().getString(R.string.message_vibration);
                } else if (zone_type == 37) {
                    functionName = context.getResources().getString(R.string.message_pressure_mat_triggered);
                } else if (zone_type == 3) {
                    functionName = context.getResources().getString(R.string.message_glass);
                } else if (zone_type == 9) {
                    functionName = context.getResources().getString(R.string.message_glass);
                } else if (zone_type == 13) {
                    functionName = context.getResources().getString(R.string.message_motion);
                } else if (zone_type == 4) {
                    functionName = context.getResources().getString(R.string.message_motion);
                } else if (zone_type == 6) {
                    functionName = context.getResources().getString(R.string.message_motion);
                } else if (zone_type == 7) {
                    functionName = context.getResources().getString(R.string.message_motion);
                } else if (zone_type == 25) {
                    functionName = context.getResources().getString(R.string.message_motion);
                } else if (zone_type == 17) {
                    functionName = context.getResources().getString(R.string.message_sabotage);
                } else if (zone_type == 5) {
                    functionName = context.getResources().getString(R.string.message_combi_closed_left);
                } else if (zone_type == 10) {
                    functionName = context.getResources().getString(R.string.message_rolladen_closed);
                } else if (zone_type == 38) {
                    functionName = context.getResources().getString(R.string.message_rolladen_closed);
                } else if (zone_type == 15) {
                    functionName = context.getResources().getString(R.string.message_water);
                } else if (zone_type == 30) {
                    functionName = context.getResources().getString(R.string.message_water);
                } else if (zone_type == 33) {
                    functionName = context.getResources().getString(R.string.message_water);
                } else if (zone_type == 34) {
                    functionName = context.getResources().getString(R.string.message_water);
                } else if (zone_type == 24) {
                    functionName = context.getResources().getString(R.string.message_glass);
                } else if (zone_type == 29) {
                    functionName = context.getResources().getString(R.string.message_glass);
                } else {
                    functionName = context.getResources().getString(R.string.function09);
                }
                break;
            // This case pairs with case 9 as case 8 pairs with case 7, but zone type 38 stays on
            // the closed rolladen text and zone type 13 gives message_reset_normal. The fallback
            // is function10.
            case 10:

                if (zone_type == 4) {
                    functionName = context.getResources().getString(R.string.message_motion2);
                } else if (zone_type == 6) {
                    functionName = context.getResources().getString(R.string.message_motion2);
                } else if (zone_type == 37) {
                    functionName = context.getResources().getString(R.string.message_reset_normal);
                } else if (zone_type == 7) {
                    functionName = context.getResources().getString(R.string.message_motion2);
                } else if (zone_type == 25) {
                    functionName = context.getResources().getString(R.string.message_motion2);
                } else if (zone_type == 9) {
                    functionName = context.getResources().getString(R.string.message_glass2);
                } else if (zone_type == 24) {
                    functionName = context.getResources().getString(R.string.message_glass2);
                } else if (zone_type == 5) {
                    functionName = context.getResources().getString(R.string.message_combi_open_left);
                } else if (zone_type == 10) {
                    functionName = context.getResources().getString(R.string.message_rolladen_open);
                } else if (zone_type == 38) {
                    functionName = context.getResources().getString(R.string.message_rolladen_closed);
                } else if (zone_type == 15) {
                    functionName = context.getResources().getString(R.string.message_water);
                } else if (zone_type == 30) {
                    functionName = context.getResources().getString(R.string.message_water);
                } else if (zone_type == 33) {
                    functionName = context.getResources().getString(R.string.message_water);
                } else if (zone_type == 34) {
                    functionName = context.getResources().getString(R.string.message_water);
                } else if (zone_type == 29) {
                    functionName = context.getResources().getString(R.string.message_glass2);
                } else if (zone_type == 13) {
                    functionName = context.getResources().getString(R.string.message_reset_normal);
                } else {
                    functionName = context.getResources().getString(R.string.function10);
                }
                break;
            // Zone types 27 and 31 show the same text as function id 1. Every other zone type gets
            // function11.
            case 11:
                if (zone_type == 27) {
                    functionName = context.getResources().getString(R.string.function01);
                } else if (zone_type == 31) {
                    functionName = context.getResources().getString(R.string.function01);
                } else {
                    functionName = context.getResources().getString(R.string.function11);
                }

                break;
            case 12:
                functionName = context.getResources().getString(R.string.function12);
                break;
            case 13:
                functionName = context.getResources().getString(R.string.function13);
                break;
            // Zone types 27 and 31 show the same text as function id 2. For every other zone type,
            // the text depends on a stored flag rather than on the ids.
            case 14:
                if (zone_type == 27) {
                    functionName = context.getResources().getString(R.string.function02);
                } else if (zone_type == 31) {
                    functionName = context.getResources().getString(R.string.function02);
                } else {
                    // The flag is read at call time, so the label can change between calls with
                    // the same ids. A missing key reads as false and selects function14_3.
                    if (prefs.getBoolean("isActive", false))
                        functionName = context.getResources().getString(R.string.function14_2);
                    else
                        functionName = context.getResources().getString(R.string.function14_3);
                }
                break;

            case 15:
                functionName = context.getResources().getString(R.string.function15);
                break;
            case 16:
                functionName = context.getResources().getString(R.string.function16);
                break;
            // Ids 23, 24 and 25 share one pattern. Zone type 35 and any unlisted zone type both
            // get the id's own function string, while detector-type zones get their detector text.
            case 23:
                if (zone_type == 35) {
                    functionName = context.getResources().getString(R.string.function23);
                } else if (zone_type == 14) {
                    functionName = context.getResources().getString(R.string.message_smoke);
                } else if (zone_type == 42) {
                    functionName = context.getResources().getString(R.string.message_fire);
                } else if (zone_type == 20) {
                    functionName = context.getResources().getString(R.string.message_gas);
                } else if (zone_type == 22) {
                    functionName = context.getResources().getString(R.string.message_narcotic);
                } else if (zone_type == 21) {
                    functionName = context.getResources().getString(R.string.message_co);
                } else if (zone_type == 7) {
                    functionName = context.getResources().getString(R.string.message_smoke);
                } else if (zone_type == 6) {
                    functionName = context.getResources().getString(R.string.message_motion);
                } else if (zone_type == 12) {
                    functionName = context.getResources().getString(R.string.message_dsp);
                } else if (zone_type == 13) {
                    functionName = context.getResources().getString(R.string.message_motion);
                } else if (zone_type == 40) {
                    functionName = context.getResources().getString(R.string.message_motion);
                } else if (zone_type == 16) {
                    functionName = context.getResources().getString(R.string.message_heat);
                } else {
                    functionName = context.getResources().getString(R.string.function23);
                }
                break;
            // Zone types 21 and 22 show function11 here, not their CO or narcotic texts. Zone type
            // 36 shows function14, the same text that id 112 gives for that zone type.
            case 24:
                if (zone_type == 35) {
                    functionName = context.getResources().getString(R.string.function24);
                } else if (zone_type == 14) {
                    functionName = context.getResources().getString(R.string.message_smoke);
                } else if (zone_type == 42) {
                    functionName = context.getResources().getString(R.string.message_fire);
                } else if (zone_type == 20) {
                    functionName = context.getResources().getString(R.string.message_gas);
                } else if (zone_type == 22) {
                    functionName = context.getResources().getString(R.string.function11);
                } else if (zone_type == 21) {
                    functionName = context.getResources().getString(R.string.function11);
                } else if (zone_type == 36) {
                    functionName = context.getResources().getString(R.string.function14);
                } else if (zone_type == 16) {
                    functionName = context.getResources().getString(R.string.message_heat);
                } else {
                    functionName = context.getResources().getString(R.string.function24);
                }
                break;
            // Zone types 6 and 12 show function11 here rather than a motion or DSP text.
            case 25:
                if (zone_type == 35) {
                    functionName = context.getResources().getString(R.string.function25);
                } else if (zone_type == 6) {
                    functionName = context.getResources().getString(R.string.function11);
                } else if (zone_type == 7) {
                    functionName = context.getResources().getString(R.string.message_motion);
                } else if (zone_type == 14) {
                    functionName = context.getResources().getString(R.string.message_smoke);
                } else if (zone_type == 42) {
                    functionName = context.getResources().getString(R.string.message_fire);
                } else if (zone_type == 20) {
                    functionName = context.getResources().getString(R.string.message_gas);
                } else if (zone_type == 16) {
                    functionName = context.getResources().getString(R.string.message_heat);
                } else if (zone_type == 12) {
                    functionName = context.getResources().getString(R.string.function11);
                } else {
                    functionName = context.getResources().getString(R.string.function25);
                }
                break;
            case 26:
                functionName = context.getResources().getString(R.string.function26);
                break;
            // Only zone type 39 produces text for this id. Every other zone type returns an empty
            // string.
            case 29:
                if (zone_type == 39) {
                    functionName = context.getResources().getString(R.string.function02);
                } else {
                    functionName = "";
                }
                break;
            // Id 31 shares the function26 text with id 26, so the two ids cannot be told apart by
            // their label.
            case 31:
                functionName = context.getResources().getString(R.string.function26);
                break;
            // Every zone type produces text here. Anything not listed falls back to the motion
            // text.
            case 46:
                if (zone_type == 4) {
                    functionName = context.getResources().getString(R.string.message_motion);
                } else if (zone_type == 6) {
                    functionName = context.getResources().getString(R.string.message_motion);
                } else if (zone_type == 7) {
                    functionName = context.getResources().getString(R.string.message_motion);
                } else if (zone_type == 14) {
                    functionName = context.getResources().getString(R.string.message_smoke);
                } else if (zone_type == 42) {
                    functionName = context.getResources().getString(R.string.message_fire);
                } else if (zone_type == 21) {
                    functionName = context.getResources().getString(R.string.message_co);
                } else if (zone_type == 15) {
                    functionName = context.getResources().getString(R.string.message_water);
                } else if (zone_type == 13) {
                    functionName = context.getResources().getString(R.string.message_motion);
                } else if (zone_type == 40) {
                    functionName = context.getResources().getString(R.string.message_motion);
                } else if (zone_type == 16) {
                    functionName = context.getResources().getString(R.string.message_heat);
                } else {
                    functionName = context.getResources().getString(R.string.message_motion);
                }
                break;
            // Only zone type 16 differs from the motion text. The explicit 4, 6 and 7 branches
            // give the same result as the fallback.
            case 81:
                if (zone_type == 4) {
                    functionName = context.getResources().getString(R.string.message_motion);
                } else if (zone_type == 6) {
                    functionName = context.getResources().getString(R.string.message_motion);
                } else if (zone_type == 16) {
                    functionName = context.getResources().getString(R.string.message_heat);
                } else if (zone_type == 7) {
                    functionName = context.getResources().getString(R.string.message_motion);
                } else {
                    functionName = context.getResources().getString(R.string.message_motion);
                }
                break;
            // Only zone types 36 and 16 produce text. Everything else returns an empty string.
            case 112:
                if (zone_type == 36) {
                    functionName = context.getResources().getString(R.string.function14);
                } else if (zone_type == 16) {
                    functionName = context.getResources().getString(R.string.message_heat);
                } else {
                    functionName = "";
                }
                break;
            // Ids 1100 and 1400 ignore zone_type. 1400 always gives function14_2 and never reads
            // the "isActive" flag, unlike id 14.
            case 1100:
                functionName = context.getResources().getString(R.string.function11_2);
                break;
            case 1400:
                functionName = context.getResources().getString(R.string.function14_2);
                break;
            // The hex note beside each negative id is the same value as a 32-bit two's-complement
            // int. For example, -244 is 0x100000000 - 244 = 0xFFFFFF0C, and -20 is 0xFFFFFFEC.
            // None of the negative ids look at zone_type.
            case -244: //0xFFFFFF0C
                functionName = context.getResources().getString(R.string.function_external_daylight2);
                break;
            case -233: //0xFFFFFF17
                functionName = context.getResources().getString(R.string.function_external_humidity2);
                break;
            case -222: //0xFFFFFF22
                functionName = context.getResources().getString(R.string.function_external_temperature2);
                break;
            case -31: //0xFFFFFFE1
                functionName = context.getResources().getString(R.string.function_external_emergency);
                break;
            case -30: //0xFFFFFFE2
                functionName = context.getResources().getString(R.string.function_external_ir);
                break;

            case -29: //0xFFFFFFE3
                functionName = context.getResources().getString(R.string.function_external_usb2);
                break;
            case -28: //0xFFFFFFE4
                functionName = context.getResources().getString(R.string.function_external_usb);
                break;

            case -27: //0xFFFFFFE5
                functionName = context.getResources().getString(R.string.function_external_sabotage);
                break;
            case -26: //0xFFFFFFE6
                functionName = context.getResources().getString(R.string.function_external_magnet);
                break;
            case -25: //0xFFFFFFE7
                functionName = context.getResources().getString(R.string.function_external_3g);
                break;
            case -24: //0xFFFFFFE8
                functionName = context.getResources().getString(R.string.function_external_daylight1);
                break;
            case -23: //0xFFFFFFE9
                functionName = context.getResources().getString(R.string.function_external_humidity1);
                break;
            case -22: //0xFFFFFFEA
                functionName = context.getResources().getString(R.string.function_external_temperature1);
                break;

            case -21: //0xFFFFFFEB
                functionName = context.getResources().getString(R.string.function_external_fire);
                break;
            case -20: //0xFFFFFFEC
                functionName = context.getResources().getString(R.string.function_external_motion);
                break;
            case -10: //0xFFFFFFF6
                functionName = context.getResources().getString(R.string.functionMovement);
                break;
            case -11: //0xFFFFFFF5
                functionName = context.getResources().getString(R.string.function_jammer_detected);
                break;
            case -12: //0xFFFFFFF4
                functionName = context.getResources().getString(R.string.function_display_touched);
                break;
            // For an unlisted function id, zone type 16 still gets the heat text. Every other zone
            // type returns an empty string.
            default:
                if (zone_type == 16) {
                    functionName = context.getResources().getString(R.string.message_heat);
                } else {
                    functionName = "";
                }
                break;
        }

        return functionName;
    }


}
