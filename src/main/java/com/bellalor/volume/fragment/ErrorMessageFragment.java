/*
 * Shows an error panel whose background, message text and close icon are tinted from the
 * SkinManager palette, and hands dismissal back to the hosting activity. onViewCreated wires the
 * views through the same setup on phone and tablet, and a click on the close button calls
 * closeErrorMessage on the activity. setMessageText writes into a view found during that setup, so
 * it can only be called after onViewCreated has run.
 */
package com.bellalor.volume.fragment;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellalor.volume.interfaces.ErrorPopupCallback;
import com.bellalor.volume.managers.SkinManager;
import com.bellalor.wil.R;

public class ErrorMessageFragment extends BaseFragment implements View.OnClickListener {

    private ImageButton _closeButton;
    private LinearLayout _rootLayout;
    private TextView _messageText;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        
        //Get the layout
        View view = inflater.inflate(R.layout.fragment_error_message, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        if (getApplication().isPhone()) {
            initPhoneViews(view);
        }
        else {
            initTabletViews(view);
        }
    }
    
    private void initPhoneViews(View view) {
        SkinManager skinManager = SkinManager.getInstance();
        
        //Get the error message views
        _rootLayout = (LinearLayout) view.findViewById(R.id.error_message_root_layout);
        _messageText = (TextView) view.findViewById(R.id.error_message_message_text);
        _closeButton = (ImageButton) view.findViewById(R.id.error_message_close_button);
        
        _rootLayout.setBackgroundColor(skinManager.getErrorBackgroundColor());
        _messageText.setTextColor(skinManager.getErrorMessageColor());
                
        Drawable closeDrawable = getResources().getDrawable(R.drawable.offer_error_close);
        // The close icon takes the same colour as the message text, so the two stay matched
        // whatever skin is active.
        setColorFilter(closeDrawable, skinManager.getErrorMessageColor());
        
        _closeButton.setImageDrawable(closeDrawable);
        _closeButton.setOnClickListener(this);
    }
    
    private void initTabletViews(View view) {
        // Tablets get exactly the phone wiring, so _messageText and _closeButton exist on both
        // device types.
        initPhoneViews(view);
    }
    
    public void setMessageText(String text) {
        _messageText.setText(text);
    }
    
    @Override
    public void onClick(View v) {
        if (v.equals(_closeButton)) {
            // getActivity returns null once the fragment is detached, so the callback is skipped
            // then; the host must implement ErrorPopupCallback for the cast to succeed.
            Activity activity = getActivity();
            
            //Close the error message
            if (activity != null) {
                ((ErrorPopupCallback)activity).closeErrorMessage();
            }
        }
    }
}
