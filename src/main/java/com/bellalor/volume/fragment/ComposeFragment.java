package com.bellalor.volume.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellalor.volume.constants.Constants;
import com.bellalor.volume.interfaces.ComposeDialogCallback;
import com.bellalor.volume.managers.SkinManager;
import com.bellalor.wil.R;

/**
 * The ComposeFragment has been designed for handling Twitter and Facebook 
 * updates.  Allows the user to enter the desired update text in a neat popup
 * style UI.
 *
 * How to use:
 *  - Attach the Fragment to an activity
 *  - Add the following to the Intent extra bundle of the attaching Activity: 
 *         "content" - Already entered content that should be contained in the EditText control of the dialog
 *         "type" - An optional value for what the dialog is for, will adjust the function of the dialog,
 *                   use either TYPE_TWITTER for Twitter, TYPE_FACEBOOK for Facebook or TYPE_COMMENT 
 *                   for the case of use for leaving a comment on a News/Event item
 * 
 */
public class ComposeFragment extends BaseFragment  implements View.OnClickListener {
    public static final String TAG = "ComposeFragment";
    
    /**
     * With no "type" extra the fragment acts as TYPE_COMMENT (see onAttach).
     */
    public static final int TYPE_TWITTER = 0;
    public static final int TYPE_COMMENT = 1;
    public static final int TYPE_FACEBOOK = 2;
 
    private SkinManager _skinManager;
    
    private int _type;
    private String _initialContent;
    
    /**
     * Only set for Twitter (140). For the other types it stays 0, and the counter is hidden.
     */
    private int _maxCharacters;
    
    private TextView _characterCounter;
    
    private EditText _inputEditText;

    private Button _cancelButton;
    private Button _postButton;

    /**
     * Saves the Intent parameters
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        
        //Passed Parameters
        Intent intent = activity.getIntent();
        _type = intent.getIntExtra("type", TYPE_COMMENT);
        // May be null, in which case the input starts empty.
        _initialContent = intent.getStringExtra("content");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        //Get the layout
        View view = inflater.inflate(R.layout.fragment_compose, container, false);
        return view;
    }

    /**
     * The view has been created, time to setup our views
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        //Skin Manager
        _skinManager = SkinManager.getInstance();
        
        if (getApplication().isPhone()) {
            initPhoneViews(view);
        }
        else {
            initTabletViews(view);
        }
    }
    
    private void initPhoneViews(View view) {
        //Setup the titlebar background
        RelativeLayout titlebar = (RelativeLayout) view.findViewById(R.id.compose_titlebar);
        
        Drawable titleBackground = getResources().getDrawable(R.drawable.dialog_title_background);
        // SRC_ATOP tints only the drawable's own pixels, so its shape and transparency stay and it
        // takes the title bar colour.
        titleBackground.setColorFilter(_skinManager.getTitleBarColour(), PorterDuff.Mode.SRC_ATOP);
        titlebar.setBackgroundDrawable(titleBackground);

        //Setup the titlebar title
        TextView title = (TextView) view.findViewById(R.id.compose_title);
        title.setTextColor(_skinManager.getButtonTextColour());
        
        //Setup the cancel button
        _cancelButton = (Button) view.findViewById(R.id.compose_cancel_button);
        _cancelButton.setTextColor(_skinManager.getButtonTextColour());
        _cancelButton.setOnClickListener(this);

        //Setup the post button
        _postButton = (Button) view.findViewById(R.id.compose_post_button);
        _postButton.setTextColor(_skinManager.getButtonTextColour());
        _postButton.setOnClickListener(this);

        //Setup the input field
        _inputEditText = (EditText) view.findViewById(R.id.compose_text_input);
        // Every edit refreshes the counter, including the programmatic prefill further down.
        _inputEditText.addTextChangedListener(new TextWatcher(){
            @Override
            public void afterTextChanged(Editable s) {
                //Do nothing
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //Do nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateCharacterCounter();
            }
        });
        
        // Must be assigned before the prefill setText below. That call fires onTextChanged, which
        // writes to this view.
        _characterCounter = (TextView) view.findViewById(R.id.compose_character_count);
        
        if (_type == TYPE_COMMENT) {
            title.setText(getResources().getString(R.string.str_add_a_comment));
            
            _characterCounter.setVisibility(View.GONE);
        }
        else if (_type == TYPE_TWITTER) {
            title.setText(getResources().getString(R.string.str_twitter));
            
            _maxCharacters = Constants.MAX_TWEET_LENGTH;
        }       
        else if (_type == TYPE_FACEBOOK) {
            title.setText(getResources().getString(R.string.str_facebook_status));
            
            _characterCounter.setVisibility(View.GONE);
        }
        
        //Prefill the input and place the cursor after it
        if (_initialContent != null) {
            // The trailing space lets the user type straight after the prefilled content.
            _inputEditText.setText(_initialContent + " ");
            
            // Places the cursor at the end, after the added space. For example, "hi" becomes "hi "
            // with the cursor at 3.
            int position = _initialContent.length() + 1;
            _inputEditText.setSelection(position);
        }
    }
    
    /**
     * Only valid once initPhoneViews has assigned the input field.
     */
    public String getText() {
        return _inputEditText.getText().toString();
    }
    
    private void initTabletViews(View view) {
    }

    /**
     * Shows the number of characters left, in red once the limit is passed
     */
    private void updateCharacterCounter() {
        // For example, with the Twitter limit of 140 and 150 characters typed, this shows -10 in
        // red.
        int charactersLeft = _maxCharacters;
        charactersLeft = charactersLeft - _inputEditText.getText().length();
        
        if (charactersLeft < 0) {
            _characterCounter.setTextColor(Color.RED);
        }
        else {
            _characterCounter.setTextColor(Color.BLACK);
        }
        
        _characterCounter.setText(Integer.toString(charactersLeft));
    }

    // onClick Event Handlers
    
    @Override
    public void onClick(View view) {
        // The host activity must implement ComposeDialogCallback, or the cast throws. The
        // character limit only colours the counter, and the full text is passed on.
        if (view.equals(_cancelButton)) {
            ((ComposeDialogCallback) getActivity()).onDialogCancelled();
        }
        else if (view.equals(_postButton)) {
            ((ComposeDialogCallback) getActivity()).onDialogPost(_inputEditText.getText().toString());
        }  
    }
}
