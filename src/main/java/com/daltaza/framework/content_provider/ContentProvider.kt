package com.daltaza.framework.content_provider

import androidx.core.content.FileProvider

/**
 * File sharing paths come from the R.xml.file_paths resource, named by the provider's
 * android.support.FILE_PROVIDER_PATHS meta-data in the manifest.
 */
class ContentProvider: FileProvider() {
}
