package app.common

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * The dispatchers the app's coroutines run on: the main thread, the IO pool and the CPU pool.
 * Callers reach them in several forms (property or function, either case), so each form is
 * offered. The properties are fields, so `main` and `Main` don't clash as getters.
 */
object CoroutineDispatchers {

    @JvmField val main: CoroutineDispatcher = Dispatchers.Main
    @JvmField val Main: CoroutineDispatcher = Dispatchers.Main
    @JvmField val mainDispatcher: CoroutineDispatcher = Dispatchers.Main
    @JvmField val io: CoroutineDispatcher = Dispatchers.IO
    @JvmField val IO: CoroutineDispatcher = Dispatchers.IO
    @JvmField val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
    /** Used by the workers for their database work. */
    @JvmField val dispatcher: CoroutineDispatcher = Dispatchers.IO
    @JvmField val default: CoroutineDispatcher = Dispatchers.Default

    val instance: CoroutineDispatchers get() = this

    fun main(): CoroutineDispatcher = Dispatchers.Main
    fun mainDispatcher(): CoroutineDispatcher = Dispatchers.Main
    /** The context a job is launched in; its blocking parts switch to [io] themselves. */
    fun dispatcher(): CoroutineDispatcher = Dispatchers.Main
    fun getDispatcher(): CoroutineDispatcher = Dispatchers.Main

    fun io(): CoroutineDispatcher = Dispatchers.IO
    fun ioDispatcher(): CoroutineDispatcher = Dispatchers.IO
    fun getIoDispatcher(): CoroutineDispatcher = Dispatchers.IO
    fun background(): CoroutineDispatcher = Dispatchers.IO
    fun contextHolder(): CoroutineDispatcher = Dispatchers.IO

    fun default(): CoroutineDispatcher = Dispatchers.Default
    fun getDefaultDispatcher(): CoroutineDispatcher = Dispatchers.Default
    fun computation(): CoroutineDispatcher = Dispatchers.Default
}
