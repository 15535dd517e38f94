/*
 * Shows a registration form whose five text inputs are gathered into a ProfileDetails and passed
 * to the activity-scoped AddProfileViewModel when the confirm button is pressed. The toolbar's
 * navigation icon asks the same view model to cancel instead. View references are bound in
 * onViewCreated, so the lateinit fields and listeners exist only once the view is inflated.
 */
package io.alnelio.android.core.addprofile.ui.register

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import io.alnelio.android.core.R
import io.alnelio.android.core.addprofile.ui.AddProfileViewModel
import io.alnelio.android.core.addprofile.ui.ProfileDetails

class RegisterProfileFragment : Fragment() {

  // Views
  private lateinit var toolbar: Toolbar
  private lateinit var userFullNameEditText: EditText
  private lateinit var organizationIdEditText: EditText
  private lateinit var userPersonalEmailEditText: EditText
  private lateinit var userCorporateEmailEditText: EditText
  private lateinit var userPhoneEditText: EditText
  private lateinit var submitProfileButton: Button

  /**
   * Scoped to the host activity, so this fragment shares one instance with the activity and with
   * other fragments that use activityViewModels.
   */
  private val addProfileViewModel: AddProfileViewModel by activityViewModels()

  override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View? {
    // attachToRoot is false because the fragment manager attaches the returned view itself.
    return inflater.inflate(R.layout.fragment_register_profile, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // Must run before any click can reach onSubmitButtonClicked, which reads the lateinit fields
    // assigned here.
    setUpToolbar(view)
    setUpChildViews(view)
  }

  private fun setUpToolbar(view: View) {
    toolbar = view.findViewById(R.id.register_profile_toolbar)

    toolbar.setNavigationOnClickListener { addProfileViewModel.cancelAddingProfile() }
  }

  private fun setUpChildViews(view: View) {
    userFullNameEditText = view.findViewById(R.id.register_profile_edit_text_employee_name)
    organizationIdEditText = view.findViewById(R.id.register_profile_edit_text_organisation_id)
    userPersonalEmailEditText = view.findViewById(R.id.register_profile_edit_text_personal_email_id)
    userCorporateEmailEditText =
        view.findViewById(R.id.register_profile_edit_text_corporate_email_id)
    userPhoneEditText = view.findViewById(R.id.register_profile_edit_text_contact_number)
    submitProfileButton = view.findViewById(R.id.register_profile_button_confirm)

    submitProfileButton.setOnClickListener { onSubmitButtonClicked() }
  }

  /**
   * Reads all five fields at click time, and a null text becomes an empty string, so the view
   * model receives only non-null values. Those values may be empty, and nothing is validated here.
   */
  private fun onSubmitButtonClicked() {
    val profileDetails =
        ProfileDetails(
            userFullName = userFullNameEditText.text?.toString() ?: "",
            organizationId = organizationIdEditText.text?.toString() ?: "",
            userPersonalEmail = userPersonalEmailEditText.text?.toString() ?: "",
            userCorporateEmail = userCorporateEmailEditText.text?.toString() ?: "",
            userPhone = userPhoneEditText.text?.toString() ?: "")
    addProfileViewModel.registerProfile(profileDetails)
  }

  companion object {
    /**
     * Creates a fragment with no arguments bundle, since all input comes from the form.
     */
    fun newInstance(): RegisterProfileFragment = RegisterProfileFragment()
  }
}
