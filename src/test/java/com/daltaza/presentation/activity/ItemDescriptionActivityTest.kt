/*
 * Starts ItemDescriptionActivity once per media type, each time for user 1 with that type's own
 * item id, and waits until the item name view shows the name the backend gives that item.
 */
package com.daltaza.presentation.activity

import android.content.Intent
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.daltaza.R
import lambda.signIn
import lambda.await
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ItemDescriptionActivityTest {

    @Test
    fun eachTypeShowsItsItemFromTheBackend() {
        signIn()
        // media type -> (item id, name the backend gives it)
        val cases = mapOf(2 to (2L to "Welcome video"), 3 to (1L to "Store guide"), 4 to (3L to "Opening manual"))
        for ((type, item) in cases) {
            val intent = Intent(ApplicationProvider.getApplicationContext(), ItemDescriptionActivity::class.java)
                .putExtra("media_type_param", type).putExtra("item_id", item.first).putExtra("user_id", 1L)
            // Each case builds a new activity, and setup() takes it through create, start and
            // resume so that its load begins.
            val activity = Robolectric.buildActivity(ItemDescriptionActivity::class.java, intent).setup().get()
            await { activity.findViewById<TextView>(R.id.item_name)?.text.toString() == item.second }
        }
    }
}
