package lambda

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.daltaza.presentation.activity.ContentActivity
import com.daltaza.presentation.activity.MainActivity

/** Where StartExperienceActivity leads (it passes its application context, hence NEW_TASK). */
object ExperienceRouter {
    /** The GEM checklist of the bundle's checklist and store, with the brand logo. */
    fun start(context: Context, bundle: Bundle) {
        // The whole bundle is forwarded unchanged under HS_GEM_BUNDLE.
        context.startActivity(
            Intent(context, ContentActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(ContentActivity.CONTAINER_TYPE_PARAM, CourseContentType.GEM)
                .putExtra(ContentActivity.HS_GEM_BUNDLE, bundle)
        )
    }

    /** Back to the store's checklists in the main screen underneath (closing the screens above it). */
    fun back(context: Context, bundle: Bundle) {
        // CLEAR_TOP with SINGLE_TOP delivers this intent to an existing MainActivity instead of
        // recreating it. Only user_id is passed on; a missing one becomes 0.
        context.startActivity(
            Intent(context, MainActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra("user_id", bundle.getLong("user_id"))
        )
    }
}
