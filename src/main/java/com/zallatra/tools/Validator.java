package com.zallatra.tools;

import android.util.Patterns;

/**
 * Input checks for the account forms. Callers test for empty fields themselves.
 */
public class Validator {

    public static boolean isEmailValid(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * At least five characters.
     */
    public static boolean isPasswordValid(String password) {
        return password.length() > 4;
    }

    /**
     * The local number without the country code: 7 to 15 digits and nothing else, so "" fails.
     */
    public static boolean isValidMobile(String phone) {
        return phone.matches("[0-9]{7,15}");
    }
}
