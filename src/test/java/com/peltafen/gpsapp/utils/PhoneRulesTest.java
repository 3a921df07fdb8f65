/*
 * Checks the static phone and e-mail rules in Utils: trimming input to a local number, the
 * digit-count check, and detection of old numbers along with their conversion through the pairs
 * from convertPhoneNew.
 */
package com.peltafen.gpsapp.utils;

import com.peltafen.gpsapp.model.ConvertPhone;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The phone and e-mail rules of the registration screen.
 */
public class PhoneRulesTest {

    @Test
    public void trimPhoneWritesALocalNumber() {
        // Spaces, dots and hyphens are dropped, and a leading +84 or 84 becomes 0, so 841621234567
        // gives 01621234567.
        assertEquals("0912345678", Utils.trimPhone(" 0912 345.678 "));
        assertEquals("0912345678", Utils.trimPhone("+84 91-234-5678"));
        assertEquals("01621234567", Utils.trimPhone("841621234567"));
    }

    @Test
    public void isPhoneTakesTenOrElevenDigitsFromZero() {
        assertTrue(Utils.isPhone("0912345678"));
        assertTrue(Utils.isPhone("01621234567"));
        // Nine digits fail, as does a number that does not start with 0 or that holds a letter.
        assertFalse(Utils.isPhone("091234567"));
        assertFalse(Utils.isPhone("9123456789"));
        assertFalse(Utils.isPhone("09123a5678"));
    }

    @Test
    public void oldNumbersAreFoundAndConvertedAsTheScreenDoes() {
        assertFalse(Utils.isValidOldPhone("0912345678"));
        assertFalse(Utils.isValidOldPhone("01301234567"));
        assertFalse(Utils.isValidOldPhone("0162123456"));
        for (ConvertPhone pair : Utils.convertPhoneNew()) {
            // Every old prefix followed by seven digits must count as an old number.
            String old = pair.oldPhoneNumber + "1234567";
            assertTrue(old, Utils.isValidOldPhone(old));
            // The first four characters are replaced by the new code, and the result must be a
            // ten-digit current number that no longer counts as old.
            String converted = pair.newPhoneNumber + old.substring(4);
            assertEquals(10, converted.length());
            assertTrue(converted, Utils.isPhone(converted));
            assertFalse(converted, Utils.isValidOldPhone(converted));
        }
    }

    @Test
    public void isEmailNeedsNameAndDomain() {
        assertTrue(Utils.isEmail("van.a@example.com"));
        assertFalse(Utils.isEmail("van.a@"));
        assertFalse(Utils.isEmail("van.a example.com"));
    }
}
