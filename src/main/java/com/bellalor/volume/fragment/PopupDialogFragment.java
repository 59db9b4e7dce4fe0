package com.bellalor.volume.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.bellalor.volume.interfaces.PopupDialogCallback;
import com.bellalor.wil.R;

/**
 * A title and message with either one OK button or a positive and a negative button. The
 * settings are kept in the arguments, so a recreated dialog shows the same text; the callback is
 * not kept and may be absent.
 */
public class PopupDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    /**
     * The type that shows both labelled buttons. Any other type shows a single OK button.
     */
    public static final int TYPE_TWO_BUTTONS = 2;

    private PopupDialogCallback _callback;

    public void build(int type, int positiveTextRes, int negativeTextRes, int titleRes, int messageRes) {
        build(type, positiveTextRes, negativeTextRes, titleRes, (String) null);
        getArguments().putInt("message_res", messageRes);
    }

    public void build(int type, int positiveTextRes, int negativeTextRes, int titleRes, String message) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putInt("positive", positiveTextRes);
        args.putInt("negative", negativeTextRes);
        args.putInt("title", titleRes);
        args.putString("message", message);
        setArguments(args);
    }

    public void setCallback(PopupDialogCallback callback) {
        _callback = callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        String message = args.getString("message");
        if (message == null) message = getString(args.getInt("message_res"));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(args.getInt("title"))
                .setMessage(message);
        if (args.getInt("type") == TYPE_TWO_BUTTONS) {
            builder.setPositiveButton(args.getInt("positive"), this);
            builder.setNegativeButton(args.getInt("negative"), this);
        } else {
            builder.setPositiveButton(R.string.str_ok, this);
        }
        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (_callback == null) return;
        if (which == DialogInterface.BUTTON_POSITIVE) _callback.onPositiveClick();
        else _callback.onNegativeClick();
    }
}
