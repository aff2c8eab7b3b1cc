/*
 * A title-less dialog that tells the user it is waiting for GPS and offers a button to enter the
 * location manually. The message resource can be set before or after the dialog is created.
 * setMessage stores it and applies it at once if the label exists, and onCreate applies any stored
 * value. A resource id of 0 means no message was set, since 0 is never a valid Android resource
 * id.
 */
package com.melmetec.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lanmenex.activity.newone.aktobe.R;

public class WaitGpsDialog extends Dialog {

    private TextView lblMessage;
    private Button btnManuallyEnter;

    private int messageResId;
    private final View.OnClickListener manuallyEnterClick;

    public WaitGpsDialog(Context context, View.OnClickListener manuallyEnterClick) {
        super(context);
        this.manuallyEnterClick = manuallyEnterClick;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.wait_gps_dialog);

        lblMessage = (TextView) findViewById(R.id.lblMessage);
        if (messageResId != 0)
            lblMessage.setText(messageResId);

        btnManuallyEnter = (Button) findViewById(R.id.btnManuallyEnter);
        // The listener is optional; without one the button does nothing.
        if (manuallyEnterClick != null) {
            btnManuallyEnter.setOnClickListener(manuallyEnterClick);
        }
    }

    public void setMessage(int resId) {
        messageResId = resId;
        if (lblMessage != null && messageResId != 0) {
            lblMessage.setText(messageResId);
        }
    }

}
