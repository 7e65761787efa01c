/*
 * Cuts a digit string into two-digit chunks. Even-indexed chunks become single characters and
 * odd-indexed chunks are copied unchanged, so the chunks alternate between a character and its
 * digits.
 */
package com.miderel.password.generator;

import java.util.ArrayList;

public class GeneratePassword {

    public static String generatePassword(String distribution, int interval) {
        ArrayList<String> temp = new ArrayList<String>();
        // the digits are always split into pairs
        for (int i = 0; i < distribution.length(); i += 2) {
            // An odd-length string leaves a final one-digit chunk.
            int limit = (i + 2 > distribution.length()) ? distribution.length() : i + 2;
            String item = distribution.substring(i, limit);
            temp.add(item);
        }

        String password = MiderelConstants.EMPTY_STRING;
        for (int i = 0; i < temp.size(); i++) {
            if (i % 2 == 0) {
                int item = Integer.parseInt(temp.get(i));
                // 0–32 maps to codes 40–72, 33–99 to 43–109. Example: "9973" → 99+10 = 'm', then
                // "73", giving "m73".
                if (item <= 32) {
                    password = password + (char) (item + 40);
                } else {
                    password = password + (char) (item + 10);
                }
            } else {
                password = password +temp.get(i);
            }
        }
        password = password.replaceAll(" ","%");

        return password;
    }
}
