/*
 * Stateless helpers for unit conversion, date formatting, vibration, store links, HTML parsing,
 * banner ad sizing, preference storage, the soft keyboard, toasts, stream reading, bitmap
 * rendering and image sharing. Most methods accept a nullable Context and, when it is null, return
 * a fixed fallback (0, false or an empty string) or do nothing instead of throwing. All preference
 * reads and writes use one private SharedPreferences file, so a value saved with a save*Pref
 * method is read back by the matching get*Pref under the same name. The class keeps no state of
 * its own, so the methods can be called in any order.
 */
package common.utils

import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import com.google.android.gms.ads.AdSize

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.provider.MediaStore
import android.text.Html
import android.text.Spanned
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

abstract class CommonUtils {
    companion object {
        /**
         * Applies the display density and the user's font scale, then truncates toward zero: at
         * density 2 and font scale 1.0, 14sp gives 28px. A null context gives 0.
         */
        fun spToPx(context: Context?, sp: Float): Int {
            context?.let {
                val r = it.resources
                return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, r.displayMetrics).toInt()
            } ?: return 0
        }

        /**
         * With a null context the vibrator is null, so both branches do nothing.
         */
        fun vibrate(context: Context?, ms: Long) {
            val vibrator = context?.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val effect = VibrationEffect.createOneShot(ms, VibrationEffect.DEFAULT_AMPLITUDE)
                effect?.let { vibrator?.vibrate(effect) }
            } else {
                vibrator?.vibrate(ms)
            }
        }

        /**
         * A null timeMillis means the current time and a null locale means the default locale. The
         * format must be a valid SimpleDateFormat pattern, or construction throws.
         */
        fun formatDate(timeMillis: Long?, format: String?, locale: Locale? = null): String {
            val calendar: Calendar = Calendar.getInstance()
            val millis: Long = timeMillis ?:calendar.timeInMillis
            val loc: Locale = locale ?: Locale.getDefault()
            val simpleDateFormat = SimpleDateFormat(format, loc)

            return simpleDateFormat.format(Date(millis))
        }

        fun formatDateYMD(timeMillis: Long): String {
            // Zero is treated as "no date" and yields an empty string. Any other value is
            // formatted as four-digit year, month and day separated by dots.
            return if (timeMillis != 0L) {
                formatDate(timeMillis, "yyyy.MM.dd")
            } else {
                ""
            }
        }

        /**
         * Dp 값을 Px 값으로 치환
         *
         * @param dp dp 값
         * @return int
         */
        @JvmStatic
        fun dpToPx(context: Context?, dp: Float): Int {
            // Truncates toward zero: at density 1.5, 5dp is 7.5px and becomes 7. A null context
            // gives 0.
            context?.let {
                val r = it.resources
                return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.displayMetrics).toInt()
            } ?: return 0
        }

        /**
         * A null activity does nothing. If no app handles the market: URI, the
         * ActivityNotFoundException is logged and swallowed; other exceptions reach the caller.
         */
        fun openMarket(activity: Activity?, isPublisher: Boolean = false) {
            try {
                if (null != activity) {
                    val url = with (StringBuffer()) {
                        // A publisher search lists every app under the publisher name; otherwise
                        // the URI points to the details page of the calling package.
                        if (isPublisher) {
                            append("market://search?q=")
                            append("pub:")
                            append("examplestudio")
                        } else {
                            append("market://details?id=")
                            append(activity.packageName)
                        }

                        toString()
                    }

                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    }

                    with (activity) {
                        startActivity(intent)
                        // Suppresses the transition animation for the launch.
                        overridePendingTransition(0, 0)
                    }
                }
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
            }
        }

        fun parseHtml(html: String?): Spanned {
            return when {
                // Below API 24 only the one-argument overload exists. Flag 0 is the legacy parsing
                // mode, so both branches parse alike.
                android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N -> Html.fromHtml(html)
                else -> Html.fromHtml(html, 0)
            }
        }

        fun getAdSize(activity: Activity): AdSize {
            val display = activity.windowManager.defaultDisplay
            val outMetrics = DisplayMetrics()
            display.getMetrics(outMetrics)

            val widthPixels = outMetrics.widthPixels.toFloat()
            val density     = outMetrics.density
            // Converts the screen width to dp for the ad size API: 1080px at density 2.625 is
            // 411.4, truncated to 411.
            val adWidth = (widthPixels / density).toInt()

            // Returns an anchored adaptive banner size for that width in the current orientation.
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth)
        }

        /* Shared Preferences */
        /**
         * SharedPref 값을 Boolean 으로 가져온다.
         *
         * @param name pref name
         * @param defaultValue 기본 값
         */
        fun getBooleanPref(context: Context?, name: String?, defaultValue: Boolean): Boolean {
            // Reads from the same private preferences file the save methods write. With no context
            // it returns false, not defaultValue.
            context?.let {
                val sharedPref = it.getSharedPreferences("com.meldatro.apps.hockeyboard", Context.MODE_PRIVATE)
                return sharedPref.getBoolean(name, defaultValue)
            } ?: return false
        }

        /**
         * SharedPref 값을 Float 으로 가져온다.
         *
         * @param name pref name
         * @param defaultValue 기본 값
         */
        fun getFloatPref(context: Context?, name: String?, defaultValue: Float): Float {
            // With no context it returns 0f regardless of defaultValue.
            context?.let {
                val sharedPref = it.getSharedPreferences("com.meldatro.apps.hockeyboard", Context.MODE_PRIVATE)
                return sharedPref.getFloat(name, defaultValue)
            } ?: return 0f
        }

        /**
         * SharedPref 값을 Int 으로 가져온다.
         *
         * @param name pref name
         * @param defaultValue 기본 값
         */
        fun getIntPref(context: Context?, name: String?, defaultValue: Int): Int {
            // A key stored under another type makes getInt throw ClassCastException, so each name
            // must keep a single type across the get and save methods.
            context?.let {
                val sharedPref = it.getSharedPreferences("com.meldatro.apps.hockeyboard", Context.MODE_PRIVATE)
                return sharedPref.getInt(name, defaultValue)
            } ?: return 0
        }

        /**
         * SharedPref 값을 String 으로 가져온다.
         *
         * @param name pref name
         * @param defaultValue 기본 값
         */
        fun getStringPref(context: Context?, name: String?, defaultValue: String?): String? {
            // With no context it returns an empty string. With a context, a missing key returns
            // defaultValue, which may be null.
            context?.let {
                val sharedPref = it.getSharedPreferences("com.meldatro.apps.hockeyboard", Context.MODE_PRIVATE)
                return sharedPref.getString(name, defaultValue)
            } ?: return ""
        }

        /**
         * 버전명을 가져온다.
         */
        @JvmStatic
        fun getVersionName(context: Context?): String {
            // Both a null context and any failure return the same fixed fallback string.
            context?.let {
                try {
                    val packageInfo: PackageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
                    // A null versionName makes `!!` throw, and the generic catch below turns that
                    // into the fallback.
                    return packageInfo.versionName!!
                } catch (e: PackageManager.NameNotFoundException) {
                    e.printStackTrace()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } ?: return "1.0.2"

            return "1.0.2"
        }


        fun isDarkColor(color: Int): Boolean {
            // Luminance runs from 0 to 1 on linearised sRGB, so mid-gray 0x808080 comes out near
            // 0.22 and counts as dark, while white is 1.0 and does not.
            return ColorUtils.calculateLuminance(color) < 0.5
        }

        /**
         * SharedPref 값을 Boolean 으로 저장한다.
         *
         * @param name pref name
         * @param value 값
         */
        fun saveBooleanPref(context: Context?, name: String?, value: Boolean) {
            // commit() writes synchronously on the calling thread, so a get*Pref call made right
            // afterwards sees the value. Its success flag is ignored. A null context saves
            // nothing.
            context?.let {
                val sharedPref = it.getSharedPreferences("com.meldatro.apps.hockeyboard", Context.MODE_PRIVATE)
                with (sharedPref.edit()) {
                    putBoolean(name, value)
                    commit()
                }
            }
        }

        /**
         * SharedPref 값을 Float 으로 저장한다.
         *
         * @param name pref name
         * @param value 값
         */
        fun saveFloatPref(context: Context?, name: String?, value: Float) {
            // Same file and commit behaviour as saveBooleanPref.
            context?.let {
                val sharedPref = it.getSharedPreferences("com.meldatro.apps.hockeyboard", Context.MODE_PRIVATE)
                with (sharedPref.edit()) {
                    putFloat(name, value)
                    commit()
                }
            }
        }

        /**
         * SharedPref 값을 Int 으로 저장한다.
         *
         * @param name pref name
         * @param value 값
         */
        fun saveIntPref(context: Context?, name: String?, value: Int) {
            // Same file and commit behaviour as saveBooleanPref. The Int type fixes how getIntPref
            // must read this name.
            context?.let {
                val sharedPref = it.getSharedPreferences("com.meldatro.apps.hockeyboard", Context.MODE_PRIVATE)
                with (sharedPref.edit()) {
                    putInt(name, value)
                    commit()
                }
            }
        }

        /**
         * SharedPref 값을 String 으로 저장한다.
         *
         * @param name pref name
         * @param value 값
         */
        fun saveStringPref(context: Context?, name: String?, value: String?) {
            // A null value is passed to putString unchanged. With a context, getStringPref then
            // returns its defaultValue for that name.
            context?.let {
                val sharedPref = it.getSharedPreferences("com.meldatro.apps.hockeyboard", Context.MODE_PRIVATE)
                with (sharedPref.edit()) {
                    putString(name, value)
                    commit()
                }
            }
        }

        /**
         * KeyboardShow
         */
        fun showKeyboard(context: Context?, editText: EditText?) {
            context?.let {
                val imm = it.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // The field takes focus first so the soft input connects to it before the show
                // request.
                editText?.requestFocus()
                imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED)
            }
        }

        fun showToast(context: Context?, message: String?) {
            context?.let {
                // Null or empty messages show nothing.
                if (!TextUtils.isEmpty(message)) {
                    val toast = Toast.makeText(it, message, Toast.LENGTH_SHORT)
                    val toastView = toast.view
                    // toast.view can be null, in which case the background styling is skipped and
                    // the toast shows with its default look.
                    if (null != toastView) {
                        val text = toastView.findViewById<TextView>(android.R.id.message)
                        text?.setBackgroundResource(android.R.color.transparent)
                    }
                    toast.duration = Toast.LENGTH_SHORT
                    toast.show()
                }
            }
        }

        fun readStream(inputStream: InputStream): String {
            val byteArrayOutputStream = ByteArrayOutputStream()
            val buf = ByteArray(1024)
            var len: Int

            try {
                // `also` stores the byte count before comparing against -1. Only `len` bytes are
                // copied, because the last chunk is usually shorter than 1024.
                while (inputStream.read(buf).also { len = it } != -1) {
                    byteArrayOutputStream.write(buf, 0, len)
                }
                byteArrayOutputStream.close()
            } finally {
                inputStream.close()
            }

            // Decoded with the platform default charset. An IOException reaches the caller, and the
            // stream is closed either way.
            return byteArrayOutputStream.toString()
        }


        fun drawableToBitmap(context: Context?, drawableId: Int): Bitmap {
            // The context must be non-null and the id must resolve to a drawable, or `!!` throws.
            val drawable = ContextCompat.getDrawable(context!!, drawableId)
            // Renders at the drawable's intrinsic size. Drawables that report -1 for width or
            // height make createBitmap throw.
            val bitmap = Bitmap.createBitmap(drawable!!.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            drawable.setBounds(0, 0, canvas.width, canvas.height)
            drawable.draw(canvas)
            return bitmap
        }

        fun viewToBitmap(view: View): Bitmap? {
            // The view must already be measured; before the first measure pass the sizes are 0 and
            // the result is null.
            return if (view.measuredWidth > 0 && view.measuredHeight > 0) {
                val bitmap = Bitmap.createBitmap(view.measuredWidth, view.measuredHeight, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                view.draw(canvas)
                bitmap
            } else {
                null
            }
        }

        fun getRealDisplayMetrics(context: Context): DisplayMetrics {
            val displayMetrics = DisplayMetrics()
            val windowManager: WindowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // On API 30 and up the real metrics include system decoration areas, while the
                // older branch may report a smaller usable size. If context.display is null, the
                // metrics keep their DisplayMetrics defaults.
                context.display?.getRealMetrics(displayMetrics)
            } else {
                windowManager.defaultDisplay.getMetrics(displayMetrics)
            }

            return displayMetrics
        }

        fun getStringByName(context: Context?, name: String?): String {
            context?.let {
                it.resources?.let { res ->
                    val packName = it.packageName
                    // Looks the resource up by name at run time. getIdentifier returns 0 when no
                    // string of that name exists, which yields an empty string.
                    val resId = res.getIdentifier(name, "string", packName)

                    return if (0 != resId) it.getString(resId) else ""
                }
            }

            return ""
        }

        fun shareBitmap(context: Context?, bitmap: Bitmap?, title: String?, message: String?) {
            // A null context does nothing.
            context?.run {
                val imageTitle = StringBuffer("simple_special_character_").append( System.currentTimeMillis().toString() )
                // Writes the bitmap into the shared image store. The timestamp in the title keeps
                // repeated shares from reusing one name. A failed insert gives null, and nothing is shared.
                val path     = MediaStore.Images.Media.insertImage(contentResolver, bitmap, imageTitle.toString(), null) ?: return
                val imageUri = Uri.parse(path)
                val intent   = Intent()

                // Sends the stored image as a stream with a temporary read grant and attaches
                // message as text. The declared type matches the JPEG that insertImage stores.
                intent.run {
                    action = Intent.ACTION_SEND
                    putExtra(Intent.EXTRA_STREAM, imageUri)
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    putExtra(Intent.EXTRA_TEXT, message)
                    type = "image/jpeg"
                }

                // The chooser lets the user pick the target app and shows title as its heading.
                startActivity(Intent.createChooser(intent, title))
            }
        }
    }
}
