/*
 * Dialog built from a view or layout. Its ok and cancel buttons, where present, get this object as
 * their listener. A click dismisses the dialog and reports to the host context when that context
 * implements MyCallback.
 */
package com.fennobex.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.fennobex.R;
import com.fennobex.appcommon.MyCallback;

/**
 * Dialog showing a given view or layout. Its buttons R.id.my_dialog_ok and R.id.my_dialog_cancel
 * (where the layout has them) close it and call the host's MyCallback okCallback / cancleCallback.
 */
public class MyDialog extends Dialog implements View.OnClickListener {

    private final Context mContext;

    public MyDialog(Context context, View view, int theme) {
        super(context, theme);
        mContext = context;
        setContentView(view);
        bindButton(view, R.id.my_dialog_ok);
        bindButton(view, R.id.my_dialog_cancel);
    }

    public MyDialog(Context context, int layoutRes, int theme) {
        // Inflated with no parent, so the layout parameters of the root element in the XML are not
        // applied.
        this(context, LayoutInflater.from(context).inflate(layoutRes, null), theme);
    }

    private void bindButton(View root, int id) {
        View button = root.findViewById(id);
        // A layout without one of the two ids simply gets no listener for it.
        if (button != null) {
            button.setOnClickListener(this);
        }
    }

    public void showDialog() {
        show();
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before the callback runs, so the callback may open another
        // dialog.
        dismiss();
        // A context that does not implement MyCallback gets no callback. Any click other than the
        // ok id goes to cancleCallback.
        if (mContext instanceof MyCallback) {
            if (v.getId() == R.id.my_dialog_ok) {
                ((MyCallback) mContext).okCallback(v);
            } else {
                ((MyCallback) mContext).cancleCallback(v);
            }
        }
    }
}
