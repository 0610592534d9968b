package lambda

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.daltaza.presentation.activity.PracticalExamActivity

object PracticalExamNavigator {
    /** Opens the practical exam to grade; the bundle's keys become the activity's extras. */
    fun openPracticalExam(context: Context, bundle: Bundle) {
        // No key is added or checked here, so the activity gets exactly the bundle's keys.
        context.startActivity(Intent(context, PracticalExamActivity::class.java).putExtras(bundle))
    }
}
