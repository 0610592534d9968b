/*
 * Shows a description screen for one item, picked by the MEDIA_TYPE_PARAM int extra. Value 2 shows
 * media, 3 shows an item, and 4 or 5 show a document. Every fragment receives the user and item
 * ids copied from the intent under the same keys. The activity implements FragmentHost so those
 * fragments can replace themselves, with or without a back stack entry.
 */
package com.daltaza.presentation.activity

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

import com.daltaza.R

import lambda.DocumentDescriptionFragment
import lambda.FragmentHost
import lambda.ItemDescriptionFragment
import lambda.MediaDescriptionFragment

class ItemDescriptionActivity: AppCompatActivity(), FragmentHost {

    companion object {
        /**
         * These keys are private to this class, while the two id keys below are internal and also
         * serve as fragment argument keys.
         */
        private const val ITEM_TYPE_PARAM = "item_type_param"
        private const val MEDIA_TYPE_PARAM = "media_type_param"
        private const val DOC_TYPE_PARAM = "doc_type_param"

        internal const val USER_ID_PARAM = "user_id"
        internal const val ITEM_ID_PARAM = "item_id"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_media_description)
        // Both extras default to 0. Any media type outside 2 to 5, including the missing case,
        // leaves the container empty.
        val itemTypeParam = intent.getIntExtra(ITEM_TYPE_PARAM, 0)
        val mediaTypeParam = intent.getIntExtra(MEDIA_TYPE_PARAM, 0)
        // When ITEM_TYPE_PARAM is 1 nothing is shown at all; a recreated activity keeps the
        // fragment its fragment manager restored.
        if (itemTypeParam != 1 && savedInstanceState == null) {
            when(mediaTypeParam) {
                2 -> showMediaFragment(savedInstanceState)
                3 -> showItemFragment(savedInstanceState)
                // Types 4 and 5 share one fragment class, and the number itself is passed on as
                // DOC_TYPE_PARAM. For example, 5 leads to putInt(DOC_TYPE_PARAM, 5).
                4 -> showDocumentFragment(mediaTypeParam)
                5 -> showDocumentFragment(mediaTypeParam)
            }
        }
    }

    private fun showItemFragment(bundle: Bundle?) {
        val args = Bundle().apply {
            // The fragment reads the same keys the activity received; missing ids become 0.
            putLong(USER_ID_PARAM, intent.getLongExtra(USER_ID_PARAM, 0))
            putLong(ITEM_ID_PARAM, intent.getLongExtra(ITEM_ID_PARAM, 0))
        }
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.fragment_container, ItemDescriptionFragment.newInstance(args))
            .commit()
    }

    /**
     * Builds the same two id arguments as showItemFragment, with 0 for a missing id.
     */
    private fun showMediaFragment(bundle: Bundle?) {
        val args = Bundle().apply {
            putLong(USER_ID_PARAM, intent.getLongExtra(USER_ID_PARAM, 0))
            putLong(ITEM_ID_PARAM, intent.getLongExtra(ITEM_ID_PARAM, 0))
        }
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.fragment_container, MediaDescriptionFragment.newInstance(args))
            .commit()
    }

    /**
     * Adds DOC_TYPE_PARAM to the two ids so the shared document fragment can tell type 4 from type
     * 5.
     */
    private fun showDocumentFragment(docType: Int) {
        val bundle = Bundle().apply {
            putLong(USER_ID_PARAM, intent.getLongExtra(USER_ID_PARAM, 0))
            putLong(ITEM_ID_PARAM, intent.getLongExtra(ITEM_ID_PARAM, 0))
            putInt(DOC_TYPE_PARAM, docType)
        }
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.fragment_container, DocumentDescriptionFragment.newInstance(bundle))
            .commit()
    }

    /**
     * Tag and back stack name are the fragment's class name, so Back returns to the fragment it
     * replaced.
     */
    override fun showFragmentWithBackStack(fragment: Fragment, containerId: Int) {
        supportFragmentManager
            .beginTransaction()
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            .replace(containerId, fragment, fragment.javaClass.name)
            .addToBackStack(fragment.javaClass.name)
            .commit()
    }

    /**
     * Replaces the container fragment without a back stack entry, so Back skips past it.
     */
    override fun showFragment(fragment: Fragment, containerId: Int) {
        supportFragmentManager
            .beginTransaction()
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            .replace(containerId, fragment, fragment.javaClass.name)
            .commit()
    }
}
