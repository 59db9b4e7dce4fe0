/*
 * Shows one row per account type, each with a logo and a connect button, coloured from
 * SkinManager. A click on either view of a row asks AccountsManager to connect or disconnect that
 * account. The manager answers through the AccountConnectionListener callbacks, which set button
 * labels and load profile images through a Volley ImageLoader. The listener is added in
 * onViewCreated and removed in onDestroy. After a connection, fan info is posted to the server,
 * and the hosting AccountsActivity is told when its chosen close-on-connect type connects.
 */
package com.bellalor.volume.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.facebook.Session;
import com.bellalor.volume.activities.AccountsActivity;
import com.bellalor.volume.cache.BitmapCache;
import com.bellalor.volume.enums.AccountType;
import com.bellalor.volume.interfaces.AccountConnectionListener;
import com.bellalor.volume.interfaces.PopupDialogCallback;
import com.bellalor.volume.managers.AccountsManager;
import com.bellalor.volume.managers.DataManager;
import com.bellalor.volume.managers.SkinManager;
import com.bellalor.volume.widgets.FixedARNetworkImageView;
import com.bellalor.wil.R;
import com.bellalor.wil.VolumeApplication;

public class AccountsFragment extends BaseFragment implements View.OnClickListener,
        AccountConnectionListener
{
    public static final String TAG = "AccountsFragment";

    private AccountsManager _accountsManager;
    private SkinManager _skinManager;
    /**
     * This stays false while initPhoneViews replays already-connected accounts through
     * onAccountConnected, so those replays post no fan update. Only connections made later trigger
     * one.
     */
    private boolean _initialized;

    private Button _facebookButton;
    private Button _twitterButton;
    private Button _emailButton;
    private Button _phoneButton;
    private FixedARNetworkImageView _facebookImage;
    private FixedARNetworkImageView _twitterImage;
    private ImageView _emailImage;
    private ImageView _phoneImage;
    private ImageView _closeButton;

    private RequestQueue _requestQueue;
    private ImageLoader _imageLoader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_accounts, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        _accountsManager = AccountsManager.getInstance();
        // The listener is added before the views are built and is removed again in onDestroy.
        _accountsManager.addAccountConnectionListener(this);

        _skinManager = SkinManager.getInstance();
        _skinManager.setColorFilter(getResources().getDrawable(R.drawable.close),
                _skinManager.getTitleBarTextColour());

        // The app's one Volley queue, and the shared BitmapCache for the bitmaps.
        _requestQueue = VolumeApplication.getRequestQueue();
        // The loader is shared by the Facebook and Twitter logo views and fetches profile pictures
        // into the shared bitmap cache.
        _imageLoader = new ImageLoader(_requestQueue, BitmapCache.getInstance(view
                .getContext()));

        if (getApplication().isPhone())
        {
            initPhoneViews(view);
        }
        else
        {
            initTabletViews(view);
        }
    }

    @Override
    public void onDestroy()
    {
        // Removing the listener keeps the manager from calling back into this fragment after it is
        // destroyed.
        _accountsManager.removeListener(this);
        super.onDestroy();
    }

    private void initPhoneViews(View view)
    {
        RelativeLayout titlebar = (RelativeLayout) view
                .findViewById(R.id.accounts_titlebar);
        Drawable titleBackground = getResources().getDrawable(
                R.drawable.dialog_title_background);
        // SRC_ATOP keeps the drawable's shape but paints it in the title bar colour.
        titleBackground.setColorFilter(_skinManager.getTitleBarColour(),
                PorterDuff.Mode.SRC_ATOP);
        titlebar.setBackgroundDrawable(titleBackground);

        TextView title = (TextView) view.findViewById(R.id.accounts_title);
        title.setTextColor(_skinManager.getButtonTextColour());

        _closeButton = (ImageView) view.findViewById(R.id.accounts_close_button);
        Drawable closeDrawable = getResources().getDrawable(R.drawable.close);
        setColorFilter(closeDrawable, _skinManager.getTitleBarTextColour());
        _closeButton.setImageDrawable(closeDrawable);
        _closeButton.setOnClickListener(this);

        TextView connectText = (TextView) view.findViewById(R.id.accounts_connect_text);
        TextView interactText = (TextView) view
                .findViewById(R.id.accounts_interact_text);
        connectText.setTextColor(_skinManager.getPrimaryFontColor());
        interactText.setTextColor(_skinManager.getPrimaryFontColor());

        _facebookImage = (FixedARNetworkImageView) view
                .findViewById(R.id.accounts_facebook_logo);
        _twitterImage = (FixedARNetworkImageView) view
                .findViewById(R.id.accounts_twitter_logo);
        _emailImage = (ImageView) view.findViewById(R.id.accounts_email_logo);
        _phoneImage = (ImageView) view.findViewById(R.id.accounts_phone_logo);
        _facebookButton = (Button) view.findViewById(R.id.accounts_facebook_connect);
        _twitterButton = (Button) view.findViewById(R.id.accounts_twitter_connect);
        _emailButton = (Button) view.findViewById(R.id.accounts_email_connect);
        _phoneButton = (Button) view.findViewById(R.id.accounts_phone_connect);

        int backgroundColor = _skinManager.getTitleBarTextColour();
        view.findViewById(R.id.accounts_phone_logo_bkg).setBackgroundDrawable(
                new ColorDrawable(backgroundColor));
        view.findViewById(R.id.accounts_email_logo_bkg).setBackgroundDrawable(
                new ColorDrawable(backgroundColor));
        int logoColor = _skinManager.getTitleBarColour();
        Drawable emailDrawable = getResources().getDrawable(R.drawable.email_logo);
        Drawable phoneDrawable = getResources().getDrawable(R.drawable.phone_logo);

        phoneDrawable.setColorFilter(logoColor, PorterDuff.Mode.SRC_ATOP);
        emailDrawable.setColorFilter(logoColor, PorterDuff.Mode.SRC_ATOP);
        _phoneImage.setBackgroundDrawable(phoneDrawable);
        _emailImage.setBackgroundDrawable(emailDrawable);

        // setButtonStyle tints each button's existing background in place, so the layout's shapes
        // stay and only the colour changes.
        setButtonStyle(_facebookButton);
        setButtonStyle(_twitterButton);
        setButtonStyle(_emailButton);
        setButtonStyle(_phoneButton);

        // The logo and the button of a row share this listener, and onClick maps both to the same
        // account type.
        _facebookImage.setOnClickListener(this);
        _facebookButton.setOnClickListener(this);
        _twitterImage.setOnClickListener(this);
        _twitterButton.setOnClickListener(this);
        _emailImage.setOnClickListener(this);
        _emailButton.setOnClickListener(this);
        _phoneImage.setOnClickListener(this);
        _phoneButton.setOnClickListener(this);

        // Each account type already connected is replayed as a connection, so its label and
        // profile image show at once. Because _initialized is still false here, no fan update is
        // sent.
        AccountType[] types = AccountType.values();
        for (int i = 0; i < types.length; i++)
        {
            if (_accountsManager.isConnected(types[i]))
            {
                this.onAccountConnected(types[i]);
            }
        }

        _initialized = true;
    }

    private void setButtonStyle(Button button)
    {
        Drawable backgroundDrawable = button.getBackground();
        backgroundDrawable.setColorFilter(_skinManager.getTitleBarColour(),
                PorterDuff.Mode.SRC_ATOP);
        button.setBackgroundDrawable(backgroundDrawable);
        button.setTextColor(_skinManager.getButtonTextColour());
    }

    private void initTabletViews(View view)
    {
        initPhoneViews(view);
    }

    @Override
    public void onClick(View view)
    {
        // The close icon finishes the hosting activity rather than just removing this fragment.
        if (view.equals(_closeButton))
        {
            getActivity().finish();
        }
        else
        {
            AccountType type = null;

            if (view.equals(_facebookImage) || view.equals(_facebookButton))
            {
                type = AccountType.FACEBOOK;
            }
            else if (view.equals(_twitterImage) || view.equals(_twitterButton))
            {
                type = AccountType.TWITTER;
            }
            else if (view.equals(_emailImage) || view.equals(_emailButton))
            {
                type = AccountType.EMAIL;
            }
            else if (view.equals(_phoneImage) || view.equals(_phoneButton))
            {
                type = AccountType.PHONE;
            }

            // A click toggles the account: a connected account is disconnected, otherwise a
            // connection is started.
            if (_accountsManager.isConnected(type))
            {
                _accountsManager.disconnect(type);
            }
            else
            {
                // A Facebook connection is started only when the Facebook app is installed.
                // Otherwise the user is offered a download instead.
                if (type == AccountType.FACEBOOK && !this.isFacebookAppInstalled())
                {
                    showMissingFacebookAppDialog();
                }
                else
                {
                    // The connecting label is set before connect is called, so any later callback
                    // from the manager overwrites it with the final label.
                    showConnecting(type);
                    _accountsManager.connect(type, getActivity());
                }
            }
        }
    }

    private boolean isFacebookAppInstalled()
    {
        boolean installed = false;

        try
        {
            // getApplicationInfo throws NameNotFoundException when no such package is installed.
            // That leaves installed false and sends the click to the download dialog.
            getActivity().getPackageManager().getApplicationInfo("com.facebook.katana", 0);
            installed = true;
        }
        catch (PackageManager.NameNotFoundException e)
        {}

        return installed;
    }

    private void showMissingFacebookAppDialog()
    {
        final PopupDialogFragment errorDialog = new PopupDialogFragment();
        errorDialog.build(PopupDialogFragment.TYPE_TWO_BUTTONS,
                R.string.str_cancel, R.string.str_download, R.string.popup_error_title,
                R.string.popup_missing_facebook_message);
        // Only the negative callback does anything: it opens the store listing. The positive one
        // just lets the dialog close.
        errorDialog.setCallback(new PopupDialogCallback()
        {
            public void onPositiveClick()
            {}

            public void onNegativeClick()
            {
                try
                {
                    // The market: scheme is tried first. If no activity handles it,
                    // ActivityNotFoundException triggers the web store page instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse("market://details?id=com.facebook.katana")));
                }
                catch (ActivityNotFoundException e)
                {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse("http://play.google.com/store/apps/details?id=com.facebook.katana")));
                }
            }
        });
        errorDialog.show(getActivity().getSupportFragmentManager(), "");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results are passed to the active Facebook SDK session so it can finish a login
        // that returned to this screen.
        Session.getActiveSession().onActivityResult(getActivity(), requestCode, resultCode,
                data);
    }

    private void showConnecting(AccountType type)
    {
        // Only the button label changes here. The logo stays as it is until a connect, disconnect
        // or error callback arrives.
        switch (type)
        {
            case FACEBOOK:
                _facebookButton.setText(getResources().getString(
                        R.string.str_connecting_facebook));
                break;
            case TWITTER:
                _twitterButton.setText(getResources().getString(R.string.str_connecting_twitter));
                break;
            case EMAIL:
                _emailButton.setText(R.string.str_connecting_email);
                break;
            case PHONE:
                _phoneButton.setText(R.string.str_connecting_phone);
            default:
                break;
        }
    }

    @Override
    public void onAccountConnected(AccountType type)
    {
        switch (type)
        {
            case FACEBOOK:
                _facebookButton.setText(getResources().getString(
                        R.string.str_facebook_connected));
                // The profile picture URL comes from AccountsManager. Email and phone have no such
                // image and keep their tinted static logos.
                _facebookImage.setImageUrl(_accountsManager.getProfileImageUrl(type),
                        _imageLoader);
                break;
            case TWITTER:
                _twitterButton.setText(getResources().getString(R.string.str_twitter_connected));
                _twitterImage.setImageUrl(_accountsManager.getProfileImageUrl(type),
                        _imageLoader);
                break;
            case EMAIL:
                _emailButton.setText(R.string.str_email_connected);
                break;
            case PHONE:
                _phoneButton.setText(R.string.str_phone_connected);
            default:
                break;
        }

        // This is skipped during the initial replay in initPhoneViews. It is sent only for
        // connections that happen while the screen is open.
        if (_initialized)
        {
            // Update fan info on server
            DataManager.getInstance().postFanUpdate();
        }

        // The hosting activity may be gone when a callback arrives, hence the null check. It is
        // notified only when the connected type equals its close-on-connect type.
        AccountsActivity accountsActivity = (AccountsActivity) getActivity();
        if (accountsActivity != null && type == accountsActivity.getCloseOnConnectType())
        {
            accountsActivity.onCloseTypeConnected();
        }
    }

    private void switchOffAccount(AccountType type)
    {
        switch (type)
        {
            case FACEBOOK:
                _facebookButton.setText(getResources().getString(R.string.str_connect_facebook));
                // The logo's image URL is replaced so the profile picture is no longer bound to
                // it.
                _facebookImage.setImageUrl("", _imageLoader);
                break;
            case TWITTER:
                _twitterButton.setText(getResources().getString(R.string.str_connect_twitter));
                _twitterImage.setImageUrl("", _imageLoader);
                break;
            case EMAIL:
                _emailButton.setText(R.string.str_connect_email);
                break;
            case PHONE:
                _phoneButton.setText(R.string.str_connect_phone);
            default:
                break;
        }
    }

    @Override
    public void onAccountDisconnected(AccountType type)
    {
        // A disconnect and a failed connection both put the row back to its unconnected label and
        // logo.
        switchOffAccount(type);
    }

    @Override
    public void onAccountConnectionError(AccountType type)
    {
        // The row is reset first, so the label no longer shows the connecting text even if the
        // dialog cannot be shown.
        switchOffAccount(type);

        PopupDialogFragment dialogFragment = new PopupDialogFragment();
        dialogFragment.build(0, 0, 0,
                R.string.str_uhoh, R.string.popup_account_connect_message);
        // Any exception from showing the dialog is swallowed. A failure leaves the row reset, just
        // without the message.
        try
        {
            dialogFragment.show(getActivity().getSupportFragmentManager(), "ERROR_DIALOG");
        }
        catch (Exception e)
        {
        }
    }

    /**
     * These callbacks need no reaction on this screen and are empty only to meet the listener
     * interface.
     */
    @Override
    public void onAccountInitialized(AccountType type)
    {

    }

    @Override
    public void onAccountActionExecuted(AccountType type, int action, Bundle params)
    {

    }

    @Override
    public void onAccountActionFailed(AccountType type, int action, Bundle params)
    {

    }
}
