/*
 * Collects the app's settings into one value and writes them to private shared preferences.
 * ConfigProvider reads each setting from one of these sources: the build's application id, the
 * default locale, the first locale of a context's configuration, or string resources.
 * SettingsRepository stores a filled AppConfig under one key per field.
 */
package lambda

import android.content.Context
import com.daltaza.BuildConfig
import com.daltaza.R
import com.daltaza.application.Application
import java.util.Locale

/** The app's settings that the home screen saves at its start. */
data class AppConfig(
    val sharedBrandPackageName: String,
    val agencyUid: String,
    val countryCode: String,
    val languageCode: String,
    val websiteUrl: String,
    val perksAgencyUid: String,
    val firebaseTopic: String
)

/** Where the settings come from: the build, the device's locale and the app's resources. */
object ConfigProvider {
    fun getSharedBrandPackageName(): String? = BuildConfig.APPLICATION_ID
    fun getMainPageAgencyUid(): String? = Application.instanceV2.getString(R.string.main_agency_uid)
    /**
     * This uses the JVM default locale, which can differ from the context's first configuration
     * locale used for the language. It is an empty string when the locale has no country.
     */
    fun getCountryCode(): String? = Locale.getDefault().country
    fun getLanguageCode(context: Context): String? = context.resources.configuration.locales[0].language
    fun getWebsiteUrl(context: Context): String? = context.getString(R.string.main_website_url)
    fun getPerksAgencyUid(): String? = Application.instanceV2.getString(R.string.main_perks_agency_uid)
    fun getFirebaseTopic(context: Context): String? = context.getString(R.string.main_firebase_topic)
}

/** Keeps the settings in the app's "settings" preferences. */
class SettingsRepository {
    fun saveSettings(config: AppConfig) {
        // All seven keys go into one editor, so apply() updates them in memory together and writes
        // them to disk in the background.
        Application.instanceV2.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
            .putString("shared_brand_package_name", config.sharedBrandPackageName)
            .putString("agency_uid", config.agencyUid)
            .putString("country_code", config.countryCode)
            .putString("language_code", config.languageCode)
            .putString("website_url", config.websiteUrl)
            .putString("perks_agency_uid", config.perksAgencyUid)
            .putString("firebase_topic", config.firebaseTopic)
            .apply()
    }
}
