/*
 * Calls the form's string checks, the initialisation step enum's neighbours and the time zone
 * lookups directly, without any screen. Each test sets accepted inputs beside refused ones at
 * their edges, such as the top of the port range or a single missing part of an address.
 */
package br.com.pelretra.guardianrefactor.modules.addManually.videoForm

import br.com.pelretra.guardianrefactor.modules.deviceInitialization.utils.InitializationSteps
import br.com.pelretra.guardianrefactor.modules.deviceInitialization.utils.InitializationSteps.Companion.nextStep
import br.com.pelretra.guardianrefactor.modules.deviceInitialization.utils.InitializationSteps.Companion.previousStep
import br.com.pelretra.guardianrefactor.utils.extensions.isDeviceUser
import br.com.pelretra.guardianrefactor.utils.extensions.isIpAddress
import br.com.pelretra.guardianrefactor.utils.extensions.isSerial
import br.com.pelretra.guardianrefactor.utils.extensions.isTcpPort
import br.com.pelretra.guardianrefactor.utils.extensions.isValidName
import br.com.pelretra.guardianrefactor.utils.extensions.isValidUserPassword
import br.com.pelretra.guardianrefactor.video.utils.enums.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The rules the video device jobs rest on: the checks of the registration form, the new
 * camera's password and the order of its initialisation steps, the recorder's time zones.
 */
@RunWith(RobolectricTestRunner::class)
class VideoDeviceFormRulesTest {

    /**
     * A leading space is refused as well as an empty name.
     */
    @Test
    fun aNameMustStartWithALetterOrDigit() {
        assertTrue("DVR 1".isValidName())
        assertFalse(" DVR".isValidName())
        assertFalse("".isValidName())
    }

    /**
     * "0" is accepted, so the range starts at zero; 65536 is one past the largest 16-bit value; a
     * sign or an empty string is refused.
     */
    @Test
    fun thePortIsADecimalTcpPort() {
        assertTrue("37777".isTcpPort())
        assertTrue("0".isTcpPort())
        assertFalse("65536".isTcpPort())
        assertFalse("+80".isTcpPort())
        assertFalse("".isTcpPort())
    }

    @Test
    fun theAddressIsAnIpv4OrIpv6Address() {
        assertTrue("127.0.0.1".isIpAddress())
        assertTrue("fe80::1".isIpAddress())
        assertFalse("300.1.2.3".isIpAddress())
        // Three parts instead of four are refused even though each part is in range.
        assertFalse("127.0.0".isIpAddress())
    }

    @Test
    fun theUserAndTheSerialHaveNoSpaces() {
        assertTrue("admin".isDeviceUser())
        assertFalse("ad min".isDeviceUser())
        assertTrue("ABC1234567".isSerial())
        // Two characters are refused even without spaces.
        assertFalse("AB".isSerial())
        assertFalse("AB 12".isSerial())
    }

    @Test
    fun aNewCamerasPasswordMixesTwoKindsOfCharacters() {
        // Letters with a digit pass; letters alone, a mix too short, or a space in the password
        // are refused.
        assertTrue("abcdefg1".isValidUserPassword())
        assertFalse("abcdefgh".isValidUserPassword())
        assertFalse("abc1".isValidUserPassword())
        assertFalse("abcd efg1".isValidUserPassword())
    }

    @Test
    fun theInitialisationStepsGoForwardAndBackWithinTheirEnds() {
        assertEquals(InitializationSteps.SET_PASSWORD_STEP, InitializationSteps.CONNECTING.nextStep())
        // Both ends hold: the step after INITIALIZING is INITIALIZING, and the step before
        // CONNECTING is CONNECTING.
        assertEquals(InitializationSteps.INITIALIZING, InitializationSteps.INITIALIZING.nextStep())
        assertEquals(InitializationSteps.SET_MAIL_STEP, InitializationSteps.ACCEPT_TERMS_STEP.previousStep())
        assertEquals(InitializationSteps.CONNECTING, InitializationSteps.CONNECTING.previousStep())
    }

    @Test
    fun aTimeZoneIsFoundByValueOrNameAndFallsBackToBrasilia() {
        // Lookup works both ways, number to name and name to entry.
        assertEquals("GMT+00:00", TimeZone.fromValue(0).timeZone)
        assertEquals(TimeZone.GMT_0, TimeZone.fromTimeZone("GMT+00:00"))
        // An unknown number and an unmatched name give the same fallback entry.
        assertEquals(TimeZone.GMT_22, TimeZone.fromValue(999))
        assertEquals(TimeZone.GMT_22, TimeZone.fromTimeZone("GMT-3:00"))
    }
}
