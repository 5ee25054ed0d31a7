// Stand-in for Firebase's FirebaseOptions (Firebase is not served here).
package com.google.firebase

class FirebaseOptions private constructor(val projectId: String, val applicationId: String, val apiKey: String) {
    class Builder {
        private var projectId = ""
        private var applicationId = ""
        private var apiKey = ""

        fun setProjectId(id: String) = apply { projectId = id }
        fun setApplicationId(id: String) = apply { applicationId = id }
        fun setApiKey(key: String) = apply { apiKey = key }
        /**
         * Builds even with no application id, unlike Firebase, which throws.
         */
        fun build() = FirebaseOptions(projectId, applicationId, apiKey)
    }
}
