/*
 * Builds a form from the host activity's intent extras and hands the entries back to that host as
 * its activity result. onViewCreated reads the hints and error texts, skins the title bar and
 * submit button, and adds one EditText per hint. Those EditTexts are kept in _fields in the same
 * order as _names. onClick relies on that shared index: field i is validated under hint i and
 * reports error i. Cancel ends the host with RESULT_CANCELED, and a submit that passes every check
 * ends it with RESULT_OK.
 */
package com.bellalor.volume.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellalor.volume.interfaces.InputDataValidator;
import com.bellalor.volume.managers.SkinManager;
import com.bellalor.wil.R;

import java.util.ArrayList;

/**
 * The form of the input popup: one field per hint of the host's "names_array" extra, checked by
 * the host's InputDataValidator. A failed field shows the "errors_array" entry of the same index.
 * The result Intent holds each field's text under its hint.
 */
public class InputPopupFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = "InputPopupFragment";

    /**
     * Hint texts from the extra; index i matches _fields entry i and, when present, _errors entry
     * i.
     */
    private ArrayList<CharSequence> _names;
    private ArrayList<CharSequence> _errors;
    /**
     * Filled only in onViewCreated; onClick walks it by index against _names.
     */
    private ArrayList<EditText> _fields = new ArrayList<EditText>();
    private View _cancelButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_input_popup, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SkinManager skinManager = SkinManager.getInstance();
        Intent intent = getActivity().getIntent();
        // The field loop below iterates this list, so the host must supply names_array.
        _names = intent.getCharSequenceArrayListExtra("names_array");
        // May be absent or shorter than _names; onClick handles both cases.
        _errors = intent.getCharSequenceArrayListExtra("errors_array");

        Drawable titleBackground = getResources().getDrawable(R.drawable.dialog_title_background);
        setColorFilter(titleBackground, skinManager.getTitleBarColour());
        view.findViewById(R.id.input_popup_titlebar).setBackgroundDrawable(titleBackground);
        TextView title = (TextView) view.findViewById(R.id.input_popup_title);
        title.setText(intent.getStringExtra("title"));
        title.setTextColor(skinManager.getTitleBarTextColour());

        // The host tints the close image, so the button keeps its own.
        _cancelButton = view.findViewById(R.id.input_popup_cancel_button);
        _cancelButton.setOnClickListener(this);
        Button submitButton = (Button) view.findViewById(R.id.input_popup_submit_button);
        submitButton.getBackground().setColorFilter(skinManager.getTitleBarColour(), PorterDuff.Mode.SRC_ATOP);
        submitButton.setTextColor(skinManager.getButtonTextColour());
        submitButton.setOnClickListener(this);

        LinearLayout content = (LinearLayout) view.findViewById(R.id.input_popup_content_layout);
        for (CharSequence name : _names) {
            EditText field = new EditText(getActivity());
            field.setHint(name);
            field.setTextColor(skinManager.getPrimaryFontColor());
            // The hint text picks the keyboard. It is compared with the localized email and phone
            // strings, and any other hint gets a person-name text field.
            if (name.toString().equals(getString(R.string.str_email))) {
                field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            } else if (name.toString().equals(getString(R.string.str_phone))) {
                field.setInputType(InputType.TYPE_CLASS_PHONE);
            } else {
                field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
            }
            content.addView(field, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            _fields.add(field);
        }
    }

    @Override
    public void onClick(View v) {
        Activity activity = getActivity();
        if (v == _cancelButton) {
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
            return;
        }

        // The host must implement InputDataValidator. The first failing field gets its error and
        // the popup stays open.
        InputDataValidator validator = (InputDataValidator) activity;
        Intent result = new Intent();
        // Fields are checked in list order, so a later bad field is only flagged once every
        // earlier one passes.
        for (int i = 0; i < _fields.size(); i++) {
            String name = _names.get(i).toString();
            String input = _fields.get(i).getText().toString().trim();
            if (!validator.isValidInput(name, input)) {
                // With no error entry for this index the error is set to null. For example, with
                // two hints but one error text, a failing second field gets no message.
                _fields.get(i).setError(_errors != null && i < _errors.size() ? _errors.get(i) : null);
                _fields.get(i).requestFocus();
                return;
            }
            // Keyed by hint text, so two fields with the same hint leave only the later field's
            // text in the result.
            result.putExtra(name, input);
        }
        activity.setResult(Activity.RESULT_OK, result);
        activity.finish();
    }
}
