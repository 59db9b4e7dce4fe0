/*
 * Shows a connect button and a logo for each account type and starts AccountsManager connections
 * from them. The constant arrays are parallel: entry i of TYPES pairs with logo i, button i and
 * label i of each text set, and indexOf maps a callback's type back to that index. A click starts
 * a connection and shows the connecting label. The manager's callbacks then set the connected or
 * connect label, post a fan update on success and, for the host's close type, notify
 * WhoAreYouActivity.
 */
package com.bellalor.volume.fragment;

import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellalor.volume.activities.WhoAreYouActivity;
import com.bellalor.volume.enums.AccountType;
import com.bellalor.volume.interfaces.AccountConnectionListener;
import com.bellalor.volume.managers.AccountsManager;
import com.bellalor.volume.managers.DataManager;
import com.bellalor.volume.managers.SkinManager;
import com.bellalor.wil.R;

/**
 * Asks the user to identify with one account (Facebook, Twitter, email or phone). Connecting the
 * host's close type closes the host.
 */
public class WhoAreYouFragment extends BaseFragment implements View.OnClickListener, AccountConnectionListener {

    public static final String TAG = "WhoAreYouFragment";

    /**
     * The order here defines the index used by every array below. A new type needs an entry at the
     * same position in each of them.
     */
    private static final AccountType[] TYPES = { AccountType.FACEBOOK, AccountType.TWITTER, AccountType.EMAIL, AccountType.PHONE };
    private static final int[] LOGO_IDS = { R.id.whoareyou_facebook_logo, R.id.whoareyou_twitter_logo, R.id.whoareyou_email_logo, R.id.whoareyou_phone_logo };
    private static final int[] BUTTON_IDS = { R.id.whoareyou_facebook_connect, R.id.whoareyou_twitter_connect, R.id.whoareyou_email_connect, R.id.whoareyou_phone_connect };
    private static final int[] CONNECT_TEXTS = { R.string.str_connect_facebook, R.string.str_connect_twitter, R.string.str_connect_email, R.string.str_connect_phone };
    private static final int[] CONNECTING_TEXTS = { R.string.str_connecting_facebook, R.string.str_connecting_twitter, R.string.str_connecting_email, R.string.str_connecting_phone };
    private static final int[] CONNECTED_TEXTS = { R.string.str_facebook_connected, R.string.str_twitter_connected, R.string.str_email_connected, R.string.str_phone_connected };

    private AccountsManager _accountsManager;
    /**
     * Sized from TYPES and filled in onViewCreated at matching indexes.
     */
    private Button[] _buttons = new Button[TYPES.length];
    private View[] _logos = new View[TYPES.length];
    private View _closeButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_whoareyou, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SkinManager skinManager = SkinManager.getInstance();

        Drawable titleBackground = getResources().getDrawable(R.drawable.dialog_title_background);
        setColorFilter(titleBackground, skinManager.getTitleBarColour());
        view.findViewById(R.id.whoareyou_titlebar).setBackgroundDrawable(titleBackground);
        ((TextView) view.findViewById(R.id.whoareyou_title)).setTextColor(skinManager.getButtonTextColour());

        ImageView closeButton = (ImageView) view.findViewById(R.id.whoareyou_close_button);
        Drawable closeDrawable = getResources().getDrawable(R.drawable.close);
        // The close icon takes the title bar text colour, like the title text on the same tinted
        // bar.
        setColorFilter(closeDrawable, skinManager.getTitleBarTextColour());
        closeButton.setImageDrawable(closeDrawable);
        closeButton.setOnClickListener(this);
        _closeButton = closeButton;

        // Email and phone logos are tinted shapes on a plain square, as on the accounts screen.
        view.findViewById(R.id.whoareyou_email_logo_bkg).setBackgroundDrawable(new ColorDrawable(skinManager.getTitleBarTextColour()));
        view.findViewById(R.id.whoareyou_phone_logo_bkg).setBackgroundDrawable(new ColorDrawable(skinManager.getTitleBarTextColour()));
        Drawable emailDrawable = getResources().getDrawable(R.drawable.email_logo);
        Drawable phoneDrawable = getResources().getDrawable(R.drawable.phone_logo);
        setColorFilter(emailDrawable, skinManager.getTitleBarColour());
        setColorFilter(phoneDrawable, skinManager.getTitleBarColour());
        view.findViewById(R.id.whoareyou_email_logo).setBackgroundDrawable(emailDrawable);
        view.findViewById(R.id.whoareyou_phone_logo).setBackgroundDrawable(phoneDrawable);

        // The logo and the button of the same type both act as its connect control in onClick.
        for (int i = 0; i < TYPES.length; i++) {
            _logos[i] = view.findViewById(LOGO_IDS[i]);
            _logos[i].setOnClickListener(this);
            _buttons[i] = (Button) view.findViewById(BUTTON_IDS[i]);
            // SRC_ATOP paints the title bar colour over the button background only where it is
            // opaque, so the background keeps its shape.
            _buttons[i].getBackground().setColorFilter(skinManager.getTitleBarColour(), PorterDuff.Mode.SRC_ATOP);
            _buttons[i].setTextColor(skinManager.getButtonTextColour());
            _buttons[i].setOnClickListener(this);
        }

        // Registered here and removed in onDestroy.
        _accountsManager = AccountsManager.getInstance();
        _accountsManager.addAccountConnectionListener(this);
    }

    @Override
    public void onDestroy() {
        // Null when the view was never created, in which case nothing was registered.
        if (_accountsManager != null) _accountsManager.removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        if (view == _closeButton) {
            getActivity().finish();
            return;
        }
        // A click on a type that is already connected does nothing here, so a connected account is
        // never reconnected from this screen.
        for (int i = 0; i < TYPES.length; i++) {
            if ((view == _buttons[i] || view == _logos[i]) && !_accountsManager.isConnected(TYPES[i])) {
                // The outcome arrives through the listener callbacks.
                _buttons[i].setText(CONNECTING_TEXTS[i]);
                _accountsManager.connect(TYPES[i], getActivity());
            }
        }
    }

    /**
     * Linear search over TYPES. It returns -1 for a type not in the list, and the callbacks then
     * skip the label change.
     */
    private int indexOf(AccountType type) {
        for (int i = 0; i < TYPES.length; i++) {
            if (TYPES[i] == type) return i;
        }
        return -1;
    }

    @Override
    public void onAccountConnected(AccountType type) {
        // A type outside TYPES skips the label change but still posts the fan update.
        int i = indexOf(type);
        if (i >= 0) _buttons[i].setText(CONNECTED_TEXTS[i]);

        // Tells the server who the fan is.
        DataManager.getInstance().postFanUpdate();

        // The cast assumes the host is WhoAreYouActivity. A null activity after detach skips the
        // close check.
        WhoAreYouActivity activity = (WhoAreYouActivity) getActivity();
        if (activity != null && type == activity.getCloseOnConnectType()) {
            activity.onCloseTypeConnected();
        }
    }

    @Override
    public void onAccountConnectionError(AccountType type) {
        int i = indexOf(type);
        if (i >= 0) _buttons[i].setText(CONNECT_TEXTS[i]);

        PopupDialogFragment dialogFragment = new PopupDialogFragment();
        // Type 0 is not TYPE_TWO_BUTTONS, so the dialog shows a single OK button and the zero
        // label ids are never read. No callback is set, so OK only dismisses the dialog.
        dialogFragment.build(0, 0, 0, R.string.str_uhoh, R.string.popup_account_connect_message);
        try {
            dialogFragment.show(getActivity().getSupportFragmentManager(), "ERROR_DIALOG");
        } catch (Exception e) {
            // Detached or after the host saved its state: the button reset above still applies.
        }
    }

    @Override
    public void onAccountDisconnected(AccountType type) {
        int i = indexOf(type);
        // Resets the label so the type can be connected again from this screen.
        if (i >= 0) _buttons[i].setText(CONNECT_TEXTS[i]);
    }

    /**
     * Initialization and account actions change nothing on this screen.
     */
    @Override
    public void onAccountInitialized(AccountType type) {
    }

    @Override
    public void onAccountActionExecuted(AccountType type, int action, Bundle params) {
    }

    @Override
    public void onAccountActionFailed(AccountType type, int action, Bundle params) {
    }
}
