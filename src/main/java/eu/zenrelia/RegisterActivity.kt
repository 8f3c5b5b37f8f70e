/*
 * Runs the registration screen: a button tap checks the four form fields locally, marking each bad
 * one with an error, and only when all pass hands the values to AccountManager.registerUser.
 * Progress and success come back through stateChanged, which shows the loading overlay on
 * IN_PROGRESS and, on success, closes the screen and announces the login change. Failures come
 * back through the coroutine exception handler, which turns them into an OK dialog. The handler
 * hides the overlay before showing that dialog.
 */
package eu.zenrelia

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import com.google.gson.stream.MalformedJsonException
import cz.eternal.util.Toasts
import eu.zenrelia.listener.Listeners
import kotlinx.coroutines.CoroutineExceptionHandler

class RegisterActivity : DialogOrActivity() {

  /**
   * Failures may arrive off the main thread, so each branch that shows a dialog posts its UI work
   * through runOnUiThread.
   */
  private val registerExceptionHandler = CoroutineExceptionHandler { _, exception ->
    if (exception is RegisterException) {
      // The inner when maps each RegisterState to a title and message pair. The outer when has
      // only an else branch, so it just binds that pair to result.
      when (val result = when (exception.type) {
        RegisterState.REGISTER_NO_INTERNET -> Pair(
          R.string.warning,
          R.string.register_fail_no_internet_message
        )
        RegisterState.REGISTER_FAILED_NO_UUID -> Pair(
          R.string.oops,
          R.string.register_fail_no_uuid
        )
        RegisterState.REGISTER_FAILED_GENERAL -> Pair(
          R.string.oops,
          R.string.sync_fail_server_general
        )
        RegisterState.REGISTER_FAILED_UNKNOWN, RegisterState.REGISTER_FAILED_NOT_READY -> Pair(
          R.string.oops,
          R.string.register_fail_server
        )
        // These states give a pair of nulls, so the check below shows no dialog and leaves the
        // overlay as it is.
        RegisterState.REGISTER_SUCCESS, RegisterState.IN_PROGRESS -> Pair(null, null)
      }) {
        else -> {
          val header = result.first
          val msg = result.second
          // A null or zero title means there is nothing to report.
          if (header != null && header != 0) {
            // The message text, a space, then customMsg. For example, a message plus the extra
            // text "timeout" gives "message timeout". With no customMsg, the text ends in a
            // trailing space.
            val finalText = StringBuilder()
            if (msg != null && msg > 0) {
              finalText.append(getString(msg)).append(' ')
            }
            if (exception.customMsg != null) {
              finalText.append(exception.customMsg)
            }
            runOnUiThread {
              hideLoading()
              DialogUtils.showSettingsOkDialog(
                this@RegisterActivity,
                header,
                finalText.toString()
              )
            }
          }
        }
      }
    } else if (isNetworkUnavailable(exception)) {
      // network unavailable
      runOnUiThread {
        hideLoading()
        DialogUtils.showSettingsOkDialog(
          this@RegisterActivity,
          R.string.warning,
          R.string.register_fail_no_internet_message
        )
      }
    } else if (exception is MalformedJsonException) {
      // probably an account with this e-mail already exists
      runOnUiThread {
        hideLoading()
        DialogUtils.showSettingsOkDialog(
          this@RegisterActivity,
          R.string.oops,
          R.string.register_error_email_exists
        )
      }
    } else {
      // something else happened
      runOnUiThread {
        hideLoading()
        DialogUtils.showSettingsOkDialog(
          this@RegisterActivity,
          R.string.oops,
          R.string.sync_fail_server_general
        )
      }
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState, R.layout.activity_register)
    actionBar.setTitle(R.string.activity_title_register)
    val editFirstName = findViewById<EditText>(R.id.editFirstName)
    val editSurname = findViewById<EditText>(R.id.editSurname)
    val editEmail = findViewById<EditText>(R.id.editEmail)
    val editPass = findViewById<EditText>(R.id.editPass)
    // Every check runs even after one fails, so all invalid fields show their errors at once.
    findViewById<Button>(R.id.btnRegister).setOnClickListener { _ ->
      var allValid = true
      val firstName = editFirstName.text.toString()
      if (firstName.isBlank()) {
        editFirstName.error = string(R.string.register_error_firstname_empty)
        allValid = false
      }
      val surname = editSurname.text.toString()
      if (surname.isBlank()) {
        editSurname.error = string(R.string.register_error_surname_empty)
        allValid = false
      }
      val email = editEmail.text.toString()
      if (email.isBlank()) {
        editEmail.error = string(R.string.register_error_email_empty)
        allValid = false
      } else if (!ValidatorUtil.isEmailValid(email)) {
        editEmail.error = string(R.string.register_error_email_invalid)
        allValid = false
      }
      val pass = editPass.text.toString()
      if (pass.isBlank()) {
        editPass.error = string(R.string.register_error_pass_empty)
        allValid = false
      } else if (pass.trim().length < 6) {
        editPass.error = string(R.string.register_error_pass_short)
        allValid = false
      }

      if (allValid) {
        AccountManager.registerUser(
          firstName, surname, email, pass,
          registerExceptionHandler, this::stateChanged
        )
      } else {
        Toasts.showShortToast(getString(R.string.register_error_not_filled))
      }
    }
  }

  /**
   * Any state other than IN_PROGRESS and REGISTER_SUCCESS does nothing here.
   */
  fun stateChanged(type: RegisterState) {
    when (type) {
      RegisterState.IN_PROGRESS -> {
        showLoading()
      }
      RegisterState.REGISTER_SUCCESS -> {
        finish()
        Listeners.fireLoginChanged(LoginState.AFTER_REGISTER, null)
      }
      else -> {
      }
    }
  }

  private fun showLoading() {
    findViewById<FrameLayout>(R.id.frameLoading).visibility = View.VISIBLE
  }

  internal fun hideLoading() {
    findViewById<FrameLayout>(R.id.frameLoading).visibility = View.GONE
  }

  companion object {
    /**
     * Lets Java callers write RegisterActivity.intent(context) without going through Companion.
     */
    @JvmStatic
    fun intent(context: Context) = Intent(context, RegisterActivity::class.java)

  }
}
