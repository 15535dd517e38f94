package io.alnelio.android.core.swiftlogin.ui.onlinelogin

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import io.alnelio.android.core.R

/**
 * Tells the user that the online login request was sent to the server.
 */
class LoginRequestSentDialogFragment : DialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.dialog_login_request_sent, container, false)

    companion object {
        @JvmStatic
        fun newInstance() = LoginRequestSentDialogFragment()
    }
}
