/*
 * Builds a non-cancelable, custom-styled loading dialog that uses the loadingtrans layout from API
 * 21 on; callers call show() and dismiss() themselves.
 */
package com.jaldetra.pathshala;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public class progresdailog {
  Dialog dialog;
    public Dialog progressdialogshow(Activity activity)
    {

        AlertDialog.Builder builder =new AlertDialog.Builder(activity,R.style.progress_dialog);
        builder.setCancelable(false);
        if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.LOLLIPOP){
            builder.setView(R.layout.loadingtrans);
        }
        dialog=builder.create();
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialogbg);

        return dialog;

    }}
