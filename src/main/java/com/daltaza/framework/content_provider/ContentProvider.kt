package com.daltaza.framework.content_provider

import androidx.core.content.FileProvider

import com.daltaza.R

/**
 * File sharing paths come from the R.xml.file_paths resource passed to FileProvider.
 */
class ContentProvider: FileProvider(R.xml.file_paths) {
}
