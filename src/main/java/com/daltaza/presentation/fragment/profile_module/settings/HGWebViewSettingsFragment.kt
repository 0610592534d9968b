/*
 * Shows a web page inside a settings screen, under a header with a back button. onCreate reads the
 * URL from the arguments, and onCreateView inflates the binding, configures the WebView and then
 * loads the URL.
 */
package com.daltaza.presentation.fragment.profile_module.settings

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.daltaza.R
import lambda.FragmentHgWebViewSettingsBinding

class HGWebViewSettingsFragment : Fragment() {
    private var binding: FragmentHgWebViewSettingsBinding? = null
    private var url:String ?= null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Null when the argument is absent, and then loadUrl loads nothing.
        url =arguments?.getString("hg-url-web-view")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentHgWebViewSettingsBinding.inflate(inflater, container, false)
        setupWebView()
        loadUrl()
        return getBinding().root
    }

    /**
     * Throws if used before onCreateView has set the binding.
     */
    private fun getBinding(): FragmentHgWebViewSettingsBinding = binding!!

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        getBinding().run {
            header.backButton.setOnClickListener {
               navigateBack()
            }

            header.titleText.text = getString(R.string.settings)

            wbContent.settings.apply {
                // JavaScript is turned on for the loaded page; the wide viewport together with
                // overview mode zooms the page out to fit the screen width.
                javaScriptEnabled = true
                useWideViewPort = true     // ajusta el tamaño de pantalla
                loadWithOverviewMode = true
            }
            // Scrollbars are drawn at the view's edge over the content instead of taking padding.
            wbContent.scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
        }
    }

    private fun loadUrl() {
        url?.let { getBinding().wbContent.loadUrl(it) }
    }

    private fun navigateBack() {
        findNavController().navigateUp()
    }
}
