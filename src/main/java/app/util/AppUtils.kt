/*
 * Collects the app's shared helpers in one singleton object. Cache-backed getters and setters read
 * named entries through CacheManager, and most of the getters store an empty default on a miss so
 * later reads find it. Network builders assemble OkHttp clients and Retrofit services that add
 * cache, Basic authorization, language and hash headers. Filter state spans several keys:
 * getLoadedProductFilters feeds getDefaultFilters, which derives and caches per-id product sets
 * and price ranges, and clearFilterCache drops every filter key so the next reads rebuild. The
 * rest are view, dialog, theme, text and Custom Tabs helpers, plus low-level parsers and
 * formatters for IPv6 hosts, Joda zone data, byte ranges and durations, followed by one-line
 * aliases that forward to them.
 */
package app.util

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Parcel
import android.text.TextUtils
import android.text.format.Formatter
import android.util.Base64
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.Button
import android.widget.NumberPicker
import android.widget.TextView

import shop.model.AppConfig
import shop.model.CatalogData
import shop.model.CategoryFilter
import shop.model.ContentBlock
import shop.model.Country
import shop.model.ErrorResponse
import shop.model.HomePage
import shop.model.MenuItem2
import shop.model.PageSettings
import shop.model.ProductFilter
import app.ui.adapter.ProductOverviewAdapter
import app.shopping.api.ApiConfig
import app.shopping.api.JsonApi
import app.shopping.api.ShopApi
import app.cache.CacheManager
import app.cache.ItemBundle
import app.cache.PageData
import app.shopping.deeplink.DeepLinkHandler
import app.shopping.ui.decoration.DividerStyle
import app.ui.Strings

import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.zendesk.logger.Logger
import com.zendesk.util.CollectionUtils

import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.Dispatchers

import nl.galnenia.galnenia.ApptonizeApplication
import nl.galnenia.galnenia.R

import okhttp3.Cache
import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request

import okio.Buffer
import okio.BufferedSink
import okio.BufferedSource
import okio.Okio
import okio.Sink
import okio.Source

import org.joda.time.DateTimeField
import org.joda.time.DateTimeZone
import org.joda.time.IllegalFieldValueException
import org.joda.time.format.DateTimeFormatter
import org.joda.time.format.ISODateTimeFormat
import org.joda.time.tz.CachedDateTimeZone
import org.joda.time.tz.DateTimeZoneBuilder
import org.joda.time.tz.FixedDateTimeZone
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import org.jsoup.nodes.Element
import org.jsoup.nodes.Node
import org.jsoup.parser.Parser
import org.jsoup.select.Elements
import org.jsoup.select.Evaluator
import org.jsoup.select.NodeVisitor

import retrofit2.Call
import retrofit2.Converter
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.await
import retrofit2.awaitResponse
import retrofit2.converter.gson.GsonConverterFactory

import zendesk.belvedere.Belvedere
import zendesk.belvedere.BelvedereUi
import zendesk.belvedere.ImageStream
import zendesk.belvedere.R as BelvedereR
import zendesk.messaging.R as MessagingR

import java.io.DataInput
import java.io.EOFException
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.IDN
import java.net.InetAddress
import java.net.Socket
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Arrays
import java.util.HashMap
import java.util.LinkedHashSet
import java.util.Locale
import java.util.concurrent.TimeUnit

object AppUtils {

    /**
     * Package chosen by openCustomTabOrFallback for Custom Tabs, kept for the life of the process.
     * While it is null, every call to that method repeats the package manager lookup. Once a
     * package is found, later calls reuse it without checking again.
     */
    @JvmField
    var customTabPackage: String? = null

    /**
     * Returns the cached "BRANDS" list. On a miss it saves an empty list under that key first, so
     * callers never get null, and a later call loads the stored empty list instead of creating a
     * new one.
     */
    @JvmStatic
    fun getBrands(): ArrayList<ContentBlock> {
        var brands = CacheManager.loadList("BRANDS", ContentBlock.CREATOR)
        if (brands == null) {
            brands = ArrayList()
            CacheManager.saveList("BRANDS", brands)
        }
        return brands
    }

    /**
     * A null argument is stored as a fresh AppConfig, so the "SETTINGS" entry never holds null and
     * getSettings always finds an object after this call.
     */
    @JvmStatic
    fun setSettings(settings: AppConfig?) {
        CacheManager.save("SETTINGS", settings ?: AppConfig())
    }

    /**
     * Chooses the style by the enum's ordinal, not by the constant. Reordering or inserting
     * constants in CategoryLayout silently changes which layouts get DividerStyle.DEFAULT.
     * Ordinals 1, 2, 4 and 5 map to DEFAULT, and every other ordinal maps to null.
     */
    @JvmStatic
    fun getSectionStyle(value: AppConfig.CategoryPageStyle.CategoryLayout): DividerStyle? {
        return when (value.ordinal) {
            1, 2, 4, 5 -> DividerStyle.DEFAULT
            else -> null
        }
    }

    /**
     * A null drawable only logs a warning and returns, so the tint is skipped without an
     * exception. A null layout is allowed, and then nothing is invalidated.
     */
    @JvmStatic
    fun tintDrawable(tintColor: Int, drawable: Drawable?, layout: View?) {
        if (drawable == null) {
            Logger.w(
                "UiUtils",
                "Drawable is null, cannot apply a tint"
            )
            return
        }
        // mutate() gives the wrapped drawable its own state, so the tint does not spread to other
        // drawables that share the same constant state. Invalidating the layout afterwards makes
        // it redraw with the new tint.
        DrawableCompat.wrap(drawable).mutate().setTint(tintColor)
        if (layout != null) {
            layout.invalidate()
        }
    }

    /**
     * Same load-or-create pattern as getBrands, keyed "CATEGORY_VALUES". A miss stores and returns
     * an empty list.
     */
    @JvmStatic
    fun getCategoryValues(): ArrayList<CatalogData.Category> {
        var categoryValues = CacheManager.loadList("CATEGORY_VALUES", CatalogData.Category.CREATOR)
        if (categoryValues == null) {
            categoryValues = ArrayList()
            CacheManager.saveList("CATEGORY_VALUES", categoryValues)
        }
        return categoryValues
    }

    /**
     * The toolbar view must exist in the given view: the non-null assertion throws
     * NullPointerException if Belvedere's layout lacks it. The container is optional and is only
     * changed when it is found. Hidden views use GONE, so they also give up their layout space.
     */
    @JvmStatic
    fun setImageStreamToolbarVisible(view: View, visible: Boolean) {
        val toolbar = view.findViewById<View>(BelvedereR.id.image_stream_toolbar)!!
        toolbar.visibility = if (visible) View.VISIBLE else View.GONE
        val container = view.findViewById<View?>(BelvedereR.id.image_stream_toolbar_container)
        container?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Load-or-create for "CONTENT_BLOCK". A miss saves and returns an empty HomePage, so the home
     * page code always gets an object.
     */
    @JvmStatic
    fun getContentBlock(): HomePage {
        var contentBlock = CacheManager.load("CONTENT_BLOCK", HomePage.CREATOR)
        if (contentBlock == null) {
            contentBlock = HomePage()
            CacheManager.save("CONTENT_BLOCK", contentBlock)
        }
        return contentBlock
    }

    @JvmStatic
    fun socketSink(socket: Socket): Sink = Okio.sink(socket)

    /**
     * Load-or-create for "COUNTRIES". The empty list saved on a miss stays cached until something
     * else overwrites the key.
     */
    @JvmStatic
    fun getCountries(): ArrayList<Country> {
        var countries = CacheManager.loadList("COUNTRIES", Country.CREATOR)
        if (countries == null) {
            countries = ArrayList()
            CacheManager.saveList("COUNTRIES", countries)
        }
        return countries
    }

    /**
     * With append false (the default) FileOutputStream truncates the file on open. appendFileSink
     * is the same call with append set to true.
     */
    @JvmStatic
    fun fileSink(file: File, append: Boolean = false): Sink = Okio.sink(FileOutputStream(file, append))

    /**
     * Load-or-create for "CUSTOM_CONTENT". The aliases getFlags, getStyles and the other
     * PageSettings aliases at the end all return this same cached object.
     */
    @JvmStatic
    fun getCustomContent(): PageSettings {
        var content = CacheManager.load("CUSTOM_CONTENT", PageSettings.CREATOR)
        if (content == null) {
            content = PageSettings()
            CacheManager.save("CUSTOM_CONTENT", content)
        }
        return content
    }

    @JvmStatic
    fun streamSource(stream: InputStream): Source = Okio.source(stream)

    /**
     * Builds the filter index from getLoadedProductFilters and caches it under
     * "DEF_FILTERS_VALUES". pages maps product id to its summary. values maps each filter-value id
     * and each category id to the product ids that carry it, in the order the products appear.
     * prices maps each category id, plus the key -1L for all products, to a two-element [lower,
     * upper] price array.
     */
    @JvmStatic
    fun getDefaultFilters(): PageData {
        var filtersValues = CacheManager.load("DEF_FILTERS_VALUES", PageData.CREATOR)
        // A cached entry with any of its three maps null counts as a miss and is rebuilt from
        // scratch, not patched.
        if (filtersValues == null || filtersValues.pages == null || filtersValues.links == null || filtersValues.values == null) {
            val pages = HashMap<Long, CatalogData.ProductSummary>()
            val values = HashMap<Long, LinkedHashSet<Long>>()
            val prices = HashMap<Long, Array<Double>>()
            // productsData must be non-null here. The non-null assertion throws
            // NullPointerException when the loaded CatalogData has no product list. A summary that
            // appears twice with the same id replaces the earlier one in pages, but its id is
            // added to the sets again, where LinkedHashSet ignores the duplicate.
            for (summary in getLoadedProductFilters().productsData!!) {
                pages[summary.id] = summary
                // Step 1 (filter values + categories)
                summary.productFilterValuesIds?.apply {
                    if (isNotEmpty()) {
                        forEach {
                            if (values[it] == null) {
                                values[it] = LinkedHashSet()
                            }
                            values[it]!!.add(summary.id)
                        }
                    }
                }
                // Category ids go into the same values map as filter-value ids. If a category id
                // equals a filter-value id, both add to one shared set. Only category ids get a
                // price range.
                summary.productCategoriesIds?.apply {
                    if (isNotEmpty()) {
                        forEach {
                            if (values[it] == null) {
                                values[it] = LinkedHashSet()
                            }
                            values[it]!!.add(summary.id)
                            // Step 2 (category price)
                            val bounds = if (prices[it] == null) {
                                // The first product seen in a category sets the range. For a price
                                // of 10.0 the lower bound is 10.0 and the upper bound is 10.0 plus
                                // the fixed constant. Later products go through the else branch.
                                arrayOf(
                                    summary.price,
                                    summary.price + 1.0099999904632568
                                )
                            } else {
                                // Later products only lower the minimum. The upper bound is
                                // recomputed by FilterUtils.padUpperBound from the new minimum and
                                // the larger of the stored upper bound and this price.
                                arrayOf(
                                    if (prices[it]!![0] > summary.price) summary.price else prices[it]!![0],
                                    FilterUtils.padUpperBound(
                                        if (prices[it]!![0] > summary.price) summary.price else prices[it]!![0],
                                        if (prices[it]!![1] < summary.price) summary.price else prices[it]!![1]
                                    )
                                )
                            }
                            prices[it] = bounds
                        }
                    }
                }
                // Step 2 (all products price)
                val bounds = if (prices[-1L] == null) {
                    // Key -1L holds the price range over every product, whatever its categories.
                    // It uses the same first-product and update rules as the per-category ranges
                    // above.
                    arrayOf(summary.price, summary.price + 1.0099999904632568)
                } else {
                    arrayOf(
                        if (prices[-1L]!![0] > summary.price) summary.price else prices[-1L]!![0],
                        FilterUtils.padUpperBound(
                            if (prices[-1L]!![0] > summary.price) summary.price else prices[-1L]!![0],
                            if (prices[-1L]!![1] < summary.price) summary.price else prices[-1L]!![1]
                        )
                    )
                }
                prices[-1L] = bounds
            }
            // The rebuilt index is saved right away, so later calls return the cached copy until
            // clearFilterCache removes "DEF_FILTERS_VALUES".
            filtersValues = PageData(pages, values, prices)
            CacheManager.save("DEF_FILTERS_VALUES", filtersValues)
        }
        return filtersValues
    }

    @JvmStatic
    fun socketSource(socket: Socket): Source = Okio.source(socket)

    /**
     * Used for price, percent and duration formatting and for the language header sent with API
     * requests. The elvis falls back to English if no default locale is returned.
     */
    @JvmStatic
    val defaultLocale: Locale
        get() = Locale.getDefault() ?: Locale.ENGLISH

    @JvmStatic
    suspend fun dispatchException(exception: Exception) {
        // The block always returns COROUTINE_SUSPENDED. The caller resumes only when the
        // continuation handed to the Runnable is resumed on Dispatchers.Default.
        suspendCoroutineUninterceptedOrReturn<Unit> { continuation ->
            Dispatchers.Default.dispatch(continuation.context, Runnable {
                // intercepted() wraps the continuation in the caller's own dispatcher, so the
                // exception is rethrown in the caller's context even though this Runnable runs on
                // Dispatchers.Default. A call to dispatchException never returns normally: it
                // always resumes by throwing the given exception.
                continuation.intercepted().resumeWithException(exception)
            })
            COROUTINE_SUSPENDED
        }
    }

    /**
     * On a miss the empty CategoryFilter is stored through setDefaultSearchFilters, the same path
     * callers use to save filters. Later loads then find it under "DEF_SEARCH_FILTERS_VALUES".
     */
    @JvmStatic
    fun getDefaultSearchFilters(): CategoryFilter {
        var filters = CacheManager.load("DEF_SEARCH_FILTERS_VALUES", CategoryFilter.CREATOR)
        if (filters == null) {
            filters = CategoryFilter()
            setDefaultSearchFilters(filters)
        }
        return filters
    }

    /**
     * fallbackColor is a color resource id, passed to ContextCompat.getColor, not a color value. A
     * zero attribute id, a null context or a zero fallback id all return Color.BLACK after
     * logging, before any theme lookup.
     */
    @JvmStatic
    fun resolveThemeColorOrFallback(
        themeAttributeId: Int,
        context: Context?,
        fallbackColor: Int
    ): Int {
        if (themeAttributeId == 0 || context == null || fallbackColor == 0) {
            Logger.e("UiUtils", "themeAttributeId, context, and fallbackColorId are required.")
            return Color.BLACK
        }
        val tempValue = TypedValue()
        if (!context.theme.resolveAttribute(themeAttributeId, tempValue, true)) {
            Logger.w(
                "UiUtils",
                String.format(
                    Locale.US,
                    "Resource %d not found. Resource is either missing or you are using a non-ui context.",
                    themeAttributeId
                )
            )
            return ContextCompat.getColor(context, fallbackColor)
        }
        val colorRes = tempValue.resourceId
        // A resolved attribute either points at a color resource (resourceId non-zero), which is
        // then loaded, or holds the color inline in data. For a theme entry written as a literal
        // such as #FF0000, resourceId is 0 and data is returned as it stands.
        return if (colorRes == 0) tempValue.data else ContextCompat.getColor(context, colorRes)
    }

    /**
     * Returns null unless categoryFilters, priceFilter and productFilters are all present. A
     * partly filled bundle is treated the same as no bundle, so callers only have to check for
     * null.
     */
    @JvmStatic
    fun getFilterTopList(): ItemBundle? {
        val list = CacheManager.load("FILTER_TOP_LIST", ItemBundle.CREATOR)
        return if (list == null || list.categoryFilters == null || list.priceFilter == null || list.productFilters == null) null else list
    }

    /**
     * Returns the canonical text form of a host, or null when it cannot be used. Input containing
     * ':' is parsed as IPv6 and printed with its longest zero run collapsed. Anything else goes
     * through IDN and is lowercased, for example "Example.COM" gives "example.com".
     */
    @JvmStatic
    fun toCanonicalHost(host: String): String? {
        // If the input contains a :, it's an IPv6 address.
        if (host.contains(":")) {
            // If the input is encased in square braces "[...]", drop 'em.
            val inetAddress: InetAddress?
            inetAddress = if (host.startsWith("[") && host.endsWith("]")) {
                // Square brackets are stripped only when both are present. "[::1]" is parsed from
                // index 1 up to the last character, while "::1" is parsed whole.
                parseIpv6Address(host, 1, host.length - 1)
            } else {
                parseIpv6Address(host, 0, host.length)
            }
            if (inetAddress == null) {
                return null
            }
            val address = inetAddress.address
            if (address.size == 16) {
                return inet6AddressToAscii(address)
            }
            if (address.size == 4) {
                return inetAddress.hostAddress
            }
            throw AssertionError("Invalid IPv6 address: '$host'")
        }
        try {
            // IDN.toASCII turns Unicode labels into their ASCII form and throws
            // IllegalArgumentException for labels it rejects. That exception maps to null below.
            // Lowercasing uses Locale.US so the result does not depend on the device language.
            val result = IDN.toASCII(host).lowercase(Locale.US)
            if (
                result.isEmpty() || result.any { character ->
                    // Reject control characters, non-ASCII characters and any of [ #%/:?@[\]].
                    character <= '\u001f' ||
                            character >= '\u007f' ||
                            " #%/:?@[\\]".indexOf(character) != -1
                }
            ) {
                return null
            }
            return result
        } catch (e: IllegalArgumentException) {
            return null
        }
    }

    /**
     * Reads in two tiers. First the in-memory map, then the database bytes decoded from a Parcel.
     * A successful decode is put back into memory, so later calls skip the database. Any decode
     * failure is recorded and null is returned.
     */
    @JvmStatic
    fun getFilteredProductIds(): LongArray? {
        var productIds: LongArray? = CacheManager.getMemoryCache()["FILTERED_PRODUCTS_IDS"] as LongArray?
        if (productIds == null) {
            val bytes = CacheManager.getDatabase().getCache("FILTERED_PRODUCTS_IDS")
            if (bytes != null) {
                try {
                    val parcel = unmarshallParcel(bytes)
                    val ids = parcel.createLongArray()
                    // The Parcel obtained by unmarshallParcel is recycled here once the array is
                    // read. On an exception before this line, it is not recycled.
                    parcel.recycle()
                    productIds = ids
                } catch (e: Exception) {
                    FirebaseCrashlytics.getInstance().recordException(e)
                    e.printStackTrace()
                }
                if (productIds != null) {
                    CacheManager.getMemoryCache()["FILTERED_PRODUCTS_IDS"] = productIds
                }
            }
        }
        return productIds
    }

    /**
     * Masking with 0xf after the shift removes the sign extension of negative bytes. For example
     * -1 gives "ff" and 10 gives "0a". The result is always two lowercase characters.
     */
    @JvmStatic
    fun byteToHex(b: Byte): String {
        val hexDigits = "0123456789abcdef".toCharArray()
        val hexChars = CharArray(2)
        hexChars[0] = hexDigits[(b.toInt() shr 4) and 0xf]
        hexChars[1] = hexDigits[b.toInt() and 0xf]
        return String(hexChars)
    }

    /**
     * Text that is null or made only of characters up to ' ' counts as blank and yields default,
     * or "" when default is null. Non-blank text has literal backslash escapes turned into real
     * characters.
     */
    @JvmStatic
    fun getTextOrDefault(text: String?, default: String?) =
        if (text != null && text.trim { it <= ' ' }.isNotEmpty()) {
            // The two-character sequence backslash-r-backslash-n is replaced before backslash-n
            // alone. Otherwise the "\n" part would be converted first and leave a stray literal
            // "\r". Escaped apostrophes become plain apostrophes.
            text.replace("\\r\\n", "\r\n").replace("\\n", "\n").replace("\\'", "'")
        } else {
            default ?: ""
        }

    /**
     * Expects exactly 16 bytes. Pairs of bytes form eight 16-bit groups, printed in lowercase hex
     * without leading zeros. For example 2001:0db8:0:0:0:0:0:1 becomes "2001:db8::1".
     */
    private fun inet6AddressToAscii(address: ByteArray): String {
        // Go through the address looking for the longest run of 0s. Each group is 2-bytes.
        var longestRunOffset = -1
        var longestRunLength = 0
        var i = 0
        while (i < address.size) {
            val currentRunOffset = i
            while (i < 16 && address[i].toInt() == 0 && address[i + 1].toInt() == 0) {
                i += 2
            }
            val currentRunLength = i - currentRunOffset
            // Only runs of at least two zero groups (4 bytes) are collapsed. A single zero group
            // is printed as "0". With equal runs the strict > keeps the first, so 1:0:0:2:0:0:3:4
            // prints as "1::2:0:0:3:4".
            if (currentRunLength > longestRunLength && currentRunLength >= 4) {
                longestRunOffset = currentRunOffset
                longestRunLength = currentRunLength
            }
            i += 2
        }
        // Emit each 2-byte group in hex, separated by ':'. The longest run of zeroes is "::".
        val result = Buffer()
        i = 0
        while (i < address.size) {
            if (i == longestRunOffset) {
                result.writeByte(':'.code)
                i += longestRunLength
                // When the collapsed run reaches the end of the address, a second ':' is written.
                // So an all-zero tail prints as "1::" rather than "1:", and the all-zero address
                // prints as "::".
                if (i == 16) {
                    result.writeByte(':'.code)
                }
            } else {
                if (i > 0) {
                    result.writeByte(':'.code)
                }
                // Masking with 255 and 0xff keeps the signed bytes from sign-extending. Bytes 0x0d
                // and 0xb8 form 0x0db8, which writeHexadecimalUnsignedLong prints as "db8".
                val group = (address[i].toInt() and 255) shl 8 or (0xff and address[i + 1].toInt())
                result.writeHexadecimalUnsignedLong(group.toLong())
                i += 2
            }
        }
        return result.readUtf8()
    }

    /**
     * Walks the node tree depth-first and calls head/tail callbacks on the specified visitor.
     *
     * @param visitor the visitor callbacks to perform on each node
     * @param root    the root node point to traverse.
     */
    @JvmStatic
    fun traverseNodes(visitor: NodeVisitor, root: Node) {
        var depth = 0
        var node: Node? = root
        // Walks the tree without recursion, so deep trees do not grow the call stack. Every node
        // receives visitor.head when reached and visitor.tail when left, each time with its depth
        // relative to root.
        while (node != null) {
            visitor.head(node, depth)
            // A node with childNodeSize() > 0 is descended into through childNode(0), one level
            // deeper. Otherwise the walk moves sideways or upward.
            if (node.childNodeSize() > 0) {
                node = node.childNode(0)
                depth++
            } else {
                // Climbs through parentNode() while nextSibling() is null, closing each level with
                // visitor.tail. depth > 0 stops the climb at root's level.
                while (node!!.nextSibling() == null && depth > 0) {
                    visitor.tail(node, depth)
                    node = node.parentNode()
                    depth--
                }
                visitor.tail(node!!, depth)
                // Stopping at root keeps the walk inside root's subtree: nextSibling() of root
                // itself is never followed.
                if (node === root) {
                    break
                }
                node = node.nextSibling()
            }
        }
    }

    /**
     * Maps by ordinal like getSectionStyle, so any change to the order of ContentBlockStyle
     * constants changes the result. Ordinals not listed return null.
     */
    @JvmStatic
    fun getItemStyle(value: AppConfig.HomepageSettings.ContentBlockStyle): DividerStyle? {
        return when (value.ordinal) {
            4, 5, 11, 13, 14, 15, 21, 25, 26, 28, 29 -> DividerStyle.DEFAULT

            9, 16, 20, 22 -> DividerStyle.DIVIDER_4

            19 -> DividerStyle.DIVIDER_3
            else -> null
        }
    }

    /**
     * The returned Parcel is positioned at its start, ready to read. The caller owns it and must
     * call recycle, as getFilteredProductIds does.
     */
    @JvmStatic
    fun unmarshallParcel(bytes: ByteArray): Parcel {
        val parcel: Parcel = Parcel.obtain()
        parcel.unmarshall(bytes, 0, bytes.size)
        parcel.setDataPosition(0)
        return parcel
    }

    /**
     * Returns the stored intent even when clear is true, because the load happens before the
     * removal. A caller can therefore consume it exactly once by passing true.
     */
    @JvmStatic
    fun getLauncherIntent(clear: Boolean): Intent? {
        val intent: Intent? = CacheManager.load("LAUNCHER_INTENT_DATA", Intent.CREATOR)
        if (clear) {
            CacheManager.remove("LAUNCHER_INTENT_DATA")
        }
        return intent
    }

    /**
     * Both bounds are inclusive. With bounds 1 to 12, the values 1 and 12 pass and 13 throws
     * IllegalFieldValueException naming the field's type.
     */
    @JvmStatic
    fun checkFieldRange(field: DateTimeField, value: Int, lowerBound: Int, upperBound: Int) {
        if (value < lowerBound || value > upperBound) {
            throw IllegalFieldValueException(
                field.type,
                value.let { Integer.valueOf(it) },
                lowerBound.let { Integer.valueOf(it) },
                upperBound.let { Integer.valueOf(it) }
            )
        }
    }

    /**
     * Load-or-create for "LOADED_FILTER_VALUES". clearFilterCache removes this key, so the next
     * call returns a new empty list.
     */
    @JvmStatic
    fun getLoadedFilterValues(): ArrayList<ProductFilter> {
        var filterValues = CacheManager.loadList("LOADED_FILTER_VALUES", ProductFilter.CREATOR)
        if (filterValues == null) {
            filterValues = ArrayList()
            CacheManager.saveList("LOADED_FILTER_VALUES", filterValues)
        }
        return filterValues
    }

    /**
     * Load-or-create for "LOADED_PRODUCT_FILTERS". getDefaultFilters reads productsData from the
     * result, and that list must be set before it is called.
     */
    @JvmStatic
    fun getLoadedProductFilters(): CatalogData {
        var catalogData = CacheManager.load("LOADED_PRODUCT_FILTERS", CatalogData.CREATOR)
        if (catalogData == null) {
            catalogData = CatalogData()
            CacheManager.save("LOADED_PRODUCT_FILTERS", catalogData)
        }
        return catalogData
    }

    /**
     * Load-or-create for "LOADED_PRODUCT_SEARCH_FILTERS", also removed by clearFilterCache.
     */
    @JvmStatic
    fun getLoadedProductSearchFilters(): CategoryFilter {
        var filters = CacheManager.load("LOADED_PRODUCT_SEARCH_FILTERS", CategoryFilter.CREATOR)
        if (filters == null) {
            filters = CategoryFilter()
            CacheManager.save("LOADED_PRODUCT_SEARCH_FILTERS", filters)
        }
        return filters
    }

    /**
     * Load-or-create for "MENU_ITEMS". A miss stores and returns an empty list.
     */
    @JvmStatic
    fun getMenuItems(): ArrayList<MenuItem2> {
        var items = CacheManager.loadList("MENU_ITEMS", MenuItem2.CREATOR)
        if (items == null) {
            items = ArrayList<MenuItem2>()
            CacheManager.saveList("MENU_ITEMS", items)
        }
        return items
    }

    /**
     * Ordinal-based like the other style mappers. Twelve ordinals give DEFAULT, five give
     * DIVIDER_1, and the rest return null.
     */
    @JvmStatic
    fun getContentStyle(value: ProductOverviewAdapter.OverviewType): DividerStyle? {
        return when (value.ordinal) {
            0, 1, 2, 3, 6, 7, 9, 10, 11, 12, 13, 14 -> DividerStyle.DEFAULT

            4, 5, 8, 15, 16 -> DividerStyle.DIVIDER_1

            else -> null
        }
    }

    /**
     * The currency symbol comes first, then the amount with two decimals, using defaultLocale's
     * decimal separator. For example 12.5 prints as the symbol followed by "12.50", or "12,50"
     * under a locale that uses a comma.
     */
    @JvmStatic
    fun formatPrice(price: Double): String {
        return String.format(
            AppUtils.defaultLocale,
            "%s%.2f",
            AppSettings.getCurrencySymbol(),
            price
        )
    }

    /**
     * "%.0f" rounds half up. For example 12.5 prints as the symbol followed by "13", and 12.49 as
     * "12".
     */
    @JvmStatic
    fun formatPriceWhole(price: Double): String {
        return String.format(
            AppUtils.defaultLocale,
            "%s%.0f",
            AppSettings.getCurrencySymbol(),
            price
        )
    }

    /**
     * Only the listed resource ids are read from the app's resources. Any other id gives "", not
     * an exception and not the resource text.
     */
    @Suppress("unused")
    @JvmStatic
    fun getLocalizedString(context: Context, res: Int) =
        when (res) {
            R.string.activate, R.string.api_key_description, R.string.api_key_invalid,
            R.string.app_name, R.string.apptonize_demo_app, R.string.channel_name,
            R.string.default_notification_channel_id, R.string.enter_demo_key,
            R.string.key, R.string.select_dial_code, R.string.text_placeholder -> {
                context.getString(res)
            }

            else -> ""
        }

    /**
     * Never returns null. A missing "SETTINGS" entry is replaced by a fresh AppConfig, which
     * setSettings stores before it is returned.
     */
    @JvmStatic
    fun getSettings(): AppConfig {
        var settings = CacheManager.load("SETTINGS", AppConfig.CREATOR)
        if (settings == null) {
            settings = AppConfig()
            setSettings(settings)
        }
        return settings
    }

    /**
     * Same lookup as resolveThemeColorOrFallback without argument checks or fallback. An
     * unresolved attribute gives Color.BLACK.
     */
    @JvmStatic
    fun resolveColorAttribute(context: Context, themeAttribute: Int): Int {
        val tempValue = TypedValue()
        if (context.theme.resolveAttribute(themeAttribute, tempValue, true)) {
            val colorRes = tempValue.resourceId
            return if (colorRes == 0) tempValue.data else ContextCompat.getColor(
                context,
                colorRes
            )
        }
        return Color.BLACK
    }

    @JvmStatic
    fun getImageStreamFragment(context: androidx.appcompat.app.AppCompatActivity): ImageStream {
        // An existing fragment tagged "belvedere_image_stream" is reused, so repeated calls do not
        // add a second one; BelvedereUi.install also refreshes its Belvedere reference.
        return BelvedereUi.install(context)
    }

    /**
     * Returns true if the error has a cause and its message reports a failed getsockname call.
     */
    @JvmStatic
    fun isGetsocknameError(e: AssertionError): Boolean {
        return e.cause != null && e.message?.contains("getsockname failed") ?: false
    }

    /**
     * Logs at FINE on the java.util.logging logger named after OkHttpClient, so nothing appears
     * unless that level is enabled. "%-22s" pads the prefix to 22 characters so task names line up
     * in columns.
     */
    @JvmStatic
    fun logHttpEvent(taskName: String, queueName: String, logPrefix: String) {
        java.util.logging.Logger.getLogger(OkHttpClient::class.java.name).fine(
            java.lang.String.format(
                "%s %-22s: %s",
                queueName,
                logPrefix,
                taskName
            )
        )
    }

    /**
     * require throws IllegalArgumentException with "Must be false" when the expression is true.
     * checkTrue below is the mirror image.
     */
    @JvmStatic
    fun checkFalse(expression: Boolean) {
        require(!expression) { "Must be false" }
    }

    @JvmStatic
    fun appendFileSink(file: File): Sink = Okio.sink(FileOutputStream(file, true))

    /**
     * Copies at most 64 bytes with copyTo, so the source buffer is not consumed. It then decodes
     * at most 16 code points. A non-whitespace control character such as NUL gives false, while
     * tabs and newlines pass. A code point cut off at the end of the copy raises EOFException and
     * also gives false.
     */
    @JvmStatic
    fun isProbablyUtf8(source: Buffer): Boolean {
        try {
            val prefix = Buffer()
            val byteCount = if (source.size() < 64) source.size() else 64L
            source.copyTo(prefix, 0, byteCount)
            for (i in 0..15) {
                if (prefix.exhausted()) {
                    break
                }
                val codePoint = prefix.readUtf8CodePoint()
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false
                }
            }
            return true
        } catch (e: EOFException) {
            return false // Truncated UTF-8.
        }
    }

    /**
     * bytesLimit is a count of bytes compared, not an end index. With segmentPos 2, bytesOffset 0
     * and bytesLimit 3, it checks segmentData[2..4] against bytes[0..2]. The caller must keep both
     * ranges in bounds.
     */
    @JvmStatic
    fun rangeEquals(
        segmentData: ByteArray,
        segmentPos: Int,
        bytes: ByteArray,
        bytesOffset: Int,
        bytesLimit: Int
    ): Boolean {
        for (i in 0 until bytesLimit) {
            if (segmentData[i + segmentPos] != bytes[i + bytesOffset]) return false
        }
        return true
    }

    @JvmStatic
    fun checkTrue(expression: Boolean) {
        require(expression) { "Must be true" }
    }

    @JvmStatic
    fun String.toUtf8Bytes(): ByteArray = this.toByteArray(Charsets.UTF_8)

    /**
     * di must be an android.app.AlertDialog. Any other DialogInterface, including the AppCompat
     * dialog built by createDialog, throws ClassCastException. Buttons the dialog does not have
     * come back null and are skipped.
     */
    @JvmStatic
    fun applyDialogButtonColors(di: DialogInterface) {
        val dialog = di as AlertDialog

        val positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
        setButtonTextColor(positiveButton)

        val negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
        setButtonTextColor(negativeButton)

        val neutralButton = dialog.getButton(DialogInterface.BUTTON_NEUTRAL)
        setButtonTextColor(neutralButton)
    }

    /**
     * Suspends until the call finishes. Retrofit's await throws HttpException for a non-2xx
     * response and fails when a successful response has no body.
     */
    @JvmStatic
    suspend fun <T : Any> awaitBody(call: Call<T>): T = call.await()

    /**
     * header() replaces any Authorization header already on the request. Method and body are
     * carried over unchanged, so only the headers differ from the original request.
     */
    @JvmStatic
    fun proceedWithAuthorization(apiAuthString: String, chain: Interceptor.Chain): okhttp3.Response {
        // Create an authenticated request.
        val request: Request = chain.request()
        val builder: Request.Builder = request.newBuilder()
        builder.header("Authorization", apiAuthString)
        builder.method(request.method(), request.body())
        return chain.proceed(builder.build())
    }

    /**
     * The nullable variant of await. A successful response with no body returns null instead of
     * failing, while non-2xx responses still throw HttpException.
     */
    @JvmStatic
    suspend fun <T : Any> awaitResponse(call: Call<T?>): T? = call.await()

    /**
     * Adds the language header and a SHA-256 hash header to the request.
     * The hash covers the method, URL, API key and body of the request.
     *
     * @param chain The call representing an HTTP request.
     * @return The response for the request with the added headers.
     */
    @JvmStatic
    fun addApiHashHeader(chain: Interceptor.Chain): okhttp3.Response {
        val request: Request = chain.request()
        var body: String? = null
        // Retrieve the body needed for the request.
        if (null != request.body()) {
            try {
                val buffer: Buffer = Buffer()
                request.body()!!.writeTo(buffer)
                // The body is serialized into a separate buffer only to read it as text. If
                // writeTo fails, body stays null and the hash is computed as though the body were
                // empty.
                body = buffer.readUtf8()
            } catch (e: IOException) {
                FirebaseCrashlytics.getInstance().recordException(e)
                e.printStackTrace()
            }
        }

        // Concatenates the request metadata with the API key and the body.
        val concat = StringBuilder()
        val apiHash = StringBuilder()
        // The hashed string is method, full URL, API key and body, joined with no separators. For
        // example a GET to a URL U with key K and no body hashes "GET" + U + K.
        concat.append(request.method())
                .append(request.url().toString())
                .append(ApiConfig.apiKey[0])
                .append(if (body != null) body else "")
        try {
            // Hash the concatenated string with SHA-256.
            val md = MessageDigest.getInstance("SHA-256")
            md.reset()
            val digest: ByteArray = md.digest(concat.toString().toByteArray(StandardCharsets.UTF_8))

            // Hex-encode the digest.
            for (i in digest.indices) {
                // Adding 0x100 forces three hex digits, and substring(1) drops the leading one.
                // Each byte therefore gives exactly two digits: 0x0a becomes "10a" and then "0a".
                // If SHA-256 is unavailable, apiHash stays empty and an empty header is sent.
                apiHash.append(Integer.toString((digest[i].toInt() and 0xff) + 0x100, 16).substring(1))
            }
        } catch (e: NoSuchAlgorithmException) {
            FirebaseCrashlytics.getInstance().recordException(e)
            e.printStackTrace()
        }

        // Adds the language and hash headers to the request.
        val builder: Request.Builder = request.newBuilder()
        // The language code comes from defaultLocale, for example "nl" for a Dutch default. Both
        // headers are set with header(), so earlier values are replaced.
        builder.header("Apptonize-language", defaultLocale.language)
        builder.header("Apptonize-api-hash", apiHash.toString())
        builder.method(request.method(), request.body())
        return chain.proceed(builder.build())
    }

    /**
     * From API 26 the platform Formatter uses units of 1000. Scaling by 1000²/1024² makes the
     * output match base-1024 sizes, so 1048576 bytes is passed as 1000000 and shows as 1 MB rather
     * than about 1.05 MB.
     */
    @JvmStatic
    fun formatFileSize(context: Context?, bytes: Long): String {
        return Formatter.formatFileSize(
            context,
            if (Build.VERSION.SDK_INT >= 26) bytes * 1000L * 1000L / 1024L / 1024L else bytes
        )
    }

    /**
     * Returns the whole Retrofit Response and does not throw for HTTP error codes. Callers check
     * isSuccessful and can read errorBody themselves, for example with fetchApiResult.
     */
    @JvmStatic
    suspend fun <T> awaitResponseEntity(call: Call<T>): Response<T> = call.awaitResponse()

    /**
     * Runs as a network interceptor from createHttpClientBuilder. It rewrites each network
     * response so OkHttp's cache keeps it for 10 minutes, whatever headers the server sent.
     */
    @JvmStatic
    fun applyCacheControl(chain: Interceptor.Chain): okhttp3.Response {
        val response: okhttp3.Response = chain.proceed(chain.request())

        // Cache-Control with a max-age of 10 minutes.
        val maxAgeSeconds = TimeUnit.MINUTES.toSeconds(10)
        val cacheControl = CacheControl.Builder().maxAge(
            if (maxAgeSeconds > Int.MAX_VALUE) Int.MAX_VALUE else maxAgeSeconds.toInt(),
            TimeUnit.SECONDS
        ).build()
        val after: okhttp3.Response.Builder = response.newBuilder()
        after.removeHeader("Pragma")
        after.header("Cache-Control", cacheControl.toString())
        return after.build()
    }

    /**
     * Probes which app would open a file with the given extension, through a placeholder file from
     * Belvedere. If Belvedere returns no file, null is returned, not defaultIcon. If no activity
     * can view the file, defaultIcon is returned. Otherwise the first match's icon is used.
     */
    @JvmStatic
    fun getAppIconForFile(context: Context, extension: String, defaultIcon: Drawable?): Drawable? {
        val pm = context.packageManager
        var icon: Drawable? = null
        val resolver = Belvedere.from(context)
        val temp = resolver.getFile("tmp", extension)
        if (temp == null) {
            return icon
        }

        // Query activities that can view this file.
        val viewIntent = Intent(Intent.ACTION_VIEW)
        viewIntent.data = temp.uri
        val resolveInfoList = pm.queryIntentActivities(viewIntent, PackageManager.MATCH_DEFAULT_ONLY)

        return if (CollectionUtils.isEmpty(resolveInfoList)) {
            defaultIcon
        } else {

            // Load app icon for first resolve info.
            val info = resolveInfoList[0]
            icon = info?.loadIcon(context.packageManager)
            if (icon == null) {
                // Falls back to the system's generic app icon when the matched activity yields no
                // icon.
                icon = ContextCompat.getDrawable(context, android.R.drawable.sym_def_app_icon)
            }
            icon
        }
    }

    @JvmStatic
    fun bufferSink(sink: Sink): BufferedSink = Okio.buffer(sink)

    /**
     * A null value gives "". Locale.ENGLISH keeps the lowercasing independent of the device
     * language, which matters for letters such as the Turkish dotted I.
     */
    @JvmStatic
    fun toLowerEnglish(value: String?) = value?.lowercase(Locale.ENGLISH) ?: ""

    @JvmStatic
    fun bufferSource(source: Source): BufferedSource = Okio.buffer(source)

    /**
     * The action text color comes from the cached settings' layout, so every snackbar made here
     * matches the configured theme. The caller still has to call show().
     */
    @JvmStatic
    fun createSnackbar(view: View, text: CharSequence, duration: Int): Snackbar {
        val snackbar = Snackbar.make(view, text, duration)
        val context = view.context
        val actionTextColor = getSettings().layout.getActionTextColorInt(context)
        snackbar.setActionTextColor(actionTextColor)
        return snackbar
    }

    /**
     * Assumes the TabLayout's first child is the strip that holds the tabs, and that each tab is a
     * ViewGroup; otherwise the casts throw ClassCastException. Only TextViews that are direct
     * children of a tab get the typeface, and a null typeface resets them to the default.
     */
    @JvmStatic
    fun setTabTypeface(layout: TabLayout, typeface: Typeface?) {
        val tabStrip = layout.getChildAt(0) as ViewGroup
        val tabCount = tabStrip.childCount
        for (i in 0 until tabCount) {
            val tab = tabStrip.getChildAt(i) as ViewGroup
            val tabChildCount = tab.childCount
            for (j in 0 until tabChildCount) {
                val child = tab.getChildAt(j)
                if (child is TextView) {
                    child.typeface = typeface
                }
            }
        }
    }

    /**
     * Lowercases with Locale.ENGLISH and then trims characters up to ' '. For example "  Foo\n"
     * gives "foo", and null gives "".
     */
    @JvmStatic
    fun toLowerTrimmed(value: String?): String = toLowerEnglish(value).trim { it <= ' ' }

    /**
     * (offset or byteCount) is negative when either value is negative. Checking size - offset <
     * byteCount avoids the overflow that offset + byteCount could cause. For example size 10,
     * offset 8 and count 3 throw, because only 2 bytes remain.
     */
    @JvmStatic
    fun checkOffsetAndCount(size: Long, offset: Long, byteCount: Long) {
        if (offset or byteCount < 0 || offset > size || size - offset < byteCount) {
            throw ArrayIndexOutOfBoundsException("size=$size offset=$offset byteCount=$byteCount")
        }
    }

    @JvmStatic
    fun checkNotEmpty(value: String?) {
        require(value != null && value.isNotEmpty()) { "String must not be empty" }
    }

    /**
     * Removes all eight filter-related keys together, so the load-or-create getters and
     * getDefaultFilters rebuild from fresh data on their next call. getFilterTopList and
     * getFilteredProductIds return null after this.
     */
    @JvmStatic
    fun clearFilterCache() {
        CacheManager.remove("FILTER_TOP_LIST")
        CacheManager.remove("FILTER_BOTTOM_LIST")
        CacheManager.remove("FILTERED_PRODUCTS_IDS")
        CacheManager.remove("DEF_FILTERS_VALUES")
        CacheManager.remove("DEF_SEARCH_FILTERS_VALUES")
        CacheManager.remove("LOADED_FILTER_VALUES")
        CacheManager.remove("LOADED_PRODUCT_FILTERS")
        CacheManager.remove("LOADED_PRODUCT_SEARCH_FILTERS")
    }

    @JvmStatic
    fun checkNotEmptyWithMessage(value: String?, message: String) {
        // Same check as checkNotEmpty, but the exception carries the caller's message. A string of
        // only spaces passes, since only null and "" fail.
        require(value != null && value.isNotEmpty()) { message }
    }

    /**
     * Collects matches in document order, through traverseNodes. The root itself is included when
     * it matches, because head is called on root first. Matching always passes root as the
     * evaluator's root, so relative selectors are judged against it.
     */
    @JvmStatic
    fun collectElements(evaluator: Evaluator, root: Element): Elements {
        val elements = Elements()
        traverseNodes({ node, _ -> if (node is Element && evaluator.matches(root, node)) elements.add(node) }, root)
        return elements
    }

    @JvmStatic
    fun checkNotNull(value: Any?) {
        requireNotNull(value) { "Object must not be null" }
    }

    /**
     * A null button, for example a dialog button slot that was never set, is ignored. The color
     * comes from R.color.alertDialogTextColor.
     */
    @JvmStatic
    fun setButtonTextColor(button: Button?) {
        button ?: return
        val color = ContextCompat.getColor(button.context, R.color.alertDialogTextColor)
        button.setTextColor(color)
    }

    /**
     * Opens the uri in a Custom Tab through the best browser package found, otherwise hands it to
     * fallback. The package search only runs while customTabPackage is null, so the first
     * successful result is reused. A failed search leaves it null and repeats on the next call.
     */
    @JvmStatic
    fun openCustomTabOrFallback(activity: Activity, intentBuilder: CustomTabsIntent, uri: Uri, fallback: DeepLinkHandler) {
        if (customTabPackage == null) {
            val packageManager = activity.packageManager

            // Get default VIEW intent handler.
            val activityIntent = Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"))
            // The example URL only probes which apps handle ordinary web links. Flag 0 returns the
            // default handler, or the chooser's info when no default is set.
            val defaultViewHandlerInfo = packageManager.resolveActivity(activityIntent, 0)
            var defaultViewHandlerPackageName: String? = null
            if (defaultViewHandlerInfo != null) {
                defaultViewHandlerPackageName = defaultViewHandlerInfo.activityInfo.packageName
            }

            // Get all apps that can handle VIEW intents.
            val resolvedActivityList = packageManager.queryIntentActivities(activityIntent, 0)
            // An app counts as Custom Tabs capable when it handles VIEW and also exposes the
            // CustomTabsService action in its own package.
            val packagesSupportingCustomTabs: MutableList<String> = ArrayList()
            for (info in resolvedActivityList) {
                val serviceIntent = Intent()
                serviceIntent.action = "android.support.customtabs.action.CustomTabsService"
                serviceIntent.setPackage(info.activityInfo.packageName)
                if (packageManager.resolveService(serviceIntent, 0) != null) {
                    packagesSupportingCustomTabs.add(info.activityInfo.packageName)
                }
            }

            // Now packagesSupportingCustomTabs contains all apps that can handle both VIEW intents
            // and service calls.
            if (packagesSupportingCustomTabs.isEmpty()) {
                customTabPackage = null
            } else if (packagesSupportingCustomTabs.size == 1) {
                // With exactly one capable package there is no choice to make, so the default
                // handler and specialized-handler checks are skipped.
                customTabPackage = packagesSupportingCustomTabs[0]
            } else {
                // Look for handlers whose filters name specific hosts and paths.
                var hasSpecializedHandlers = false
                if (!defaultViewHandlerPackageName.isNullOrEmpty()) {
                    try {
                        val handlers = activity.packageManager
                            .queryIntentActivities(activityIntent, PackageManager.GET_RESOLVED_FILTER)
                        if (handlers != null && handlers.size != 0) {
                            for (resolveInfo in handlers) {
                                val filter = resolveInfo.filter
                                // A handler counts as specialized when its resolved intent filter
                                // names both data authorities and data paths, which is how an app
                                // claims particular URLs. One such handler is enough to skip the
                                // default browser and go to the fixed Chrome order below.
                                if (filter == null || filter.countDataAuthorities() == 0
                                    || filter.countDataPaths() == 0 || resolveInfo.activityInfo == null
                                ) {
                                    continue
                                }
                                hasSpecializedHandlers = true
                                break
                            }
                        }
                    } catch (e: RuntimeException) {
                        FirebaseCrashlytics.getInstance().recordException(e)
                        if (LaunchFlags.getInstance().warningLogsEnabled) {
                            Log.e("CustomTabsHelper", "Runtime exception while getting specialized handlers")
                        }
                    }
                }
                // The default handler is used only if it is set, no specialized handler exists,
                // and it supports Custom Tabs. Otherwise the first Chrome channel found wins in
                // the order stable, beta, dev, local build. If none of these is present,
                // customTabPackage stays null.
                if (!defaultViewHandlerPackageName.isNullOrEmpty()
                    && !hasSpecializedHandlers
                    && packagesSupportingCustomTabs.contains(defaultViewHandlerPackageName)
                ) {
                    customTabPackage = defaultViewHandlerPackageName
                } else if (packagesSupportingCustomTabs.contains("com.android.chrome")) {
                    customTabPackage = "com.android.chrome"
                } else if (packagesSupportingCustomTabs.contains("com.chrome.beta")) {
                    customTabPackage = "com.chrome.beta"
                } else if (packagesSupportingCustomTabs.contains("com.chrome.dev")) {
                    customTabPackage = "com.chrome.dev"
                } else if (packagesSupportingCustomTabs.contains("com.google.android.apps.chrome")) {
                    customTabPackage = "com.google.android.apps.chrome"
                }
            }
        }

        // Either route uses the uri unchanged. The Custom Tab also gets its start animation
        // bundle, while fallback decides by itself how to open the link.
        if (customTabPackage == null) {
            fallback.handle(activity, uri)
        } else {
            intentBuilder.intent.setPackage(customTabPackage)
            intentBuilder.intent.data = uri
            ContextCompat.startActivity(activity, intentBuilder.intent, intentBuilder.startAnimationBundle)
        }
    }

    /**
     * Multiplies by 100 and truncates toward zero, then adds a leading minus and a trailing
     * percent sign. For example 0.255 gives "-25%". The minus is always added, so the value is
     * expected as a positive fraction.
     */
    @JvmStatic
    fun formatPercent(value: Double): String {
        return java.lang.String.format(
            AppUtils.defaultLocale,
            "-%d",
            (value * 100).toInt()
        ) + "%"
    }

    @JvmStatic
    fun parseHtml(html: String): Document {
        // The tree is built from the whole string at once, with an empty base URI; jsoup
        // releases its reader and builder state once parsing is done.
        return Jsoup.parse(html)
    }

    /**
     * Tries twice to find a viewer. The first try uses the MIME type guessed from the URL's
     * extension. The second tries the bare URI. Only when neither resolves does it log and show a
     * short snackbar.
     */
    @JvmStatic
    fun openAttachment(root: View, urlString: String) {
        val context = root.context
        val attachmentUri = Uri.parse(urlString)
        val extension = MimeTypeMap.getFileExtensionFromUrl(urlString)
        val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
        val viewIntent = Intent(Intent.ACTION_VIEW)
        viewIntent.setDataAndType(attachmentUri, mimeType)
        if (viewIntent.resolveActivity(context.packageManager) != null) {
            context.startActivity(viewIntent)
            return
        }
        // Setting data clears the previously set type, so this second attempt matches apps by URI
        // alone. That helps when no app has registered for the guessed MIME type, or when the
        // extension gave no type at all.
        viewIntent.data = attachmentUri
        if (viewIntent.resolveActivity(context.packageManager) != null) {
            context.startActivity(viewIntent)
            return
        }
        Logger
            .w(
                "AttachmentUtils",
                "Unable to open attachment. No app found that can receive the implicit intent"
            )
        com.google.android.material.snackbar.Snackbar.make(
            root,
            MessagingR.string.zui_unable_open_file,
            com.google.android.material.snackbar.Snackbar.LENGTH_SHORT
        ).show()
    }

    /**
     * Builds, but does not show, a two-button AppCompat dialog in the app's alert style.
     * setCancelable(false) means back presses and outside touches do not dismiss it; only the
     * buttons do.
     */
    @JvmStatic
    fun createDialog(
        context: Context,
        messageTitle: String?,
        messageBody: String?,
        negativeText: String?,
        negativeClickListener: DialogInterface.OnClickListener?,
        positiveText: String?,
        positiveClickListener: DialogInterface.OnClickListener?
    ): androidx.appcompat.app.AlertDialog {
        val builder =
            androidx.appcompat.app.AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle)
        builder.run {
            setTitle(messageTitle)
            setMessage(messageBody)
            setNegativeButton(negativeText, negativeClickListener)
            setPositiveButton(positiveText, positiveClickListener)
            setCancelable(false)
        }
        return builder.create()
    }

    /**
     * Builds a separate Retrofit instance just to get a Gson converter for ErrorResponse, then
     * parses the error body with it. Each call creates a new client and converter.
     */
    @JvmStatic
    fun fetchApiResult(errorResponse: Response<*>): ErrorResponse {
        val baseUrl: String = ApiConfig.apiUrl[0]
        val retrofit: Retrofit.Builder = Retrofit.Builder()
        retrofit.baseUrl(baseUrl)
        retrofit.addConverterFactory(GsonConverterFactory.create())
        val clientBuilder = createHttpClientBuilder(false)
        retrofit.client(clientBuilder.build())
        val erService = retrofit.build().responseBodyConverter<ErrorResponse>(
            ErrorResponse::class.java, arrayOf<Annotation>()
        )
        var apiResult = ErrorResponse()
        try {
            apiResult = erService.convert(errorResponse.errorBody()) as ErrorResponse
        } catch (e: IOException) {
            FirebaseCrashlytics.getInstance().recordException(e)
            e.printStackTrace()
            try {
                // When Gson parsing throws IOException, the raw body text is wrapped as a
                // one-message ErrorResponse. If that also fails with IOException or
                // NullPointerException, the empty ErrorResponse made above is returned.
                apiResult = ErrorResponse(arrayOf(errorResponse.errorBody()!!.string()))
            } catch (ex: IOException) {
                FirebaseCrashlytics.getInstance().recordException(ex)
                ex.printStackTrace()
            } catch (ex: NullPointerException) {
                FirebaseCrashlytics.getInstance().recordException(ex)
                ex.printStackTrace()
            }
        }
        return apiResult
    }

    /**
     * Same as createDialog with a third, neutral button placed before the negative and positive
     * ones. The dialog is likewise not cancelable.
     */
    @JvmStatic
    fun createDialogWithDetails(
        context: Context,
        messageTitle: String?,
        messageBody: String?,
        neutralText: String?,
        neutralClickListener: DialogInterface.OnClickListener?,
        negativeText: String?,
        negativeClickListener: DialogInterface.OnClickListener?,
        positiveText: String?,
        positiveClickListener: DialogInterface.OnClickListener?
    ): androidx.appcompat.app.AlertDialog {
        val builder =
            androidx.appcompat.app.AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle)
        builder.run {
            setTitle(messageTitle)
            setMessage(messageBody)
            setNeutralButton(neutralText, neutralClickListener)
            setNegativeButton(negativeText, negativeClickListener)
            setPositiveButton(positiveText, positiveClickListener)
            setCancelable(false)
        }
        return builder.create()
    }

    /**
     * Returns the settings of the node's owner document, or a new instance when there is no owner
     * document or it has none set.
     */
    @JvmStatic
    fun getOutputSettings(node: Node): Parser {
        val doc = node.ownerDocument()
        if (doc != null) {
            val settings = doc.parser()
            if (settings != null) {
                return settings
            }
        }
        return Parser.htmlParser()
    }

    /**
     * Each call builds a new client and service. The authorization interceptor, when added, runs
     * before the hash interceptor, so the hashed request already carries the Authorization header,
     * although the hash covers only method, URL, key and body.
     */
    @JvmStatic
    fun createApiService(useCache: Boolean): ShopApi {
        val clientBuilder = createHttpClientBuilder(useCache)
        // Add a Basic Authorization header when both credentials are set.
        if (ApiConfig.apiKey[0] != null && ApiConfig.placeholder[0] != null) {
            // The credential is "Basic " followed by Base64 of "apiKey:placeholder". NO_WRAP keeps
            // the Base64 text on one line, because a newline would make the header value invalid.
            val apiAuthString = Strings.startBuilder("Basic ").append(
                Base64.encodeToString(
                    (ApiConfig.apiKey[0] + ":" + ApiConfig.placeholder[0]).toByteArray(),
                    Base64.NO_WRAP
                )
            )
                .toString()
            clientBuilder.addInterceptor { chain: Interceptor.Chain ->
                AppUtils.proceedWithAuthorization(
                    apiAuthString,
                    chain
                )
            }
        }
        // Add the language and request hash headers.
        clientBuilder.addInterceptor { chain: Interceptor.Chain -> AppUtils.addApiHashHeader(chain) }
        return createService(ShopApi::class.java, ApiConfig.apiUrl[0], clientBuilder.build(), GsonConverterFactory.create())
    }

    /** Base URL of the geo-IP JSON service (JsonApi); ApptonizeApplication may point it elsewhere. */
    @JvmField
    var geoIpUrl: String = "https://geoip.example/"

    /** The geo-IP JSON service: no key or hash headers, it is not the shop backend. */
    @JvmStatic
    fun createJsonApi(): JsonApi =
        createService(JsonApi::class.java, geoIpUrl, createHttpClientBuilder(false).build(), GsonConverterFactory.create())

    /**
     * Points ApiConfig at a base URL and recomputes apiUrl[0] from it, since apiUrl is otherwise
     * computed once. The setting shop.baseUrl (a Java system property), when set, wins.
     */
    @JvmStatic
    fun setBaseUrl(url: String) {
        ApiConfig.baseUrl[0] = System.getProperty("shop.baseUrl", url)
        ApiConfig.apiUrl[0] = ApiConfig.baseUrl[0] + "api/" + ApiConfig.apiVersion[0] + "/"
    }

    @JvmStatic
    @Throws(IOException::class)
    fun readDateTimeZone(input: DataInput, zoneId: String?): DateTimeZone {
        // The first unsigned byte selects how the rest of the zone is encoded. Any value other
        // than the three handled here throws IOException, so the stream cannot be resynchronised
        // after a bad tag. A precalculated zone ('C' cached, 'P' plain) is read by Joda's public
        // DateTimeZoneBuilder.readFrom, given its tag again.
        val tag = input.readUnsignedByte()
        when (tag) {
            // The tag byte was already consumed, so tagged hands readFrom a stream that replays
            // tag 80. readFrom then reads the rest as a plain zone, and the result is wrapped here
            // in CachedDateTimeZone.
            67 -> return CachedDateTimeZone.forZone(DateTimeZoneBuilder.readFrom(tagged(80, input), zoneId))
            70 -> {
                // A fixed zone is stored as a name key read with readUTF, then two offsets in
                // readMillis encoding: the wall offset and then the standard offset. Both are
                // narrowed to Int milliseconds.
                val fixedZone = FixedDateTimeZone(
                    zoneId,
                    input.readUTF(),
                    readMillis(input).toInt(),
                    readMillis(input).toInt()
                )
                // When the decoded zone compares equal to DateTimeZone.UTC, the shared constant is
                // returned instead of the new object.
                return if (fixedZone == DateTimeZone.UTC) {
                    DateTimeZone.UTC
                } else {
                    fixedZone
                }
            }
            80 -> {
                return DateTimeZoneBuilder.readFrom(tagged(80, input), zoneId)
            }
            else -> {
                throw IOException("Invalid encoding")
            }
        }
    }

    /** input with the tag byte it has already given up put back in front of it. */
    private fun tagged(tag: Int, input: DataInput): DataInput = object : DataInput by input {
        var tagRead = false
        // Only readUnsignedByte replays the tag, and only on its first call; every later call
        // reads from input. Other DataInput reads go straight to input through the delegation.
        override fun readUnsignedByte(): Int = if (tagRead) input.readUnsignedByte() else tag.also { tagRead = true }
    }

    /**
     * Builds a Retrofit service with the given base URL, client and converter. All response
     * callbacks are posted to the main looper, so enqueue callbacks run on the UI thread.
     */
    @JvmStatic
    fun <S> createService(serviceClass: Class<S>?, baseUrl: String?, client: OkHttpClient?, converterFactory: Converter.Factory?): S {
        val retrofit = Retrofit.Builder()
        retrofit.baseUrl(baseUrl)
        retrofit.client(client)
        retrofit.addConverterFactory(converterFactory)
        // Callbacks run on the main thread, as Retrofit does by itself on Android's own VM
        retrofit.callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
        return retrofit.build().create(serviceClass)
    }

    /**
     * Read duration in milliseconds.
     *
     * @param input stream to read from
     * @return duration
     * @throws IOException if stream raises error
     */
    @JvmStatic
    @Throws(IOException::class)
    fun readMillis(input: DataInput): Long {
        val v = input.readUnsignedByte()
        // The top two bits of the first byte select the encoding: 0 is one byte in 30-minute
        // units, 1 is four bytes in minutes, 2 is five bytes in seconds, and 3 is a raw 8-byte
        // millisecond value. The remaining 6 bits of the first byte are the high, sign-carrying
        // bits of the value.
        return when (v shr 6) {
            // Shifting left by 26 and back sign-extends the low 6 bits. So v = 2 gives 2 × 1800000
            // = 3600000 ms, and v = 0x3F gives -1 × 1800000 = -1800000 ms.
            0 -> (v shl 26 shr 26) * 1800000L
            1 -> {
                // The low 6 bits move to bits 24 to 29, sign-extended, and the next three bytes
                // fill bits 0 to 23. The result is a 30-bit signed count of minutes, multiplied by
                // 60000.
                val w = v shl 26 shr 2
                val x = input.readUnsignedByte()
                val y = input.readUnsignedByte()
                val z = input.readUnsignedByte()
                ((w or (x shl 16) or (y shl 8) or z) * 60000L)
            }
            2 -> {
                // Working in Long, the low 6 bits land at bits 32 to 37, sign-extended, and four
                // more bytes fill bits 0 to 31. The result is a 38-bit signed count of seconds,
                // multiplied by 1000.
                val w = v.toLong() shl 58 shr 26
                val x = (input.readUnsignedByte() shl 24).toLong()
                val y = (input.readUnsignedByte() shl 16).toLong()
                val z = (input.readUnsignedByte() shl 8).toLong()
                val a = (input.readUnsignedByte()).toLong()
                ((w or x or y or z or a) * 1000L)
            }
            else -> input.readLong()
        }
    }

    /**
     * Returns Joda's full ISO date-time formatter with its zone fixed to UTC. Printed values
     * therefore always show a zero offset, whatever the device zone.
     */
    @JvmStatic
    fun getUtcZone(): DateTimeFormatter {
        return ISODateTimeFormat.dateTime().withZoneUTC()
    }

    /**
     * The sum overflowed only when both operands have the same sign and the result's sign differs.
     * val1 xor sum is negative when the sign flipped, and val1 xor val2 is non-negative when the
     * operands share a sign. For example Long.MAX_VALUE + 1 throws, while Long.MAX_VALUE + -1 does
     * not.
     */
    @JvmStatic
    fun safeAdd(val1: Long, val2: Long): Long {
        val sum = val1 + val2
        var check: Long
        check = val1 xor sum
        if (check < 0) { // overflow
            check = val1 xor val2
            if (check >= 0) { // signs differ
                throw ArithmeticException("The calculation caused an overflow: $val1 + $val2")
            }
        }
        return sum
    }

    /**
     * Parses input[pos until limit] as an IPv6 address into 16 bytes, or returns null on any
     * syntax error. "::" may appear at most once, groups have 1 to 4 hex digits, and an IPv4
     * dotted tail is accepted in place of the last two groups.
     */
    @JvmStatic
    fun parseIpv6Address(input: String, pos: Int, limit: Int): InetAddress? {
        var pos = pos
        var destinationIndex = 0
        val address = ByteArray(16)
        var b = -1
        var compress = -1
        while (pos < limit) {
            if (destinationIndex == address.size) return null

            // Read a delimiter.
            if (pos + 2 <= limit && input.regionMatches(pos, "::", 0, 2)) {
                // Compression "::" delimiter, which is anywhere in the input, including its prefix.
                if (compress != -1) return null
                pos += 2
                destinationIndex += 2
                // compress marks the byte index where the zero run will be inserted. For "::1" it
                // is 2, then group 1 fills bytes 2 and 3, and the collapse step below moves those
                // two bytes to positions 14 and 15.
                compress = destinationIndex
                if (pos == limit) break
            } else if (destinationIndex != 0) {
                // Group separator ":" delimiter.
                if (input.regionMatches(pos, ":", 0, 1)) {
                    pos++
                } else if (input.regionMatches(pos, ".", 0, 1)) {
                    // If we see a '.', rewind to the beginning of the previous group and parse as IPv4.
                    if (!decodeIpv4Suffix(input, b, limit, address, destinationIndex - 2)) return null
                    destinationIndex += 2
                    break
                } else {
                    return null // Wrong delimiter.
                }
            }

            // Read a group, one to four hex digits.
            b = pos
            var group = 0
            while (pos < limit) {
                val hexDigit = when (val c = input[pos]) {
                    in '0'..'9' -> c - '0'
                    in 'a'..'f' -> c - 'a' + 10
                    in 'A'..'F' -> c - 'A' + 10
                    else -> -1
                }
                if (hexDigit == -1) break
                group = (group shl 4) + hexDigit
                pos++
            }
            val groupLength = pos - b
            if (groupLength == 0 || groupLength > 4) return null

            // We've successfully read a group. Assign its 2-byte value to the byte array.
            address[destinationIndex++] = (group ushr 8 and 0xff).toByte()
            address[destinationIndex++] = (group and 0xff).toByte()
        }

        // Collapse the packed bytes to the right of the compression.
        if (destinationIndex != 16) {
            if (compress == -1) return null
            // When fewer than 16 bytes were written, the bytes after compress slide to the end of
            // the array, and the gap between is zeroed. With no "::" present, a short address is
            // rejected instead.
            System.arraycopy(
                address, compress,
                address, address.size - (destinationIndex - compress), destinationIndex - compress
            )
            Arrays.fill(address, compress, compress + (address.size - destinationIndex), 0.toByte())
        }
        return InetAddress.getByAddress(address)
    }

    /** Decodes an IPv4 "a.b.c.d" suffix into four bytes of [address] starting at [addressOffset]. */
    private fun decodeIpv4Suffix(
        input: String,
        pos: Int,
        limit: Int,
        address: ByteArray,
        addressOffset: Int
    ): Boolean {
        // pos is where the first decimal digit is expected. The loop stops at limit, so the IPv4
        // part must run to the end of the parsed range.
        var i = pos
        var destination = addressOffset
        while (i < limit) {
            if (destination == address.size) return false

            // Read a "." delimiter between the bytes.
            if (destination != addressOffset) {
                if (input[i] != '.') return false
                i++
            }

            // Read decimal digits for a value in 0..255, without leading zeros.
            var value = 0
            val groupOffset = i
            while (i < limit) {
                val character = input[i]
                if (character < '0' || character > '9') break
                // Leading zeros are rejected: "01" fails because a digit follows a leading 0,
                // while "0" alone is accepted. Values above 255 fail as soon as they pass it, so
                // "256" stops at the third digit.
                if (value == 0 && groupOffset != i) return false
                value = value * 10 + character.code - '0'.code
                if (value > 255) return false
                i++
            }
            if (i - groupOffset == 0) return false

            address[destination++] = value.toByte()
        }
        // Exactly four bytes must have been read.
        return destination == addressOffset + 4
    }

    /**
     * Throws ArithmeticException when value is outside the Int range. For example 2147483647
     * passes, while 2147483648 and -2147483649 throw.
     */
    @JvmStatic
    fun toIntExact(value: Long): Int {
        if (Int.MIN_VALUE > value || value > Int.MAX_VALUE) {
            throw ArithmeticException(Strings.concatLong(
                "Value cannot fit in an int: ",
                value
            ))
        }
        return value.toInt()
    }

    /**
     * Identical references, including two nulls, are equal. Exactly one null gives false.
     * Otherwise the first value's equals decides.
     */
    @JvmStatic
    fun equalsNullSafe(first: Any?, second: Any?): Boolean {
        return if (first === second) true else if (first == null || second == null) false else first == second
    }

    /**
     * Finds the index of the first entry in directory, among the first segments.size entries,
     * whose value exceeds segmentPos. The entries must be in ascending order. Example: offsets [3,
     * 7, 10] give 0 for pos 2, 1 for pos 5 and 1 for pos 6.
     */
    @JvmStatic
    fun binarySearchSegment(segments: Array<ByteArray>, directory: IntArray, segmentPos: Int): Int {
        val segmentOffsets = directory
        val value = segmentPos + 1
        var low = 0
        var high = segments.size - 1
        while (low <= high) {
            val mid = (low + high) ushr 1
            val midValue = segmentOffsets[mid]
            if (midValue < value) {
                low = mid + 1
            } else if (midValue > value) {
                high = mid - 1
            } else {
                return mid
            }
        }
        // After the loop low is the insertion point and segmentIndex is always negative, so inv()
        // gives back low. That is the first entry greater than segmentPos, as no entry equals
        // segmentPos + 1.
        val segmentIndex = -low - 1
        return if (segmentIndex < 0) segmentIndex.inv() else segmentIndex
    }

    /**
     * Formats a duration in nanoseconds as a right-aligned string in s, ms or µs.
     */
    @JvmStatic
    fun formatDuration(ns: Long): String {
        // Rounds to the nearest whole unit. Values below 999500 ns stay in µs, so 999499 ns gives
        // "999 µs" and 999500 ns gives "1 ms". Seconds start at 999500000 ns, and 1500000 ns gives
        // "2 ms".
        val s =
            when {
                // For negative values the bias is subtracted, because Long division truncates
                // toward zero. This makes rounding symmetric: -1500000 ns gives "-2 ms".
                ns <= -999500000 -> {
                    ((ns - 500000000) / 1000000000).toString() + " s "
                }

                ns <= -999500 -> {
                    ((ns - 500000) / 1000000).toString() + " ms"
                }

                ns <= 0 -> {
                    ((ns - 500) / 1000).toString() + " \u00B5s"
                }

                ns < 999500 -> {
                    ((ns + 500) / 1000).toString() + " \u00B5s"
                }

                ns < 999500000 -> {
                    ((ns + 500000) / 1000000).toString() + " ms"
                }

                else -> {
                    ((ns + 500000000) / 1000000000).toString() + " s "
                }
            }
        // The seconds labels carry a trailing space so every unit takes three characters. "%6s"
        // then right-aligns the result, so "2 ms" becomes "  2 ms".
        return String.format("%6s", s)
    }

    /**
     * A null argument is stored as an empty CategoryFilter, so getDefaultSearchFilters never loads
     * null after this call.
     */
    @JvmStatic
    fun setDefaultSearchFilters(filters: CategoryFilter?) {
        CacheManager.save("DEF_SEARCH_FILTERS_VALUES", filters ?: CategoryFilter())
    }

    /**
     * Looks the id up in the server-provided translations of the cached settings. With a null
     * default, an id whose translation is blank gives "".
     */
    @JvmStatic
    fun getLocalizedText(res: Int): String {
        return getTextByResId(res, getSettings().getTexts(), null)
    }

    /**
     * Sets the selection divider color through reflection on the private field
     * "mSelectionDivider". Any failure, such as a platform without that field, is recorded and
     * optionally logged but never rethrown. The same assignment repeats once per child, so a
     * picker with no children is left unchanged.
     */
    @JvmStatic
    fun setDividerColor(picker: NumberPicker?) {
        picker ?: return
        val childCount = picker.childCount
        for (i in 0 until childCount) {
            try {
                val selectionDivider = picker.javaClass.getDeclaredField("mSelectionDivider")
                selectionDivider.isAccessible = true
                selectionDivider[picker] = ColorDrawable(AppSettings.getMainColor(picker.context))
                picker.invalidate()
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
                if (LaunchFlags.getInstance().warningLogsEnabled) {
                    Log.w("setDividerColor", e.message.orEmpty())
                }
            }
        }
    }

    /**
     * Maps each known string resource id to its field in the translations and passes it through
     * getTextOrDefault, so blank fields fall back to default. An id missing from this table
     * returns "" and ignores default.
     */
    @JvmStatic
    fun getTextByResId(res: Int, texts: AppConfig.Translations, default: String?) = when (res) {
        R.string.action_download -> getTextOrDefault(texts.actionDownload, default)
        R.string.action_ignore -> getTextOrDefault(texts.actionIgnore, default)
        R.string.action_remind_later -> getTextOrDefault(texts.actionRemindLater, default)
        R.string.action_update -> getTextOrDefault(texts.actionUpdate, default)
        R.string.add -> getTextOrDefault(texts.add, default)
        R.string.add_address -> getTextOrDefault(texts.addAddress, default)
        R.string.add_new_address -> getTextOrDefault(texts.addNewAddress, default)
        R.string.add_review -> getTextOrDefault(texts.addReview, default)
        R.string.add_to_cart -> getTextOrDefault(texts.addToCart, default)
        R.string.adding_review_failed -> getTextOrDefault(texts.addingReviewFailed, default)
        R.string.address -> getTextOrDefault(texts.address, default)
        R.string.address_remove -> getTextOrDefault(texts.addressRemove, default)
        R.string.addresses -> getTextOrDefault(texts.addresses, default)
        R.string.addresses_load_failed -> getTextOrDefault(texts.addressesLoadFailed, default)
        R.string.alert_dialog_close -> getTextOrDefault(texts.alertDialogClose, default)
        R.string.alert_dialog_go_to_website -> getTextOrDefault(texts.alertDialogGoToWebsite, default)
        R.string.alert_dialog_no -> getTextOrDefault(texts.alertDialogNo, default)
        R.string.alert_dialog_retry -> getTextOrDefault(texts.alertDialogRetry, default)
        R.string.also_something_for_you -> getTextOrDefault(texts.alsoSomethingForYou, default)
        R.string.also_viewed -> getTextOrDefault(texts.alsoViewed, default)
        R.string.auth_failed -> getTextOrDefault(texts.authFailed, default)
        R.string.billing_address -> getTextOrDefault(texts.billingAddress, default)
        R.string.billing_address_same_as_delivery -> getTextOrDefault(texts.billingAddressSameAsDelivery, default)
        R.string.bottom_bar_chat -> getTextOrDefault(texts.bottomBarChat, default)
        R.string.bottom_bar_home -> getTextOrDefault(texts.bottomBarHome, default)
        R.string.bottom_bar_menu -> getTextOrDefault(texts.bottomBarMenu, default)
        R.string.bottom_bar_profile -> getTextOrDefault(texts.bottomBarProfile, default)
        R.string.bottom_bar_search -> getTextOrDefault(texts.bottomBarSearch, default)
        R.string.bottom_bar_shopping_cart -> getTextOrDefault(texts.bottomBarShoppingCart, default)
        R.string.bottom_bar_wishlist -> getTextOrDefault(texts.bottomBarWishlist, default)
        R.string.brands_menu -> getTextOrDefault(texts.brandsMenu, default)
        R.string.business -> getTextOrDefault(texts.business, default)
        R.string.cancel -> getTextOrDefault(texts.cancel, default)
        R.string.cart_5_discount_100eur_applied -> getTextOrDefault(texts.cart5Discount100EurApplied, default)
        R.string.cart_5_discount_75eur_applied -> getTextOrDefault(texts.cart5Discount75EurApplied, default)
        R.string.cart_5_discount_slogan -> getTextOrDefault(texts.cart5DiscountSlogan, default)
        R.string.cart_extra_information -> getTextOrDefault(texts.cartExtraInformation, default)
        R.string.cart_we_will_order_one -> getTextOrDefault(texts.cartWeWillOrderOne, default)
        R.string.category -> getTextOrDefault(texts.category, default)
        R.string.category_not_found -> getTextOrDefault(texts.categoryNotFound, default)
        R.string.chamber_of_commerce -> getTextOrDefault(texts.chamberOfCommerce, default)
        R.string.change_password -> getTextOrDefault(texts.changePassword, default)
        R.string.change_password_failed -> getTextOrDefault(texts.changePasswordFailed, default)
        R.string.checkout -> getTextOrDefault(texts.checkout, default)
        R.string.choose -> getTextOrDefault(texts.choose, default)
        R.string.choose_gift -> getTextOrDefault(texts.chooseGift, default)
        R.string.city -> getTextOrDefault(texts.city, default)
        R.string.click_back_to_exit -> getTextOrDefault(texts.clickBackToExit, default)
        R.string.company_name -> getTextOrDefault(texts.companyName, default)
        R.string.company_name_business -> getTextOrDefault(texts.companyNameBusiness, default)
        R.string.condition -> getTextOrDefault(texts.condition, default)
        R.string.confirm_password -> getTextOrDefault(texts.confirmPassword, default)
        R.string.confirmation_title -> getTextOrDefault(texts.confirmationTitle, default)
        R.string.continue_shopping -> getTextOrDefault(texts.continueShopping, default)
        R.string.country -> getTextOrDefault(texts.country, default)
        R.string.creating_order_failed -> getTextOrDefault(texts.creatingOrderFailed, default)
        R.string.creating_short_link -> getTextOrDefault(texts.creatingShortLink, default)
        R.string.customer_reviews -> getTextOrDefault(texts.customerReviews, default)
        R.string.customer_type -> getTextOrDefault(texts.customerType, default)
        R.string.date -> getTextOrDefault(texts.date, default)
        R.string.default_address -> getTextOrDefault(texts.defaultAddress, default)
        R.string.default_address_checkbox -> getTextOrDefault(texts.defaultAddressCheckbox, default)
        R.string.default_address_checkbox_profile -> getTextOrDefault(texts.defaultAddressCheckboxProfile, default)
        R.string.delivery_address -> getTextOrDefault(texts.deliveryAddress, default)
        R.string.delivery_billing_address -> getTextOrDefault(texts.deliveryBillingAddress, default)
        R.string.delivery_billing_addresses_missing -> getTextOrDefault(texts.deliveryBillingAddressesMissing, default)
        R.string.delivery_handling -> getTextOrDefault(texts.deliveryHandling, default)
        R.string.delivery_method -> getTextOrDefault(texts.deliveryMethod, default)
        R.string.description -> getTextOrDefault(texts.description, default)
        R.string.discount -> getTextOrDefault(texts.discount, default)
        R.string.discount_code -> getTextOrDefault(texts.discountCode, default)
        R.string.done -> getTextOrDefault(texts.done, default)
        R.string.edit -> getTextOrDefault(texts.edit, default)
        R.string.edit_address -> getTextOrDefault(texts.editAddress, default)
        R.string.edit_your_profile -> getTextOrDefault(texts.editYourProfile, default)
        R.string.email_address -> getTextOrDefault(texts.emailAddress, default)
        R.string.empty_orders -> getTextOrDefault(texts.emptyOrders, default)
        R.string.empty_shopping_cart -> getTextOrDefault(texts.emptyShoppingCart, default)
        R.string.empty_wishlist -> getTextOrDefault(texts.emptyWishlist, default)
        R.string.enter_your_email -> getTextOrDefault(texts.enterYourEmail, default)
        R.string.enter_your_password -> getTextOrDefault(texts.enterYourPassword, default)
        R.string.error_billing_address_not_selected -> getTextOrDefault(texts.errorBillingAddressNotSelected, default)
        R.string.error_creating_short_link -> getTextOrDefault(texts.errorCreatingShortLink, default)
        R.string.error_delivery_address_not_selected -> getTextOrDefault(texts.errorDeliveryAddressNotSelected, default)
        R.string.error_delivery_method_not_selected -> getTextOrDefault(texts.errorDeliveryMethodNotSelected, default)
        R.string.error_email_invalid -> getTextOrDefault(texts.errorEmailInvalid, default)
        R.string.error_field_required -> getTextOrDefault(texts.errorFieldRequired, default)
        R.string.error_image_not_found -> getTextOrDefault(texts.errorImageNotFound, default)
        R.string.error_loading_data_text -> getTextOrDefault(texts.errorLoadingDataText, default)
        R.string.error_loading_data_title -> getTextOrDefault(texts.errorLoadingDataTitle, default)
        R.string.error_loading_payment_methods -> getTextOrDefault(texts.errorLoadingPaymentMethods, default)
        R.string.error_loading_payment_status -> getTextOrDefault(texts.errorLoadingPaymentStatus, default)
        R.string.error_password_invalid -> getTextOrDefault(texts.errorPasswordInvalid, default)
        R.string.error_password_match -> getTextOrDefault(texts.errorPasswordMatch, default)
        R.string.error_payment_method_not_selected -> getTextOrDefault(texts.errorPaymentMethodNotSelected, default)
        R.string.error_url_not_found -> getTextOrDefault(texts.errorUrlNotFound, default)
        R.string.example_gmail_com -> getTextOrDefault(texts.exampleGmailCom, default)
        R.string.filter_confirm -> getTextOrDefault(texts.filterConfirm, default)
        R.string.filtering -> getTextOrDefault(texts.filtering, default)
        R.string.filters_reset -> getTextOrDefault(texts.filtersReset, default)
        R.string.filters_title -> getTextOrDefault(texts.filtersTitle, default)
        R.string.find_product -> getTextOrDefault(texts.findProduct, default)
        R.string.first_name -> getTextOrDefault(texts.firstName, default)
        R.string.for_the_attention_of -> getTextOrDefault(texts.forTheAttentionOf, default)
        R.string.forgot_password -> getTextOrDefault(texts.forgotPassword, default)
        R.string.gift -> getTextOrDefault(texts.gift, default)
        R.string.gifts_title -> getTextOrDefault(texts.giftsTitle, default)
        R.string.home_topbar_subtitle -> getTextOrDefault(texts.homeTopbarSubtitle, default)
        R.string.home_topbar_title -> getTextOrDefault(texts.homeTopbarTitle, default)
        R.string.house_number -> getTextOrDefault(texts.houseNumber, default)
        R.string.house_number_ext -> getTextOrDefault(texts.houseNumberExt, default)
        R.string.identification_number -> getTextOrDefault(texts.identificationNumber, default)
        R.string.in_stock -> getTextOrDefault(texts.inStock, default)
        R.string.incl -> getTextOrDefault(texts.incl, default)
        R.string.information -> getTextOrDefault(texts.information, default)
        R.string.item -> getTextOrDefault(texts.item, default)
        R.string.item_found -> getTextOrDefault(texts.itemFound, default)
        R.string.items -> getTextOrDefault(texts.items, default)
        R.string.items_found -> getTextOrDefault(texts.itemsFound, default)
        R.string.last_name -> getTextOrDefault(texts.lastName, default)
        R.string.load_filters -> getTextOrDefault(texts.loadFilters, default)
        R.string.log_in -> getTextOrDefault(texts.logIn, default)
        R.string.messages -> getTextOrDefault(texts.messages, default)
        R.string.messages_page_button -> getTextOrDefault(texts.messagesPageButton, default)
        R.string.middle_name_optional -> getTextOrDefault(texts.middleNameOptional, default)
        R.string.minimum_order_amount -> getTextOrDefault(texts.minimumOrderAmount, default)
        R.string.mobile_phone_number -> getTextOrDefault(texts.mobilePhoneNumber, default)
        R.string.mobile_phone_number_required -> getTextOrDefault(texts.mobilePhoneNumberRequired, default)
        R.string.more -> getTextOrDefault(texts.more, default)
        R.string.more_from -> getTextOrDefault(texts.moreFrom, default)
        R.string.my_profile -> getTextOrDefault(texts.myProfile, default)
        R.string.name -> getTextOrDefault(texts.name, default)
        R.string.new_customer -> getTextOrDefault(texts.newCustomer, default)
        R.string.new_customer_q -> getTextOrDefault(texts.newCustomerQ, default)
        R.string.new_password -> getTextOrDefault(texts.newPassword, default)
        R.string.newsletters -> getTextOrDefault(texts.newsletters, default)
        R.string.newsletters_description -> getTextOrDefault(texts.newslettersDescription, default)
        R.string.no_browsers_found -> getTextOrDefault(texts.noBrowsersFound, default)
        R.string.no_gift_selected -> getTextOrDefault(texts.noGiftSelected, default)
        R.string.no_products_found -> getTextOrDefault(texts.noProductsFound, default)
        R.string.no_reviews -> getTextOrDefault(texts.noReviews, default)
        R.string.no_thanks -> getTextOrDefault(texts.noThanks, default)
        R.string.not_in_stock -> getTextOrDefault(texts.notInStock, default)
        R.string.only_1_item_in_stock -> getTextOrDefault(texts.only1ItemInStock, default)
        R.string.only_items_in_stock_formatted -> getTextOrDefault(texts.onlyItemsInStockFormatted, default)
        R.string.open_with -> getTextOrDefault(texts.openWith, default)
        R.string.order_as_a_guest -> getTextOrDefault(texts.orderAsAGuest, default)
        R.string.order_comment_header -> getTextOrDefault(texts.orderCommentHeader, default)
        R.string.order_comment_text -> getTextOrDefault(texts.orderCommentText, default)
        R.string.order_details -> getTextOrDefault(texts.orderDetails, default)
        R.string.order_number -> getTextOrDefault(texts.orderNumber, default)
        R.string.order_qty -> getTextOrDefault(texts.orderQty, default)
        R.string.order_title -> getTextOrDefault(texts.orderTitle, default)
        R.string.orders -> getTextOrDefault(texts.orders, default)
        R.string.orders_load_failed -> getTextOrDefault(texts.ordersLoadFailed, default)
        R.string.overview -> getTextOrDefault(texts.overview, default)
        R.string.password -> getTextOrDefault(texts.password, default)
        R.string.pay -> getTextOrDefault(texts.pay, default)
        R.string.payment_failed -> getTextOrDefault(texts.paymentFailed, default)
        R.string.payment_method -> getTextOrDefault(texts.paymentMethod, default)
        R.string.payment_status -> getTextOrDefault(texts.paymentStatus, default)
        R.string.payment_title -> getTextOrDefault(texts.paymentTitle, default)
        R.string.personal -> getTextOrDefault(texts.personal, default)
        R.string.phone_number -> getTextOrDefault(texts.phoneNumber, default)
        R.string.phone_number_required -> getTextOrDefault(texts.phoneNumberRequired, default)
        R.string.phonenumber_textinfield -> getTextOrDefault(texts.phoneNumberTextInField, default)
        R.string.please_rate_item -> getTextOrDefault(texts.pleaseRateItem, default)
        R.string.please_select -> getTextOrDefault(texts.pleaseSelect, default)
        R.string.please_wait -> getTextOrDefault(texts.pleaseWait, default)
        R.string.postcode -> getTextOrDefault(texts.postcode, default)
        R.string.price -> getTextOrDefault(texts.price, default)
        R.string.price_from -> getTextOrDefault(texts.priceFrom, default)
        R.string.price_incl_vat -> getTextOrDefault(texts.priceInclVat, default)
        R.string.proceed_to_payment -> getTextOrDefault(texts.proceedToPayment, default)
        R.string.processing_your_order -> getTextOrDefault(texts.processingYourOrder, default)
        R.string.product_not_available -> getTextOrDefault(texts.productNotAvailable, default)
        R.string.quantity -> getTextOrDefault(texts.quantity, default)
        R.string.rate_app -> getTextOrDefault(texts.rateApp, default)
        R.string.rate_app_subtitle -> getTextOrDefault(texts.rateAppSubtitle, default)
        R.string.rate_us -> getTextOrDefault(texts.rateUs, default)
        R.string.rating -> getTextOrDefault(texts.rating, default)
        R.string.read_less -> getTextOrDefault(texts.readLess, default)
        R.string.read_more -> getTextOrDefault(texts.readMore, default)
        R.string.recently_viewed -> getTextOrDefault(texts.recentlyViewed, default)
        R.string.refresh_filters -> getTextOrDefault(texts.refreshFilters, default)
        R.string.register -> getTextOrDefault(texts.register, default)
        R.string.registration_failed -> getTextOrDefault(texts.registrationFailed, default)
        R.string.related_products -> getTextOrDefault(texts.relatedProducts, default)
        R.string.release_notification_block_text -> getTextOrDefault(texts.releaseNotificationBlockText, default)
        R.string.release_notification_block_title -> getTextOrDefault(texts.releaseNotificationBlockTitle, default)
        R.string.release_notification_warning_text -> getTextOrDefault(texts.releaseNotificationWarningText, default)
        R.string.release_notification_warning_title -> getTextOrDefault(texts.releaseNotificationWarningTitle, default)
        R.string.removing_discountcode_failed -> getTextOrDefault(texts.removingDiscountcodeFailed, default)
        R.string.request_password -> getTextOrDefault(texts.requestPassword, default)
        R.string.reset_password -> getTextOrDefault(texts.resetPassword, default)
        R.string.reviews -> getTextOrDefault(texts.reviews, default)
        R.string.reviews_load_failed -> getTextOrDefault(texts.reviewsLoadFailed, default)
        R.string.saving_address_failed -> getTextOrDefault(texts.savingAddressFailed, default)
        R.string.search -> getTextOrDefault(texts.search, default)
        R.string.search_hint -> getTextOrDefault(texts.searchHint, default)
        R.string.search_q -> getTextOrDefault(texts.searchQ, default)
        R.string.searched_for -> getTextOrDefault(texts.searchedFor, default)
        R.string.see_also -> getTextOrDefault(texts.seeAlso, default)
        R.string.select_address -> getTextOrDefault(texts.selectAddress, default)
        R.string.select_billing_address -> getTextOrDefault(texts.selectBillingAddress, default)
        R.string.select_country -> getTextOrDefault(texts.selectCountry, default)
        R.string.select_delivery_address -> getTextOrDefault(texts.selectDeliveryAddress, default)
        R.string.select_language -> getTextOrDefault(texts.selectLanguage, default)
        R.string.selecting_delivery_method_failed -> getTextOrDefault(texts.selectingDeliveryMethodFailed, default)
        R.string.selecting_payment_method_failed -> getTextOrDefault(texts.selectingPaymentMethodFailed, default)
        R.string.send_reset_description -> getTextOrDefault(texts.sendResetDescription, default)
        R.string.send_reset_failed -> getTextOrDefault(texts.sendResetFailed, default)
        R.string.send_review -> getTextOrDefault(texts.sendReview, default)
        R.string.settings -> getTextOrDefault(texts.settings, default)
        R.string.share_with -> getTextOrDefault(texts.shareWith, default)
        R.string.shipping_cost_info_be -> getTextOrDefault(texts.shippingCostInfoBe, default)
        R.string.shipping_cost_info_nl -> getTextOrDefault(texts.shippingCostInfoNl, default)
        R.string.shopping_cart_title -> getTextOrDefault(texts.shoppingCartTitle, default)
        R.string.show_all -> getTextOrDefault(texts.showAll, default)
        R.string.sign_out -> getTextOrDefault(texts.signOut, default)
        R.string.snackbar_close -> getTextOrDefault(texts.snackbarClose, default)
        R.string.snackbar_item_added_to_cart -> getTextOrDefault(texts.snackbarItemAddedToCart, default)
        R.string.snackbar_item_deleted -> getTextOrDefault(texts.snackbarItemDeleted, default)
        R.string.snackbar_no_connection -> getTextOrDefault(texts.snackbarNoConnection, default)
        R.string.snackbar_open -> getTextOrDefault(texts.snackbarOpen, default)
        R.string.snackbar_request_cannot_be_processed -> getTextOrDefault(texts.snackbarRequestCannotBeProcessed, default)
        R.string.snackbar_retry -> getTextOrDefault(texts.snackbarRetry, default)
        R.string.snackbar_thank_you_review -> getTextOrDefault(texts.snackbarThankYouReview, default)
        R.string.snackbar_undo -> getTextOrDefault(texts.snackbarUndo, default)
        R.string.sort_by_mostviewed -> getTextOrDefault(texts.sortByMostviewed, default)
        R.string.sort_by_name_asc -> getTextOrDefault(texts.sortByNameAsc, default)
        R.string.sort_by_name_desc -> getTextOrDefault(texts.sortByNameDesc, default)
        R.string.sort_by_newest -> getTextOrDefault(texts.sortByNewest, default)
        R.string.sort_by_price_asc -> getTextOrDefault(texts.sortByPriceAsc, default)
        R.string.sort_by_price_desc -> getTextOrDefault(texts.sortByPriceDesc, default)
        R.string.sort_by_reset -> getTextOrDefault(texts.sortByReset, default)
        R.string.sort_by_title -> getTextOrDefault(texts.sortByTitle, default)
        R.string.sorting -> getTextOrDefault(texts.sorting, default)
        R.string.specifications -> getTextOrDefault(texts.specifications, default)
        R.string.specify_delivery_address_for_discount -> getTextOrDefault(texts.specifyDeliveryAddressForDiscount, default)
        R.string.spend_another_for_gift -> getTextOrDefault(texts.spendAnotherForGift, default)
        R.string.spend_more -> getTextOrDefault(texts.spendMore, default)
        R.string.start_chat -> getTextOrDefault(texts.startChat, default)
        R.string.street -> getTextOrDefault(texts.street, default)
        R.string.subtotal_excl_vat -> getTextOrDefault(texts.subtotalExclVat, default)
        R.string.subtotal_excl_vat_checkout -> getTextOrDefault(texts.subtotalExclVatCheckout, default)
        R.string.terms_conditions_accent_text -> getTextOrDefault(texts.termsConditionsAccentText, default)
        R.string.terms_conditions_full -> getTextOrDefault(texts.termsConditionsFull, default)
        R.string.the_same_as_delivery_address -> getTextOrDefault(texts.theSameAsDeliveryAddress, default)
        R.string.to_charge -> getTextOrDefault(texts.toCharge, default)
        R.string.toolbar_close_button -> getTextOrDefault(texts.toolbarCloseButton, default)
        R.string.toolbar_next_button -> getTextOrDefault(texts.toolbarNextButton, default)
        R.string.toolbar_save_button -> getTextOrDefault(texts.toolbarSaveButton, default)
        R.string.total -> getTextOrDefault(texts.total, default)
        R.string.total_incl_vat -> getTextOrDefault(texts.totalInclVat, default)
        R.string.total_incl_vat_checkout -> getTextOrDefault(texts.totalInclVatCheckout, default)
        R.string.updating_address_failed -> getTextOrDefault(texts.updatingAddressFailed, default)
        R.string.updating_order_failed -> getTextOrDefault(texts.updatingOrderFailed, default)
        R.string.updating_personal_details -> getTextOrDefault(texts.updatingPersonalDetails, default)
        R.string.updating_personal_details_failed -> getTextOrDefault(texts.updatingPersonalDetailsFailed, default)
        R.string.userprofile_load_failed -> getTextOrDefault(texts.userprofileLoadFailed, default)
        R.string.userprofile_loading -> getTextOrDefault(texts.userprofileLoading, default)
        R.string.validate -> getTextOrDefault(texts.validate, default)
        R.string.validating_discountcode_failed -> getTextOrDefault(texts.validatingDiscountcodeFailed, default)
        R.string.variant_in_stock -> getTextOrDefault(texts.variantInStock, default)
        R.string.variant_not_in_stock -> getTextOrDefault(texts.variantNotInStock, default)
        R.string.vat -> getTextOrDefault(texts.vat, default)
        R.string.view_results -> getTextOrDefault(texts.viewResults, default)
        R.string.we_will_order_one -> getTextOrDefault(texts.weWillOrderOne, default)
        R.string.wishlist_title -> getTextOrDefault(texts.wishlistTitle, default)
        R.string.write_a_review -> getTextOrDefault(texts.writeAReview, default)
        R.string.you_are_getting_gift -> getTextOrDefault(texts.youAreGettingGift, default)
        else -> ""
    }

    /**
     * Stores the bundle as given. getFilterTopList returns null for it unless all three of its
     * lists are set.
     */
    @JvmStatic
    fun setFilterTopList(list: ItemBundle?) {
        CacheManager.save("FILTER_TOP_LIST", list)
    }

    /**
     * All clients get 60-second connect, read and write timeouts and retry on connection failure.
     * With useCache, responses go into a disk cache in the app's cache directory, with their
     * headers rewritten by applyCacheControl.
     */
    @JvmStatic
    fun createHttpClientBuilder(useCache: Boolean): OkHttpClient.Builder {
        val clientBuilder: OkHttpClient.Builder = OkHttpClient.Builder()
        clientBuilder.retryOnConnectionFailure(true)
        clientBuilder.connectTimeout(
            60,
            TimeUnit.SECONDS
        )
        clientBuilder.readTimeout(
            60,
            TimeUnit.SECONDS
        )
        clientBuilder.writeTimeout(
            60,
            TimeUnit.SECONDS
        )
        // Enables the default cache control of 10 minutes for API calls.
        if (useCache) {
            val interceptor = Interceptor { chain: Interceptor.Chain ->
                applyCacheControl(
                    chain
                )
            }
            clientBuilder.addNetworkInterceptor(interceptor)
            // The cache holds up to 100 × 1024 × 1024 = 104857600 bytes. It is a network
            // interceptor, not an application one, so the rewrite happens before OkHttp decides
            // what to cache.
            clientBuilder.cache(Cache(
                ApptonizeApplication.instance.applicationContext.cacheDir,
                100L * 1024L * 1024L
            ))
        }
        return clientBuilder
    }

    /**
     * A null array is ignored and leaves the cached ids in place rather than clearing them. A
     * non-null array is written to memory and persisted as Parcel bytes, which
     * getFilteredProductIds decodes.
     */
    @JvmStatic
    fun setFilteredProductIds(productIds: LongArray?) {
        if (productIds != null) {
            CacheManager.getMemoryCache()["FILTERED_PRODUCTS_IDS"] = productIds
            val cache = CacheManager.getDatabase()
            val parcel: Parcel = Parcel.obtain()
            parcel.writeLongArray(productIds)
            val bytes = parcel.marshall()
            parcel.recycle()
            cache.saveCache("FILTERED_PRODUCTS_IDS", bytes)
        }
    }

    // Other names the Java callers use for the members above, one line each.
    @JvmStatic fun getString(res: Int): String = getLocalizedText(res)
    @JvmStatic fun translate(res: Int): String = getLocalizedText(res)
    @JvmStatic fun getString(context: Context, res: Int): String = getLocalizedString(context, res)
    @JvmStatic fun getLocalizedString(res: Int): String = getLocalizedText(res)
    @JvmStatic fun makeSnackbar(view: View, text: CharSequence, duration: Int): Snackbar = createSnackbar(view, text, duration)
    @JvmStatic fun makeStyledSnackbar(view: View, text: CharSequence, duration: Int): Snackbar = createSnackbar(view, text, duration)
    /**
     * Both parse aliases build a fresh Retrofit instance per call through fetchApiResult.
     */
    @JvmStatic fun parseError(response: Response<*>): ErrorResponse = fetchApiResult(response)
    @JvmStatic fun parseErrorResponse(response: Response<*>): ErrorResponse = fetchApiResult(response)
    /**
     * Returns the messages of the parsed error, including the single raw-body message used when
     * Gson parsing fails.
     */
    @JvmStatic fun getErrorMessage(response: Response<*>): Array<String> = fetchApiResult(response).getErrorMessage()
    @JvmStatic fun getErrorMessages(response: Response<*>): Array<String> = fetchApiResult(response).getErrorMessage()
    /**
     * Each of these four aliases builds a new client and service on every call, with the same
     * interceptors as createApiService.
     */
    @JvmStatic fun getApi(useCache: Boolean): ShopApi = createApiService(useCache)
    @JvmStatic fun getApiService(useCache: Boolean): ShopApi = createApiService(useCache)
    @JvmStatic fun getShopApi(useCache: Boolean): ShopApi = createApiService(useCache)
    @JvmStatic fun getApiClient(useCache: Boolean): ShopApi = createApiService(useCache)
    @JvmStatic fun getAppConfig(): AppConfig = getSettings()
    @JvmStatic fun getConfig(): AppConfig = getSettings()
    @JvmStatic fun getDesignSettings(): AppConfig = getSettings()
    @JvmStatic fun getPageSettings(): AppConfig = getSettings()
    @JvmStatic fun storeAppConfig(settings: AppConfig?) = setSettings(settings)
    @JvmStatic fun getFlags(): PageSettings = getCustomContent()
    @JvmStatic fun getHeaderStyles(): PageSettings = getCustomContent()
    @JvmStatic fun getStyles(): PageSettings = getCustomContent()
    @JvmStatic fun getStyleSettings(): PageSettings = getCustomContent()
    @JvmStatic fun getCachedPageSettings(): PageSettings = getCustomContent()
    @JvmStatic fun getHomeContent(): HomePage = getContentBlock()
    @JvmStatic fun getLocale(): Locale = defaultLocale
    @JvmStatic fun formatDiscount(value: Double): String = formatPercent(value)
    @JvmStatic fun formatPercentage(value: Double): String = formatPercent(value)
    @JvmStatic fun formatAmount(price: Double): String = formatPriceWhole(price)
    @JvmStatic fun customizeNumberPicker(picker: NumberPicker?) = setDividerColor(picker)
    @JvmStatic fun setTabsTypeface(layout: TabLayout, typeface: Typeface?) = setTabTypeface(layout, typeface)
    @JvmStatic fun getCategories(): ArrayList<CatalogData.Category> = getCategoryValues()
    @JvmStatic fun getProductCategories(): ArrayList<CatalogData.Category> = getCategoryValues()
    @JvmStatic fun getSearchCategories(): ArrayList<CatalogData.Category> = getCategoryValues()
    @JvmStatic fun getCategoryData(): CatalogData = getLoadedProductFilters()
    @JvmStatic fun getFilterData(): CatalogData = getLoadedProductFilters()
    @JvmStatic fun getProductFilters(): ArrayList<ProductFilter> = getLoadedFilterValues()
    @JvmStatic fun getProductFilterGroups(): ArrayList<ProductFilter> = getLoadedFilterValues()
    @JvmStatic fun getSearchFilterData(): CategoryFilter = getDefaultSearchFilters()
    @JvmStatic fun getCachedSearchFilters(): CategoryFilter = getDefaultSearchFilters()
    @JvmStatic fun saveSearchFilters(filters: CategoryFilter?) = setDefaultSearchFilters(filters)
    @JvmStatic fun getSearchResultData(): CategoryFilter = getLoadedProductSearchFilters()
    @JvmStatic fun getSearchResult(): CategoryFilter = getLoadedProductSearchFilters()
    @JvmStatic fun getFilterBundle(): ItemBundle? = getFilterTopList()
    @JvmStatic fun getItemBundle(): ItemBundle? = getFilterTopList()
    @JvmStatic fun setFilterBundle(list: ItemBundle?) = setFilterTopList(list)
    @JvmStatic fun setItemBundle(list: ItemBundle?) = setFilterTopList(list)
    @JvmStatic fun saveFilterBundle(list: ItemBundle?) = setFilterTopList(list)
    @JvmStatic fun resetFilters() = clearFilterCache()
    @JvmStatic fun clearFilterResults() = clearFilterCache()
    @JvmStatic fun getFilterCache(): PageData = getDefaultFilters()
    @JvmStatic fun getFilterState(): PageData = getDefaultFilters()
    @JvmStatic fun getProductIndex(): PageData = getDefaultFilters()
    @JvmStatic fun getCachedFilterIds(): LongArray? = getFilteredProductIds()
    @JvmStatic fun setCachedFilterIds(productIds: LongArray?) = setFilteredProductIds(productIds)
    @JvmStatic fun getStoredIntent(clear: Boolean): Intent? = getLauncherIntent(clear)
    @JvmStatic fun getNotificationIntent(clear: Boolean): Intent? = getLauncherIntent(clear)
    @JvmStatic fun getNavigationItems(): ArrayList<MenuItem2> = getMenuItems()
    /**
     * Kotlin and Java pick among the getDividerStyle overloads by the argument's enum type. Each
     * overload keeps its own ordinal mapping.
     */
    @JvmStatic fun getDividerStyle(value: AppConfig.HomepageSettings.ContentBlockStyle): DividerStyle? = getItemStyle(value)
    @JvmStatic fun getDividerStyle(value: ProductOverviewAdapter.OverviewType): DividerStyle? = getContentStyle(value)
    @JvmStatic fun getDividerStyle(value: AppConfig.CategoryPageStyle.CategoryLayout): DividerStyle? = getSectionStyle(value)
    @JvmStatic fun getCategoryDividerStyle(value: AppConfig.CategoryPageStyle.CategoryLayout): DividerStyle? = getSectionStyle(value)
    @JvmStatic fun validateNotEmpty(value: String?) = checkNotEmpty(value)
    /**
     * Same precondition as applyDialogButtonColors: the dialog must be an android.app.AlertDialog.
     */
    @JvmStatic fun onDatePickerShown(di: DialogInterface) = applyDialogButtonColors(di)
    /**
     * Shares customTabPackage with openCustomTabOrFallback, so a package found through either name
     * is reused by both.
     */
    @JvmStatic fun openCustomTab(activity: Activity, intentBuilder: CustomTabsIntent, uri: Uri, fallback: DeepLinkHandler) =
        openCustomTabOrFallback(activity, intentBuilder, uri, fallback)
    @JvmStatic fun showDialog(
        context: Context, title: String?, body: String?, negativeText: String?, negativeListener: DialogInterface.OnClickListener?,
        positiveText: String?, positiveListener: DialogInterface.OnClickListener?
    ) = createDialog(context, title, body, negativeText, negativeListener, positiveText, positiveListener)
    @JvmStatic fun showOptionsDialog(
        context: Context, title: String?, body: String?, neutralText: String?, neutralListener: DialogInterface.OnClickListener?,
        negativeText: String?, negativeListener: DialogInterface.OnClickListener?, positiveText: String?, positiveListener: DialogInterface.OnClickListener?
    ) = createDialogWithDetails(context, title, body, neutralText, neutralListener, negativeText, negativeListener, positiveText, positiveListener)

    /** Width of the screen in pixels (ProductFragment3 sizes the image pager from it). */
    @JvmStatic
    fun getCurrentScreenWidth(): Int = ApptonizeApplication.instance.resources.displayMetrics.widthPixels
}
