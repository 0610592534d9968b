package com.daltaza.presentation.fragment.profile_module

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.daltaza.R
import com.daltaza.presentation.fragment.profile_module.get_awards.GetAwardsFragment
import com.daltaza.presentation.fragment.profile_module.get_history.GetHistoryFragment
import com.daltaza.presentation.fragment.profile_module.get_medals_list.GetMedalsListFragment
import com.daltaza.presentation.fragment.profile_module.profile.ProfileAction
import com.daltaza.presentation.fragment.profile_module.settings.ProfileInfoSettingsFragment
import com.daltaza.presentation.fragment.profile_module.viewmodel.ProfileViewModel
import com.google.gson.JsonParser
import lambda.CountryViewModel
import lambda.GetMedalDescriptionFragment
import lambda.HistoryAdapter
import lambda.SessionStore
import lambda.await
import lambda.signIn
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

/** A plain activity that shows the profile screens under test, signed in as Ana (user 1). */
class ProfileHostActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply { id = R.id.fragmentContent })
    }

    fun <F : Fragment> show(fragment: F): F = fragment.also {
        supportFragmentManager.beginTransaction().add(R.id.fragmentContent, it, "screen").commitNow()
    }
}

@RunWith(RobolectricTestRunner::class)
class ProfileScreensTest {
    private lateinit var host: ProfileHostActivity

    @Before
    fun start() {
        signIn()
        host = Robolectric.buildActivity(ProfileHostActivity::class.java, Intent().putExtra("user_id", 1L)).setup().get()
        profile().refreshTitle() // as the profile tab does before its tabs show
    }

    private fun profile() = ViewModelProvider(host).get(ProfileViewModel::class.java)

    private fun <T : View> v(id: Int): T = host.findViewById<T>(id)!!

    private fun text(id: Int) = v<TextView>(id).text.toString()

    @Test
    fun awardsShowAndShareARecognitionThenTheBlankCardCatchesUp() {
        host.show(GetAwardsFragment())
        val awards = v<RecyclerView>(R.id.awardsList)
        val recognitions = v<RecyclerView>(R.id.recognitionsList)
        await { awards.adapter?.itemCount == 2 && recognitions.adapter?.itemCount == 3 }
        recognitions.measure(0, 0); recognitions.layout(0, 0, 1000, 1000)
        recognitions.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<TextView>(R.id.recognitionDownload)!!.performClick()
        var chooser: Intent? = null
        await { shadowOf(host).nextStartedActivity?.also { chooser = it } != null }
        val share = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("com.daltaza.file_provider", share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.authority)
        val server = BackendServer.ensureStarted().state
        server.list("profile_recognitions").remove(0)
        server.list("profile_recognitions").remove(0)
        SessionStore.save(1, server.newSession(1), null)
        profile().sendEvent(ProfileAction.Refresh)
        await { v<View>(R.id.blankAwards).visibility == View.VISIBLE }
        v<TextView>(R.id.catchUpButton).performClick()
        assertEquals(host.getString(R.string.catch_up_url), shadowOf(host).nextStartedActivity.dataString)
    }

    @Test
    fun medalsShowTheCountsAndOpenTheirDescription() {
        val screen = host.show(GetMedalsListFragment())
        await { text(R.id.goldMedal) == "Gold: 2" }
        assertEquals(listOf("Silver: 1", "Sleepy: 1", "Try again: 1"), listOf(R.id.silverMedal, R.id.sleepyMedal, R.id.tryAgainMedal).map(::text))
        v<TextView>(R.id.sleepyMedal).performClick()
        await { screen.childFragmentManager.findFragmentByTag("GetMedalDescriptionFragment")?.view != null }
        val sheet = screen.childFragmentManager.findFragmentByTag("GetMedalDescriptionFragment") as GetMedalDescriptionFragment
        assertEquals("Sleepy", sheet.requireView().findViewById<TextView>(R.id.medalTitle)!!.text.toString())
    }

    @Test
    fun historyPagesSearchesAndShowsADetail() {
        host.show(GetHistoryFragment())
        val list = v<RecyclerView>(R.id.historyList)
        await { list.adapter?.itemCount == 5 }
        v<TextView>(R.id.moreButton).performClick()
        await { list.adapter?.itemCount == 6 }
        v<SearchView>(R.id.searchView).setQuery("coffee", true)
        await { list.adapter?.itemCount == 2 }
        v<SearchView>(R.id.searchView).setQuery("", false)
        await { list.adapter?.itemCount == 5 }
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        await { host.supportFragmentManager.findFragmentByTag("GetProgramsHistoryFragment")?.view != null }
        val detail = host.supportFragmentManager.findFragmentByTag("GetProgramsHistoryFragment")!!.requireView()
        assertEquals("Store opening", detail.findViewById<TextView>(R.id.detailTitle)!!.text.toString())
    }

    @Test
    fun pullToRefreshReachesEachTab() {
        host.show(GetMedalsListFragment())
        host.supportFragmentManager.beginTransaction().add(R.id.fragmentContent, GetHistoryFragment()).commitNow()
        val list = v<RecyclerView>(R.id.historyList)
        await { text(R.id.goldMedal) == "Gold: 2" && list.adapter?.itemCount == 5 }
        val server = BackendServer.ensureStarted().state
        server.list("profile_history").add(JsonParser.parseString(
            """{"id": 9, "user": 1, "title": "Closing the store", "date": "2024-04-01", "score": 99, "status": "DONE"}"""))
        SessionStore.save(1, server.newSession(1), null)
        profile().sendEvent(ProfileAction.Refresh)
        await { text(R.id.goldMedal) == "Gold: 3" }
        await { (list.adapter as HistoryAdapter).currentList.firstOrNull()?.title == "Closing the store" }
    }

    @Test
    fun profileInfoChecksItsFieldsInOrderThenSaves() {
        host.show(ProfileInfoSettingsFragment())
        await { text(R.id.emailInput) == "ana@example.com" && ViewModelProvider(host).get(CountryViewModel::class.java).countries()?.value != null }
        v<View>(R.id.countryCodeInput).performClick()
        await { ShadowDialog.getLatestDialog() is androidx.appcompat.app.AlertDialog }
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).listView.performItemClick(null, 2, 2L)
        await { text(R.id.countryCodeInput) == "+34" }
        fun set(id: Int, value: String) { v<TextView>(id).text = value }
        fun save(): String {
            v<TextView>(R.id.saveButton).performClick()
            return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title.toString()
        }
        listOf(R.id.emailInput to "", R.id.countryCodeInput to "", R.id.phoneInput to "55-12", R.id.firstNameInput to "")
            .forEach { (id, value) -> set(id, value) }
        assertEquals("E-mail", save())
        set(R.id.emailInput, "ana@")
        assertEquals(host.getString(R.string.error_title_1011), save())
        set(R.id.emailInput, "ana@example.org")
        assertEquals("Country code", save())
        set(R.id.countryCodeInput, "+52")
        assertEquals("Phone number", save())
        set(R.id.phoneInput, "5512345678")
        assertEquals("Missing data", save())
        set(R.id.firstNameInput, "Anita")
        save()
        await { shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title == "Your changes were saved" }
    }
}
