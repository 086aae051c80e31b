/*
 * Runs login, camera listing, LAN search, Glide snapshot loading and direct snapshots through
 * DahuaSDK against the simulated recorders. setUp calls resetRecorders before each test, so
 * changes a test makes through Recorder.find do not reach the next one. Tests that change the
 * recorder's channel names or firmware do so before connecting, since those values are read at
 * login. Failure tests subscribe with test() and wait up to 30 seconds, then read the single
 * error.
 */
package br.com.pelretra.integrador.SDK

import android.graphics.Bitmap
import org.robolectric.RuntimeEnvironment
import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.SDK.Models.ConnectionError
import br.com.pelretra.integrador.SDK.Models.VideoDevice
import br.com.pelretra.integrador.SDK.Utils.DahuaConnectionException
import br.com.pelretra.integrador.start.connectedRecorder
import br.com.pelretra.integrador.start.firstOnMain
import br.com.pelretra.integrador.start.idleUntil
import br.com.pelretra.integrador.start.recorder
import br.com.pelretra.integrador.start.resetRecorders
import br.com.pelretra.integrador.utils.glide.CameraSnapshotLoader
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.data.DataFetcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.recorder.Recorder
import java.util.concurrent.TimeUnit

/** The video jobs through the app's SDK wrappers, against the simulated recorders of stubs.recorder. */
@RunWith(RobolectricTestRunner::class)
class DahuaSDKTest {

    @Before
    fun setUp() {
        resetRecorders()
    }

    @Test
    fun loginToRecorderListsItsCameras() {
        val device = recorder()
        // The first emission is the live connection, and it is then cached in dvrConnections under
        // the device's serial.
        val connection = DahuaSDK.getOrConnect(device).blockingFirst()

        assertEquals(DahuaDVRConnection.State.CONNECTED, connection.state)
        assertTrue(connection.loginId > 0)
        assertEquals(4, device.cameras.size)
        // The firmware read at login must contain "IB". The firmware test below removes it and
        // gets refused.
        assertTrue(device.firmwareVersion!!.contains("IB"))
        assertNotNull(DahuaSDK.dvrConnections[device.serial])
    }

    @Test
    fun aBlankChannelNameKeepsTheNextCamerasOwnName() {
        // Channel 0's name is blanked before login.
        Recorder.find("127.0.0.1", 37777).channels[0].name = ""
        val device = connectedRecorder()

        // Camera 0 gets "CAM1", while camera 1 keeps its own name, "CAM 2".
        assertEquals("CAM1", device.cameras[0].name)
        assertEquals("CAM 2", device.cameras[1].name)
    }

    @Test
    fun wrongDevicePasswordIsRefusedWithTheAppsMessage() {
        val observer = DahuaSDK.createConnection(recorder("wrong")).test()
        observer.await(30, TimeUnit.SECONDS)

        // single() fails unless exactly one error arrived, and the cast fails unless it is the
        // SDK's connection exception.
        val error = observer.errors().single() as DahuaConnectionException
        assertEquals(ConnectionError.WRONG_PASSWORD, error.connectionError)
        val context = RuntimeEnvironment.getApplication()
        // The message is the app's own string resource, not the recorder's text.
        assertEquals(context.getString(R.string.dvr_connection_wrong_password), error.message)
    }

    @Test
    fun firmwareWithoutTheBrandMarkIsNotSupported() {
        Recorder.find("127.0.0.1", 37777).firmware = "V4.001.R"
        val observer = DahuaSDK.createConnection(recorder()).test()
        observer.await(30, TimeUnit.SECONDS)

        val context = RuntimeEnvironment.getApplication()
        assertEquals(context.getString(R.string.device_not_supported), observer.errors().single().message)
    }

    @Test
    fun lanSearchFindsTheRecorderAndTheCamera() {
        val found = DahuaSDK.searchDevices().firstOnMain(40)

        val recorder = found.first { it.ip == "127.0.0.1" }
        assertEquals(VideoDevice.Type.DVR, recorder.type)
        assertEquals(37777, recorder.servicePort)
        assertTrue(recorder.isP2P)
        assertEquals(VideoDevice.Type.CAMERA, found.first { it.ip == "127.0.0.2" }.type)
    }

    @Test
    fun cameraSnapshotLoadsThroughGlide() {
        val device = connectedRecorder()
        val camera = device.cameras[1]
        val context = RuntimeEnvironment.getApplication()

        // The first model loader Glide registers for a Camera must be CameraSnapshotLoader.
        val loader = Glide.get(context).registry.getModelLoaders(camera).first()
        assertTrue(loader is CameraSnapshotLoader)
        // The unchecked cast relies on that loader fetching Bitmaps.
        val fetcher = loader.buildLoadData(camera, 100, 100, Options())!!.fetcher as DataFetcher<Bitmap>
        var bitmap: Bitmap? = null
        var failure: Exception? = null
        fetcher.loadData(Priority.NORMAL, object : DataFetcher.DataCallback<Bitmap> {
            override fun onDataReady(data: Bitmap?) { bitmap = data }
            override fun onLoadFailed(e: Exception) { failure = e }
        })
        // Either callback ends the wait. The asserts then require no failure and a non-empty
        // bitmap.
        idleUntil(20_000) { bitmap != null || failure != null }
        assertEquals(null, failure)
        assertTrue(bitmap!!.width > 0)
    }

    @Test
    fun snapshotCompletesOnceItsPictureArrives() {
        val device = connectedRecorder()
        val loginId = DahuaSDK.dvrConnections[device.serial]!!.loginId
        // The snapshooter uses the cached connection's login id, and snapshot() must return a
        // stream that emits one value and completes.
        val observer = DahuaSnapshooter(loginId, device.cameras[1]).snapshot()!!.test()

        observer.await(10, TimeUnit.SECONDS)
        observer.assertComplete().assertValueCount(1)
    }
}
