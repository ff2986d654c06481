/*
 * Pins the static phone, identity-card and password checks of IdCardValidator to accepted and
 * rejected samples, with no Android runtime involved.
 */
package com.zhy.sample;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zhy.sample.utils.IdCardValidator;

import org.junit.Test;

/** The input rules that log-in, register, examine, sign-up and real-name verification rest on. */
public class IdCardValidatorTest {

    @Test
    public void phoneIsAnElevenDigitMainlandMobile() {
        assertTrue(IdCardValidator.isValidPhone("13800138000"));
        // Eleven digits alone are not enough: a number starting with 12 is refused, while one
        // starting with 13 is accepted.
        assertFalse(IdCardValidator.isValidPhone("12800138000"));
        assertFalse(IdCardValidator.isValidPhone("1380013800"));
        assertFalse(IdCardValidator.isValidPhone("1380013800a"));
        assertFalse(IdCardValidator.isValidPhone(null));
    }

    @Test
    public void idCardNeedsARealBirthDateAndItsCheckCharacter() {
        // A lowercase x check character passes, the same body ending in 1 fails its check, and the
        // impossible date February 30 fails.
        assertTrue(IdCardValidator.isValidIdCard("11010519491231002x"));
        assertFalse(IdCardValidator.isValidIdCard("110105194912310021"));
        assertFalse(IdCardValidator.isValidIdCard("110105194902300020"));
        assertFalse(IdCardValidator.isValidIdCard("11010519491231002"));
        // The 15-character form, which has no check character, is accepted when its yymmdd date is
        // real; month 13 is not.
        assertTrue(IdCardValidator.isValidIdCard("110105491231002"));
        assertFalse(IdCardValidator.isValidIdCard("110105491331002"));
        assertFalse(IdCardValidator.isValidIdCard(null));
    }

    @Test
    public void passwordIsSixToSixteenLettersOrDigits() {
        assertTrue(IdCardValidator.isValidPassword("abc123"));
        assertFalse(IdCardValidator.isValidPassword("abc12"));
        assertFalse(IdCardValidator.isValidPassword("abc 123"));
        assertFalse(IdCardValidator.isValidPassword(null));
    }
}
