package br.com.pelretra.guardianrefactor.account

import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.AndroidSandbox
import org.robolectric.internal.bytecode.Sandbox
import java.lang.reflect.Method

/**
 * Robolectric, with the content providers of the manifest installed before the application is
 * created, as Android installs them (Firebase's init provider, ProcessLifecycleOwner's
 * initializer): this Robolectric leaves that off unless asked. FileProvider's static cache of
 * roots is emptied first, as in a new process: the provider takes its roots from it when it is
 * installed, and they would be the files directory of an earlier test of the sandbox.
 */
class ProvidersTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: Method) {
        val environment = (sandbox as AndroidSandbox).testEnvironment
        environment.javaClass.getMethod("setInstallContentProviders", Boolean::class.javaPrimitiveType)
            .invoke(environment, true)
        sandbox.robolectricClassLoader.loadClass("androidx.core.content.FileProvider").getDeclaredField("sCache")
            .apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }
        super.beforeTest(sandbox, method, bootstrappedMethod)
    }
}
