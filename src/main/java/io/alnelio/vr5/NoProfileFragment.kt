/*
 * Shows the empty-state screen, whose two buttons ask the shared MainViewModel to add a profile by
 * QR scan or by hand. The activity then receives addProfileEvent and opens the add profile screen.
 */
package io.alnelio.vr5

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels

class NoProfileFragment : Fragment() {

    /**
     * Scoped to the activity, so this is the same view model the activity observes.
     */
    private val mainViewModel: MainViewModel by activityViewModels()

    companion object {
        fun newInstance() = NoProfileFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_no_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpChildViews(view)
    }

    /**
     * Called from onViewCreated, after the layout is inflated, so both buttons can be found.
     */
    private fun setUpChildViews(view: View) {
        val addProfileByScanningButton =
            view.findViewById<Button>(R.id.no_profile_button_add_profile_scan_qr)
        addProfileByScanningButton.setOnClickListener {
            mainViewModel.addProfileByScanningQrCode()
        }
        val addProfileManuallyButton =
            view.findViewById<Button>(R.id.no_profile_button_add_profile_manual)
        addProfileManuallyButton.setOnClickListener {
            mainViewModel.addProfileManually()
        }
    }
}
