/*
 * Dialog sheet, anchored to the bottom, whose buttons report a code through OnActionSheetSelected
 * and then dismiss it. showSheet and createSheet run the same sequence: setLayoutResource,
 * inflate, setLayoutType, setViewAndListener, setLayoutParams. Subclasses change the layout,
 * button wiring and placement by overriding those protected hooks. createSheet stops before
 * showing, and show() later displays the dialog it stored.
 */
package com.ralsarex.mobile72.js.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsarex.mobile72.gxchild.R;

public class ActionSheet {

    /**
     * Set by setLayoutResource; whatever id is here when that hook returns is the one inflated.
     */
    protected int resource;
    protected ViewGroup layout;
    protected Dialog dlg;
    protected OnActionSheetSelected actionSheetSelected;

    protected void setLayoutResource() {
        resource = R.layout.v2_actionsheet;
        Log.i("TAG", "parente resource:" + resource);
    }

    protected ViewGroup setLayoutType() {
        return (LinearLayout) layout;
    }

    /**
     * whichButton codes sent by the base sheet's buttons. Subclasses reuse small ints with their
     * own meanings.
     */
    public static final int WEI_XIN = 1;
    public static final int XIN_LANG = 2;
    public static final int XIAO_XUN_TONG = 3;
    public static final int ZHUAN_ZAI = 4;

    /**
     * Runs after inflation and after actionSheetSelected is set. Listeners read dlg and
     * actionSheetSelected when clicked, so they act on whichever dialog the latest showSheet or
     * createSheet stored.
     */
    protected void setViewAndListener() {
        Button btnXxt = (Button) layout.findViewById(R.id.btnXxt);
        Button btnZz = (Button) layout.findViewById(R.id.btnZz);
        Button btnWeixin = (Button) layout.findViewById(R.id.btnWeixin);
        Button btnSina = (Button) layout.findViewById(R.id.btnSina);
        TextView btnCancel = (TextView) layout.findViewById(R.id.cancel);
        btnWeixin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The base buttons always pass null as param.
                actionSheetSelected.onClickActionSheet(WEI_XIN, null);
                dlg.dismiss();
            }
        });

        btnSina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionSheetSelected.onClickActionSheet(XIN_LANG, null);
                dlg.dismiss();
            }
        });
        btnXxt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                actionSheetSelected.onClickActionSheet(XIAO_XUN_TONG, null);
                dlg.dismiss();
            }
        });

        btnZz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionSheetSelected.onClickActionSheet(ZHUAN_ZAI, null);
                dlg.dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // dismiss() does not trigger the OnCancelListener, so Cancel closes the sheet
                // without notifying it; touching outside cancels and does notify it.
                dlg.dismiss();
            }
        });
    }

    /**
     * Placement hook; the base sheet sits at the bottom edge with x 0.
     */
    protected WindowManager.LayoutParams setLayoutParams(WindowManager.LayoutParams lp) {
        lp.x = 0;
        lp.gravity = Gravity.BOTTOM;
        return lp;
    }


    public Dialog showSheet(Context context, OnActionSheetSelected actionSelected, DialogInterface.OnCancelListener cancelListener) {

        // Each call builds a new Dialog and layout and replaces the stored ones.
        dlg = new Dialog(context, R.style.v2_NobackDialog);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setLayoutResource();
        Log.i("TAG", "show method resource:" + resource);
        layout = (ViewGroup) inflater.inflate(resource, null);
        setLayoutType();
        // A minimum width beyond any screen makes the layout take the full width the dialog
        // allows.
        layout.setMinimumWidth(10000);

        // Must be set before setViewAndListener, because the listeners read this field.
        actionSheetSelected = actionSelected;
        setViewAndListener();

        Window w = dlg.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();

        lp = setLayoutParams(lp);
        // Passes the edited attributes back to the dialog's window.
        dlg.onWindowAttributesChanged(lp);
        dlg.setCanceledOnTouchOutside(true);


        if (cancelListener != null) {
            dlg.setOnCancelListener(cancelListener);
        }

        dlg.setContentView(layout);
        dlg.show();

        return dlg;
    }

    /**
     * 创建对话框但不显示，需再调用 show()
     */
    public void createSheet(Context context, OnActionSheetSelected actionSelected, DialogInterface.OnCancelListener cancelListener) {

        // Same build sequence as showSheet, minus the final show().
        dlg = new Dialog(context, R.style.v2_NobackDialog);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setLayoutResource();
        Log.i("TAG", "show method resource:" + resource);
        layout = (ViewGroup) inflater.inflate(resource, null);
        setLayoutType();
        layout.setMinimumWidth(10000);

        actionSheetSelected = actionSelected;
        setViewAndListener();

        Window w = dlg.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();

        lp = setLayoutParams(lp);
        dlg.onWindowAttributesChanged(lp);
        dlg.setCanceledOnTouchOutside(true);


        if (cancelListener != null) {
            dlg.setOnCancelListener(cancelListener);
        }

        dlg.setContentView(layout);
    }

    /**
     * 显示由 createSheet 创建的对话框
     */
    public void show() {
        // Does nothing until createSheet or showSheet has stored a dialog.
        if (dlg != null) {
            dlg.show();
        }
    }



    /**
     * param is null for the base buttons and a Map for ContacksAddFriendDialog's send.
     */
    public interface OnActionSheetSelected {
        void onClickActionSheet(int whichButton, Object param);
    }

}
