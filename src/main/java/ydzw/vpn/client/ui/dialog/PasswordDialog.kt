package ydzw.vpn.client.ui.dialog

import android.app.Activity
import android.content.DialogInterface
import android.text.InputType
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import app.vpn.client.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import ydzw.vpn.client.databinding.DialogPasswordBinding
import ydzw.vpn.client.ui.settings.SettingsBridge

/**
 * 设置页密码框：校验设置密码（错误计次，用尽即锁定并关闭），也可在此修改密码（新密码输入两次）。
 */
object PasswordDialog {

    /** Wrong entries allowed before the dialog locks. */
    private const val MAX_TRIES = 5

    private const val MIN_LENGTH = 6

    fun show(activity: Activity, onOk: () -> Unit, onCancel: () -> Unit) {
        val binding = DialogPasswordBinding.inflate(activity.layoutInflater)
        val builder = MaterialAlertDialogBuilder(activity)
        val params = builder.P
        params.mTitle = activity.getText(R.string.enter_settings_password)
        params.mView = binding.root
        params.mPositiveButtonText = activity.getText(R.string.confirm)
        params.mNegativeButtonText = activity.getText(R.string.cancel)
        params.mNegativeButtonListener = DialogInterface.OnClickListener { _, _ -> onCancel() }
        // Back does not close it: leaving goes through cancel, which closes the page.
        params.mCancelable = false
        val dialog = builder.show()

        var left = MAX_TRIES
        // Runs next with a right password; a wrong one uses up a try, and the last try locks.
        fun attempt(next: () -> Unit) {
            if (SettingsBridge.checkPassword(binding.etPassword.text?.toString() ?: "")) {
                next()
                return
            }
            left--
            if (left > 0) {
                binding.passwordWrap.error = activity.getString(R.string.password_tries_format, left)
                return
            }
            Toast.makeText(activity, R.string.password_locked, Toast.LENGTH_LONG).show()
            dialog.dismiss()
            onCancel()
        }

        // Replacing the click listeners keeps the dialog open after a wrong entry.
        PasswordDialogKt.getDialogButton(dialog, DialogInterface.BUTTON_POSITIVE)?.setOnClickListener {
            attempt { dialog.dismiss(); onOk() }
        }
        (PasswordDialogKt.getDialogButton(dialog, DialogInterface.BUTTON_NEUTRAL) as? Button)?.apply {
            setText(R.string.change_settings_password)
            visibility = View.VISIBLE
            setOnClickListener { attempt { showChange(activity) { dialog.dismiss(); onOk() } } }
        }
    }

    /** 新密码输入两次；过短或不一致时不关闭并提示。 */
    private fun showChange(activity: Activity, onChanged: () -> Unit) {
        fun field(hint: Int) = EditText(activity).apply {
            setHint(hint)
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        }
        val first = field(R.string.new_password)
        val second = field(R.string.confirm_new_password)
        val builder = MaterialAlertDialogBuilder(activity)
        val params = builder.P
        params.mTitle = activity.getText(R.string.change_settings_password)
        params.mView = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            addView(first)
            addView(second)
        }
        params.mPositiveButtonText = activity.getText(R.string.confirm)
        params.mNegativeButtonText = activity.getText(R.string.cancel)
        val dialog = builder.show()
        PasswordDialogKt.getDialogButton(dialog, DialogInterface.BUTTON_POSITIVE)?.setOnClickListener {
            val pw = first.text.toString()
            when {
                pw.length < MIN_LENGTH -> first.error = activity.getString(R.string.password_too_short, MIN_LENGTH)
                pw != second.text.toString() -> second.error = activity.getText(R.string.password_mismatch)
                else -> {
                    SettingsBridge.changePassword(pw)
                    Toast.makeText(activity, R.string.password_changed, Toast.LENGTH_SHORT).show()
                    dialog.dismiss()
                    onChanged()
                }
            }
        }
    }
}
