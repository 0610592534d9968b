package lambda

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.daltaza.presentation.activity.ContentActivity
import com.daltaza.presentation.activity.StartExperienceActivity

/** Opens a checklist: a supervision one (its bundle names a manager) in ContentActivity, a store's one in StartExperienceActivity. */
object ChecklistNavigator {
    fun openChecklist(context: Context, bundle: Bundle) {
        // The presence of the manager key decides, not its value.
        val intent = if (bundle.containsKey(ContentActivity.HS_MANAGER_ID)) {
            Intent(context, ContentActivity::class.java)
                .putExtra(ContentActivity.CONTAINER_TYPE_PARAM, CourseContentType.SUPERVISION)
                .putExtra(ContentActivity.HS_SUPERVISION_BUNDLE, bundle)
        } else {
            // A store's checklist travels under "hg-checklist-experience".
            Intent(context, StartExperienceActivity::class.java).putExtra("hg-checklist-experience", bundle)
        }
        // From a context that is not an Activity, startActivity needs FLAG_ACTIVITY_NEW_TASK.
        context.startActivity(intent)
    }
}
