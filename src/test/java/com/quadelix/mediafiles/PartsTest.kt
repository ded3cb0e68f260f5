/*
 * Checks small library pieces on their own: LoadState and MediaFile equality, the pooled
 * BindableQuery, InsertionAdapter against a tiny Room database, theme colour arithmetic, cache
 * expiry, Logger fan-out, size and duration formatting, the store fallback for subscriptions, and
 * toast cancelling. PartsDb_Impl supplies that database by hand, with one text column in table t,
 * which Room finds through the _Impl name. The tests share no state apart from Logger's planted
 * trees and BindableQuery's pool, which persist for the whole run.
 */
package com.quadelix.mediafiles

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.view.ContextThemeWrapper
import android.view.View
import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.SupportSQLiteProgram
import androidx.sqlite.db.SupportSQLiteStatement
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import app.cache.CacheEntry
import app.media.state.LoadState
import app.media.state.MediaFile
import app.mediainfo.IntentHelper
import app.mediainfo.StorageUtils
import app.mediainfo.ToastHelper
import com.quadelix.mediafiles.entities.MediaType.AUDIO
import com.quadelix.mediafiles.entities.MediaType.VIDEO
import logging.Logger
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import room.BindableQuery
import room.InsertionAdapter
import themecolor.ThemeColors
import java.lang.reflect.Proxy

/** Room finds a database's implementation by the name <class>_Impl; this one is written by hand. */
abstract class PartsDb : RoomDatabase()

/**
 * Opens version 1 and creates table t with one TEXT column on first open; with no upgrades, any
 * version change leaves the schema as it is.
 */
class PartsDb_Impl : PartsDb() {
    /**
     * An in-memory builder passes no name, so the helper opens an in-memory database.
     */
    override fun createOpenHelper(config: DatabaseConfiguration) = FrameworkSQLiteOpenHelperFactory().create(
        SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(object : SupportSQLiteOpenHelper.Callback(1) {
            override fun onCreate(db: SupportSQLiteDatabase) = db.execSQL("CREATE TABLE t (v TEXT)")
            override fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) {}
        }).build())
    /**
     * No tables are passed to the tracker, so no table invalidation is observed.
     */
    override fun createInvalidationTracker() = InvalidationTracker(this)
    override fun clearAllTables() {}
}

@RunWith(RobolectricTestRunner::class)
class PartsTest {
    private val app get() = Host.app

    @Test
    fun loadStateAndMediaFileValues() {
        assertEquals("Initial", LoadState.Initial.instance.toString())
        assertEquals("Loading", LoadState.Loading.instance.toString())
        assertEquals("Success(data=a)", LoadState.Success("a").toString())
        // Two Success values with equal data collapse into one set entry, so equals and hashCode
        // follow the data.
        assertEquals(1, setOf(LoadState.Success("a"), LoadState.Success("a")).size)
        assertNotEquals(LoadState.Success("a"), LoadState.Success("b"))
        // Error's constructor is protected in a final class, so only reflection builds one.
        val error = { LoadState.Error::class.java.getDeclaredConstructor().apply { isAccessible = true }.newInstance() }
        // Two separately built Errors are equal and share a hash.
        assertEquals(1, setOf(error(), error()).size)
        val uri = Uri.parse("file:///a.mp4")
        val file = MediaFile(uri, "mp4", VIDEO)
        assertEquals(1, setOf(file, MediaFile(Uri.parse("file:///a.mp4"), "mp4", VIDEO)).size)
        // Each differs from file in one field only (uri, extension or type), so all three take
        // part in equality.
        listOf(MediaFile(Uri.parse("file:///b.mp4"), "mp4", VIDEO), MediaFile(uri, "mkv", VIDEO), MediaFile(uri, "mp4", AUDIO))
            .forEach { assertNotEquals(file, it) }
    }

    @Test
    fun bindableQueryPoolTakesSmallestFitAndTrimsLargest() {
        // All sixteen sizes are held at once, so nothing is pooled until the releases. made[3]
        // holds 4 and made[9] holds 10.
        val made = (1..16).map { BindableQuery.acquire("q", it) }
        made[3].release()
        made[9].release()
        // A request for 5 skips the free 4-slot query and gets the smallest that fits, the 10-slot
        // one.
        assertSame(made[9], BindableQuery.acquire("q", 5))
        made.forEach { it.release() }
        // Once all are back, 10 still returns made[9], but 11 returns a new object, so the pool
        // has dropped the larger entries.
        assertSame(made[9], BindableQuery.acquire("q", 10))
        assertFalse(BindableQuery.acquire("q", 11) in made)
    }

    @Test
    fun bindableQueryReplaysBindings() {
        val calls = mutableListOf<List<Any?>>()
        // The proxy records each call as its method name followed by its arguments and returns
        // null.
        val program = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(SupportSQLiteProgram::class.java)) { _, m, args ->
            calls += listOf(m.name) + args; null
        } as SupportSQLiteProgram
        val blob = byteArrayOf(1)
        BindableQuery.acquire("sql", 6).apply {
            bindNull(1); bindLong(2, 7); bindDouble(3, 1.5); bindString(4, "s"); bindBlob(5, blob)
        }.bindTo(program)
        // The int 7 arrives widened to 7L, and the blob is the very array that was bound.
        assertEquals(listOf(listOf("bindNull", 1), listOf("bindLong", 2, 7L), listOf("bindDouble", 3, 1.5),
            listOf("bindString", 4, "s"), listOf("bindBlob", 5, blob)), calls)
    }

    @Test
    fun insertionAdapterInsertsAndReleasesOnFailure() {
        // Queries are allowed on the main thread because the test runs on it.
        val db = Room.inMemoryDatabaseBuilder(app, PartsDb::class.java).allowMainThreadQueries().build()
        var used: SupportSQLiteStatement? = null
        val adapter = object : InsertionAdapter<String?>(db) {
            override fun createQuery() = "INSERT INTO t VALUES (?)"
            override fun bind(statement: SupportSQLiteStatement, entity: String?) {
                used = statement
                statement.bindString(1, entity!!)
            }
        }
        adapter.insert("a")
        db.query("SELECT v FROM t", null).use { assertTrue(it.moveToFirst()); assertEquals("a", it.getString(0)) }
        // bind throws for the null entity.
        assertThrows(NullPointerException::class.java) { adapter.insert(null) }
        // The statement that bind received comes back from acquire, so the failed insert still
        // released it.
        assertSame(used, adapter.acquire())
    }

    @Test
    fun themeColors() {
        val ctx = ContextThemeWrapper(app, R.style.AppTheme)
        // Under AppTheme, colorPrimary resolves to the primary colour resource.
        assertEquals(ctx.getColor(R.color.primary), ThemeColors.resolveAttrColorOr(ctx, R.attr.colorPrimary, 0))
        // fastScrollEnabled is not a colour, so the default of 7 is returned.
        assertEquals(7, ThemeColors.resolveAttrColorOr(ctx, R.attr.fastScrollEnabled, 7))
        val e = assertThrows(IllegalArgumentException::class.java) { ThemeColors.resolveViewAttrColor(View(ctx), R.attr.fastScrollEnabled) }
        assertTrue(e.message!!.startsWith("android.view.View "))
        // Alpha 0xC8 (200) scaled by 128 comes out as 0x64 (100), while the RGB bits stay
        // unchanged.
        assertEquals(0x64112233, ThemeColors.withAlphaScale(0xC8112233.toInt(), 128))
        // Each channel comes out as 0x99 = 153, which is 0.6 of white's 255, so the ratio weighs
        // the second colour.
        assertEquals(0xFF999999.toInt(), ThemeColors.blendWithRatio(Color.WHITE, Color.BLACK, 0.4f))
        assertTrue(ThemeColors.isLightColor(Color.WHITE))
        assertFalse(ThemeColors.isLightColor(Color.BLACK))
    }

    @Test
    fun cacheEntryExpiresAfterItsTime() {
        val entry = CacheEntry(1000, null, null, null, 0, 0)
        // Expiry is strict: at exactly 1000 the entry is still live.
        assertEquals(listOf(false, false, true), listOf(999L, 1000L, 1001L).map(entry::isExpired))
    }

    // Trees stay planted for the rest of the run; each tree here checks only its own calls.
    @Test
    fun loggerForwardsToEveryTree() {
        // Two trees, each with its own list, show that every call reaches every tree.
        val logs = List(2) { mutableListOf<String>() }
        logs.forEach { log ->
            Logger.plant(object : Logger.Tree() {
                override fun logDebug(message: String, vararg args: Any?) { log += "d $message ${args.toList()}" }
                override fun logVerbose(message: String, vararg args: Any?) { log += "v $message" }
                override fun logError(t: Throwable, message: String, vararg args: Any?) { log += "e $message ${t.message}" }
            })
        }
        Logger.Companion.logDebug("a", 1)
        Logger.Companion.logVerbose("b")
        Logger.Companion.logError(Exception("x"), "c")
        // log goes to the debug channel with an empty argument list.
        Logger.log("m")
        logs.forEach { assertEquals(listOf("d a [1]", "v b", "e c x", "d m []"), it) }
    }

    @Test
    fun storageUtilsFormatting() {
        assertEquals("512 B", StorageUtils.formatFileSize(app, 512))
        assertEquals("-2 KB", StorageUtils.formatFileSize(app, -2048))
        // 1152 bytes is 1.125 KB, which prints as 1.13, so halves round up.
        assertEquals("1.13 KB", StorageUtils.formatFileSize(app, 1152))
        // Long.MIN_VALUE is exactly −8 EB, and formatting it does not overflow.
        assertEquals("-8 EB", StorageUtils.formatFileSize(app, Long.MIN_VALUE))
        // 90,000,000 ms is 25 hours, and hours do not wrap at 24.
        assertEquals("25:00:00", StorageUtils.formatDuration(90_000_000))
    }

    @Test
    fun openSubscriptionsFallsBackToStoreApps() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        IntentHelper.INSTANCE.openSubscriptions(activity)
        // With no store app resolvable, nothing starts.
        assertNull(shadowOf(activity).nextStartedActivity)
        val apps = Uri.parse("https://play.google.com/store/apps")
        Host.resolvable(Intent(Intent.ACTION_VIEW, apps))
        IntentHelper.INSTANCE.openSubscriptions(activity)
        // The store apps page is the fallback once it resolves.
        assertEquals(apps, shadowOf(activity).nextStartedActivity.data)
        val subscriptions = Uri.parse("https://play.google.com/store/account/subscriptions?sku=package=${activity.packageName}")
        Host.resolvable(Intent(Intent.ACTION_VIEW, subscriptions))
        IntentHelper.INSTANCE.openSubscriptions(activity)
        // Once it resolves, the subscriptions page for this package wins over the apps page.
        assertEquals(subscriptions, shadowOf(activity).nextStartedActivity.data)
    }

    @Test
    fun cancelToastCancelsTheShownToast() {
        // App.getInstance must be the same object as Robolectric's application.
        assertSame(app, App.getInstance())
        ToastHelper.INSTANCE.showShort(app, R.string.no_browser)
        // Idling the looper lets the toast show before it is read, and the second idle applies the
        // cancel.
        shadowOf(Looper.getMainLooper()).idle()
        val toast = ShadowToast.getLatestToast()
        ToastHelper.INSTANCE.cancelToast()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shadowOf(toast).isCancelled)
    }
}
