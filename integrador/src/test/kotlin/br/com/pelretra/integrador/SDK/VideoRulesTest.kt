/*
 * Checks the rules the video jobs rest on: merging timeline recordings, converting recorder time
 * to milliseconds, the throttle behind timeline loads, and checking service ports and serials. It
 * runs under plain JUnit without Robolectric. Only the throttle test touches shared state, and it
 * restores RxJava's schedulers in a finally block.
 */
package br.com.pelretra.integrador.SDK

import br.com.pelretra.integrador.SDK.Models.EventRecord
import br.com.pelretra.integrador.SDK.Utils.EventRecordHelper
import br.com.pelretra.integrador.SDK.Utils.toMillis
import br.com.pelretra.integrador.utils.extensions.isValidSerial
import br.com.pelretra.integrador.utils.extensions.throttleLastAfter
import br.com.pelretra.integrador.utils.helpers.PortHelper
import com.company.NetSDK.NET_TIME
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules the video jobs rest on: timeline merging, service port and serial validation. */
class VideoRulesTest {

    @Test
    fun sameTypeRecordingsCloserThanTheIntervalMergeIntoOne() {
        // Same type, and the 5-unit gap from 3 to 8 is under 10, so the two become one record from
        // 0 to 20.
        val merged = EventRecordHelper.mergeEvents(
            listOf(EventRecord(0, 3, EventRecord.MOTION_RECORDING), EventRecord(8, 20, EventRecord.MOTION_RECORDING)), 10
        )
        assertEquals(listOf(EventRecord(0, 20, EventRecord.MOTION_RECORDING)), merged)
    }

    @Test
    fun aRecordingInsideALongerOneKeepsTheLongerEnd() {
        // The inner record ends at 8. The merged record keeps the outer end, 30, instead of taking
        // the later record's end.
        val merged = EventRecordHelper.mergeEvents(
            listOf(EventRecord(0, 30, EventRecord.MOTION_RECORDING), EventRecord(5, 8, EventRecord.MOTION_RECORDING)), 10
        )
        assertEquals(listOf(EventRecord(0, 30, EventRecord.MOTION_RECORDING)), merged)
    }

    @Test
    fun recorderTimeConvertsToWholeSeconds() {
        val time = NET_TIME().apply { dwYear = 2024; dwMonth = 5; dwDay = 10; dwHour = 12; dwMinute = 30; dwSecond = 15 }
        // No remainder after dividing by 1000 means the conversion keeps whole seconds only.
        assertEquals(0L, time.toMillis() % 1000)
    }

    @Test
    fun recordingsFarApartOrOfOtherTypesStaySeparate() {
        // 0..3 and 5..6 differ in type, and 30 starts 27 after 3, beyond 10, so all three stay
        // separate.
        val merged = EventRecordHelper.mergeEvents(
            listOf(
                EventRecord(0, 3, EventRecord.GENERAL_RECORDING),
                EventRecord(5, 6, EventRecord.ALARM_RECORDING),
                EventRecord(30, 40, EventRecord.GENERAL_RECORDING)
            ), 10
        )
        assertEquals(3, merged.size)
        assertEquals(listOf(0L, 5L, 30L), merged.map { it.startTime })
    }

    /** The timeline's second load request (after the first, which passes at once) comes through the throttle. */
    @Test
    fun throttleLastAfterLosesNoItemAfterTheFirstCount() {
        val clock = TestScheduler()
        // The computation scheduler is swapped for the test clock, so the throttle's timer moves
        // only when the clock is advanced.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        try {
            val requests = PublishSubject.create<Long>()
            // Item 1 passes at once. Item 2 waits for the 10-second window.
            val seen = requests.throttleLastAfter(1, 10, TimeUnit.SECONDS).test()
            requests.onNext(1)
            requests.onNext(2)
            // Advancing a full window releases item 2, so both values are seen and none is
            // dropped.
            clock.advanceTimeBy(10, TimeUnit.SECONDS)
            seen.assertValues(1L, 2L)
        } finally {
            // Reset runs even on failure, so later tests get the real schedulers back.
            RxJavaPlugins.reset()
        }
    }

    @Test
    fun servicePortMustBeANumberFrom1To65535() {
        // Accepts a String or an Int. The range is 1 to 65535, so 0 and 65536 fail, and text that
        // is not a number, even empty, fails.
        assertTrue(PortHelper.isValidServicePort("37777"))
        assertTrue(PortHelper.isValidServicePort(65535))
        assertFalse(PortHelper.isValidServicePort("0"))
        assertFalse(PortHelper.isValidServicePort("65536"))
        assertFalse(PortHelper.isValidServicePort("abc"))
        assertFalse(PortHelper.isValidServicePort(""))
    }

    @Test
    fun serialIsAtLeastThreeWordCharacters() {
        // "AB" has only two characters, and the hyphen in "4K01-23" is not a word character.
        assertTrue("4K0123ABCD".isValidSerial())
        assertFalse("AB".isValidSerial())
        assertFalse("4K01-23".isValidSerial())
    }
}
