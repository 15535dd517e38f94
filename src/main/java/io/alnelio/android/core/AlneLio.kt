package io.alnelio.android.core

import android.content.Context

import io.alnelio.android.core.common.domain.adapter.ProfileDatabaseAdapter
import io.alnelio.android.core.common.domain.dto.ProfileDescription
import io.alnelio.android.core.storage.db.AlneLioDatabase

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AlneLio(private val context: Context, private val workContext: CoroutineContext = Dispatchers.Default) {

    fun getRegisteredProfiles(callback: PIDResultCallback<in List<PIDProfile>>) {
        val db = AlneLioDatabase.getInstance(context.applicationContext)
        val profileDatabaseAdapter = ProfileDatabaseAdapter(db.profileDao())
        // Each call starts a fresh scope that is never kept, so the work is not cancelled and
        // callbacks run on workContext, which the caller chooses (MainActivity passes the main
        // thread), after this call has returned.
        CoroutineScope(workContext).launch {
            try {
                val profiles = profileDatabaseAdapter.getAll().map { it.toPidProfile() }
                callback.onSuccess(profiles)
            } catch (e: Exception) {
                // An exception thrown inside onSuccess is caught here too, so onError can follow
                // onSuccess.
                callback.onError(e)
            }
        }
    }

    interface PIDResultCallback<T> {
        fun onSuccess(result: T)
        fun onError(e: Exception)
    }

    companion object {

        private fun ProfileDescription.toPidProfile(): PIDProfile {
            return PIDProfile(profileId, profileName)
        }
    }

}
