/*
 * Settings preference that shows an email in the txtLogin text view of its bound view.
 * setEmailText stores the value and calls notifyChanged only when the value differs, so rebinding
 * happens only on a real change. onBindView writes the stored email, which stays empty until it is
 * first set.
 */
package eu.zenrelia

import android.content.Context
import android.preference.Preference
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

class LoginHeaderPreference : Preference {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int, defStyleRes: Int) : super(context, attrs, defStyle, defStyleRes)

    private var email = ""

    fun setEmailText(email: String) {
        if (this.email != email) {
            this.email = email
            notifyChanged()
        }
    }

    override fun onBindView(view: View) {
        super.onBindView(view)
        view.findViewById<TextView>(R.id.txtLogin).text = email
    }
}
