/*
 * Shows a prize the user has won and switches between three screens: redemption steps, redemption
 * code and congratulations. The screen is chosen from the prize state that DataManager fetches.
 * onAttach restores the Prize from the host intent, and every later step depends on it.
 * onViewCreated builds the views, registers for prize-state data, requests it and registers for
 * account events. Claiming or sharing needs a connected account, and onAccountConnected resumes
 * whichever flow the visible views show. Facebook sharing chains through onAccountActionExecuted:
 * first a permission check, then a permission request if needed, then the compose dialog.
 */
package com.bellalor.volume.fragment;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bellalor.volume.accounts.FacebookAccountConnector;
import com.bellalor.volume.activities.CampaignWinnerActivity;
import com.bellalor.volume.enums.APICommunicatorStatus;
import com.bellalor.volume.enums.AccountType;
import com.bellalor.volume.enums.DataType;
import com.bellalor.volume.enums.GiveawayPrizeState;
import com.bellalor.volume.interfaces.AccountConnectionListener;
import com.bellalor.volume.interfaces.DataListener;
import com.bellalor.volume.managers.AccountsManager;
import com.bellalor.volume.managers.DataManager;
import com.bellalor.volume.managers.SkinManager;
import com.bellalor.volume.models.PrizeModel;
import com.bellalor.volume.network.APIRequest;
import com.bellalor.volume.objects.Prize;
import com.bellalor.volume.widgets.ProgressAnimation;
import com.bellalor.wil.R;
import com.bellalor.wil.Utilities;

public class CampaignWinnerFragment extends BaseFragment implements View.OnClickListener, DataListener, AccountConnectionListener
{
   public static final String TAG = CampaignWinnerFragment.class.getSimpleName();

   private TextView             _titleTextView;
   private TextView             _congratulationsTextView;
   private TextView             _redemptionInstructions;
   private TextView             _redemptionCode;
   private TextView             _redemptionCodeHeader;
   private TextView             _prizeText;
   private LinearLayout         _rootWinnerLayout;
   private LinearLayout         _redemptionLayout;
   private Button               _claimItButton;
   private Button               _shareOnFacebookButton;
   private Button               _shareOnTwitterButton;
   private ImageButton          _cancelButton;
   /**
    * Set once in onAttach. Every screen method reads it, and its id is passed to the DataManager
    * calls.
    */
   private Prize                _prize;
   private ProgressAnimation    _progressAnimation;
   
   @Override
   public void onAttach(Activity activity)
   {
      super.onAttach(activity);
      
      // The "prize" extra carries a serialized Prize that Utilities.byteArrayToObject turns back
      // into an object. Any exception is swallowed, which leaves _prize as it was.
      byte[] prizeBytes = activity.getIntent().getByteArrayExtra("prize");
      
      try
      {
         _prize = (Prize)Utilities.byteArrayToObject(prizeBytes);
      }
      catch (Exception e)
      {
         
      }
   }
   
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
   {
      super.onCreateView(inflater, container, savedInstanceState);
      
      View view = inflater.inflate(R.layout.fragment_campaign_winner, container, false);
      
      return view;
   }
   
   @Override
   public void onViewCreated(View view, Bundle savedInstanceState)
   {
      super.onViewCreated(view, savedInstanceState);
      
      if (getApplication().isPhone())
      {
         initPhoneViews(view);
      }
      else
      {
         initTabletViews(view);
      }
      
      AccountsManager accountsManager = AccountsManager.getInstance();
      
      accountsManager.addAccountConnectionListener(this);
   }
   
   private void initPhoneViews(View view)
   {
      SkinManager skinManager = SkinManager.getInstance();
      
      // The views are kept in fields because the three screen methods and onAccountConnected
      // change their text and visibility later.
      _progressAnimation = (ProgressAnimation)view.findViewById(R.id.campaign_winner_progressbar);
      _titleTextView = (TextView)view.findViewById(R.id.campaign_winner_title);
      _rootWinnerLayout = (LinearLayout)view.findViewById(R.id.campaign_winner_root_layout);
      _redemptionLayout = (LinearLayout)view.findViewById(R.id.campaign_winner_redemption_layout);
      _congratulationsTextView = (TextView)view.findViewById(R.id.campaign_winner_congratulations_text);
      
      _congratulationsTextView.setTextColor(skinManager.getPrimaryFontColor());
      
      RelativeLayout titleLayout = (RelativeLayout)view.findViewById(R.id.campain_winner_titlebar);
      
      Drawable drawable = getResources().getDrawable(R.drawable.dialog_title_background);
      
      drawable.setColorFilter(skinManager.getTitleBarColour(), PorterDuff.Mode.SRC_ATOP);
      titleLayout.setBackgroundDrawable(drawable);
      
      TextView titlebarText = (TextView)view.findViewById(R.id.campaign_winner_title);
      
      titlebarText.setTextColor(skinManager.getTitleBarTextColour());
      
      _prizeText = (TextView)view.findViewById(R.id.campaign_winner_prize_text);
      
      _prizeText.setText(_prize.getName());
      _prizeText.setTextColor(skinManager.getPrimaryFontColor());
      
      _redemptionCodeHeader = (TextView)view.findViewById(R.id.campaign_winner_your_code_text);
      _redemptionCode = (TextView)view.findViewById(R.id.campaign_winner_redemption_code);
      _redemptionInstructions = (TextView)view.findViewById(R.id.campaign_winner_redemption_instructions);
      _redemptionInstructions.setTextColor(skinManager.getPrimaryFontColor());
      
      _cancelButton = (ImageButton)view.findViewById(R.id.campaign_winner_cancel_button);
      _cancelButton.setOnClickListener(this);
      
      drawable = _cancelButton.getDrawable();
      
      drawable.setColorFilter(skinManager.getTitleBarTextColour(), PorterDuff.Mode.SRC_ATOP);
      
      _cancelButton.setImageDrawable(drawable);
      
      // This is the claim button handled in onClick.
      _claimItButton = (Button)view.findViewById(R.id.campaign_winner_tweet_to_redeem_button);
      
      // The same tinted Drawable instance becomes the background of the claim, Facebook and
      // Twitter buttons, so changing it later would change all three.
      drawable = getResources().getDrawable(R.drawable.rounded_button_background);
      
      drawable.setColorFilter(skinManager.getTitleBarColour(), PorterDuff.Mode.SRC_ATOP);
      
      _claimItButton.setBackgroundDrawable(drawable);
      _claimItButton.setTextColor(skinManager.getTitleBarTextColour());
      // The padding is set after the background, because assigning a background drawable can
      // replace the view's padding with the drawable's own.
      _claimItButton.setPadding(0, 20, 0, 20);
      _claimItButton.setOnClickListener(this);
      
      _shareOnFacebookButton = (Button)view.findViewById(R.id.campaign_winner_share_on_facebook);
      _shareOnTwitterButton = (Button)view.findViewById(R.id.campaign_winner_share_on_twitter);
      
      _shareOnFacebookButton.setBackgroundDrawable(drawable);
      _shareOnFacebookButton.setPadding(0, 20, 0, 20);
      _shareOnFacebookButton.setTextColor(skinManager.getTitleBarTextColour());
      
      _shareOnTwitterButton.setBackgroundDrawable(drawable);
      _shareOnTwitterButton.setPadding(0, 20, 0, 20);
      _shareOnTwitterButton.setTextColor(skinManager.getTitleBarTextColour());
      
      _shareOnFacebookButton.setOnClickListener(this);
      _shareOnTwitterButton.setOnClickListener(this);
      
      setTextColors();
      
      DataManager dataManager = DataManager.getInstance();
       
      // The listener is registered before the request is sent, so the reply reaches
      // onDataRetrieved.
      dataManager.registerPrizeStateDataListener(this);
      dataManager.requestPrizeStateData(_prize.getId());
   }
   
   private void initTabletViews(View view)
   {
      initPhoneViews(view);
   }
   
   @Override
   public void onDestroy()
   {
      // Removes the account listener added in onViewCreated before the fragment goes away.
      AccountsManager accountsManager = AccountsManager.getInstance();
      
      accountsManager.removeListener(this);
      
      super.onDestroy();
   }
   
   /**
    * Colours only the direct children of the two layouts. Button extends TextView, so the first
    * loop skips buttons to keep their title bar text colour. The second loop colours every
    * TextView child, buttons included.
    */
   private void setTextColors()
   {
      int childCount = _rootWinnerLayout.getChildCount();
      int textColor = SkinManager.getInstance().getPrimaryFontColor();
      View curView;
      
      for (int i = 0; i < childCount; i++)
      {
         curView = _rootWinnerLayout.getChildAt(i);
         
         if (curView instanceof TextView && !(curView instanceof Button))
         {
            ((TextView)_rootWinnerLayout.getChildAt(i)).setTextColor(textColor);
         }
      }
      
      childCount = _redemptionLayout.getChildCount();
     
      for (int i = 0; i < childCount; i++)
      {
        curView = _redemptionLayout.getChildAt(i);
        
        if (curView instanceof TextView)
        {
           ((TextView)_redemptionLayout.getChildAt(i)).setTextColor(textColor);
        }
      }
   }
   
   private void hideProgessAnimation()
   {
      _progressAnimation.setVisibility(View.GONE);
   }
   
   /**
    * The redeemable screen. It hides the steps layout and shows the code, the step-two
    * instructions and the share buttons. In this code, this is the only place the share buttons
    * become visible.
    */
   public void showRedemptionCode()
   {
      String redemptionInstructions = _prize.getRedemptionInstructionsStep2();
      
      // Turns the two-character sequence backslash-n into a real line break. For example, the
      // stored text "Go\nNow" shows as "Go" and "Now" on separate lines.
      redemptionInstructions = redemptionInstructions.replace("\\n","\n");
      
      _redemptionInstructions.setText(redemptionInstructions);
      _redemptionCode.setText(_prize.getRedemptionCode());
      _titleTextView.setText(getResources().getString(R.string.str_come_get_it));
      _congratulationsTextView.setVisibility(View.GONE);
      _rootWinnerLayout.setVisibility(View.GONE);
      
      _titleTextView.setVisibility(View.VISIBLE);
      _redemptionLayout.setVisibility(View.VISIBLE);
      _prizeText.setVisibility(View.VISIBLE);
      _redemptionInstructions.setVisibility(View.VISIBLE);
      _shareOnFacebookButton.setVisibility(View.VISIBLE);
      _shareOnTwitterButton.setVisibility(View.VISIBLE);
   }
   
   /**
    * The screen for the AWARDED and VIEWED states, and the fallback when no prize data comes back.
    * It shows the step-one instructions and makes the root layout visible.
    */
   private void showRedemptionSteps()
   {
      String redemptionString = _prize.getRedemptionInstructionsStep1();
      
      redemptionString = redemptionString.replace("\\n","\n");
      
      _redemptionInstructions.setText(redemptionString);
      _titleTextView.setText(getResources().getString(R.string.str_youve_won));
      _congratulationsTextView.setVisibility(View.GONE);
      
      _titleTextView.setVisibility(View.VISIBLE);
      _redemptionInstructions.setVisibility(View.VISIBLE);
      _prizeText.setVisibility(View.VISIBLE);
      _rootWinnerLayout.setVisibility(View.VISIBLE);
   }
   
   /**
    * The screen for a redeemed prize. It shows only the title and the prize's congratulations
    * message.
    */
   private void showCongradulations()
   {
      _titleTextView.setText(getResources().getString(R.string.str_enjoy_it));
      _congratulationsTextView.setText(_prize.getCongradulationsMessage());
      _congratulationsTextView.setVisibility(View.VISIBLE);
      
      _titleTextView.setVisibility(View.VISIBLE);
      _redemptionInstructions.setVisibility(View.GONE);
      _prizeText.setVisibility(View.GONE);
      _rootWinnerLayout.setVisibility(View.GONE);
   }

   public void onClick(View view)
   {
      if (view.equals(_cancelButton))
      {
         getActivity().finish();
      }
      else if (view.equals(_claimItButton))
      {
         AccountsManager accountsManager = AccountsManager.getInstance();
         
         // With any account connected, the code is shown and the prize is posted as redeemable at
         // once. Otherwise the host opens its dialog. The root layout stays visible, so
         // onAccountConnected finishes the claim once an account connects.
         if (accountsManager.isAnyConnected())
         {
            showRedemptionCode();
            DataManager.getInstance().postPrizeSetRedeemable(_prize.getId());  
         }
         else
         {
            CampaignWinnerActivity hostActivity = (CampaignWinnerActivity)getActivity();
            
            hostActivity.launchWhoAreYouDialog();
         }
      }
      else if (view.equals(_shareOnFacebookButton))
      {
         if (!AccountsManager.getInstance().isConnected(AccountType.FACEBOOK))
         {
            // After connect succeeds, onAccountConnected carries on with the share, because the
            // share buttons are visible on the code screen.
            AccountsManager.getInstance().connect(AccountType.FACEBOOK, getActivity());
         }
         else
         {
            // onAccountActionExecuted handles the result of the permission check and either opens the
            // compose dialog or requests the publish permissions first.
            AccountsManager.getInstance().execute(AccountType.FACEBOOK, FacebookAccountConnector.ACTION_CHECK_PUBLISH_PERMISSIONS, null, getActivity()); 
         }
      }
      else if (view.equals(_shareOnTwitterButton))
      {
         if (!AccountsManager.getInstance().isConnected(AccountType.TWITTER))
         {
            AccountsManager.getInstance().connect(AccountType.TWITTER, getActivity());
         }
         else
         {
            CampaignWinnerActivity hostActivity = (CampaignWinnerActivity)getActivity();
            
            hostActivity.launchComposeTweetDialog(_prize.getTweetText());
         }
      }
   }

   public void onAccountConnected(AccountType accountType)
   {
      // View visibility acts as the flow state. A visible root layout means the steps screen is
      // showing, so a claim is pending. A visible Twitter share button means the code screen is
      // showing, so a share is pending. showRedemptionCode hides the root layout, so the two cases
      // do not overlap.
      if (_rootWinnerLayout.getVisibility() == View.VISIBLE)
      {
         DataManager.getInstance().postPrizeSetRedeemable(_prize.getId());  
         showRedemptionCode();
      }
      else if (_shareOnTwitterButton.getVisibility() == View.VISIBLE)
      {
         switch (accountType)
         {
            case TWITTER:
               CampaignWinnerActivity hostActivity = (CampaignWinnerActivity)getActivity();
               
               hostActivity.launchComposeTweetDialog(_prize.getTweetText());
               break;
               
            case FACEBOOK:
               AccountsManager.getInstance().execute(AccountType.FACEBOOK, FacebookAccountConnector.ACTION_CHECK_PUBLISH_PERMISSIONS, null, getActivity()); 
               break;
         }
      }
   }

   public void onAccountDisconnected(AccountType accountType)
   {      
   }

   public void onAccountInitialized(AccountType accountType)
   {      
   }

   public void onAccountConnectionError(AccountType accountType)
   {      
   }

   /**
    * For Twitter, any completed action is reported as a sent tweet.
    */
   public void onAccountActionExecuted(AccountType accountType, int action, Bundle result)
   {
      switch (accountType)
      {
         case TWITTER:
            Toast.makeText(getActivity(), getResources().getString(R.string.str_tweet_sent), Toast.LENGTH_SHORT).show();
            break;
            
         case FACEBOOK:
            if (action == FacebookAccountConnector.ACTION_CHECK_PUBLISH_PERMISSIONS)
            {
               // A missing "success" key counts as false, which sends the flow through the permission
               // request before the dialog opens.
               boolean hasPermissions = result.getBoolean("success", false);
               
               if (!hasPermissions)
               {
                  AccountsManager.getInstance().execute(AccountType.FACEBOOK, FacebookAccountConnector.ACTION_REQUEST_PUBLISH_PERMISSIONS, null, getActivity()); 
               }
               else
               {
                  CampaignWinnerActivity hostActivity = (CampaignWinnerActivity)getActivity();
                  
                  hostActivity.launchComposeFacebookDialog(_prize.getTweetText());
               }
            }
            else if (action == FacebookAccountConnector.ACTION_REQUEST_PUBLISH_PERMISSIONS)
            {
               // Once the permission request reports back, the Facebook compose dialog opens with
               // the prize's tweet text.
               CampaignWinnerActivity hostActivity = (CampaignWinnerActivity)getActivity();
               
               hostActivity.launchComposeFacebookDialog(_prize.getTweetText());
            }
            else if (action == FacebookAccountConnector.ACTION_UPDATE_STATUS)
            {
               Toast.makeText(getActivity(), getResources().getString(R.string.str_status_updated), Toast.LENGTH_SHORT).show();
            }
            break;
      }     
   }

   public void onAccountActionFailed(AccountType accountType, int action, Bundle error)
   {
      
   }
   
   public void onDataRetrieved(DataType dataType, APIRequest request, boolean fromCache)
   {
      // Data can arrive after the fragment has detached. getResources would then throw
      // IllegalStateException, so the reply is dropped.
      if (!isAdded())
      {
         return;
      }
      
      // Reads the prize state that DataManager keeps, not anything carried by the request
      // argument.
      PrizeModel prizeModel = DataManager.getInstance().getPrizeStateData();
      
      // With no model or no prize, the steps screen is shown and the progress animation is left as
      // it is.
      if (prizeModel == null)
      {
         showRedemptionSteps();
      }
      else
      {
         Prize prize = prizeModel.getPrize();
         
         if (prize == null)
         {
            showRedemptionSteps();
         }
         else
         {
            hideProgessAnimation();
            
            // Prize state ids start at 1, so id 1 maps to values()[0], id 2 to values()[1], and so
            // on. An id outside 1 to the number of constants throws
            // ArrayIndexOutOfBoundsException. A state with no case below leaves the current screen
            // unchanged.
            GiveawayPrizeState prizeState = GiveawayPrizeState.values()[prize.getPrizeStateId() - 1];
            
            switch (prizeState)
            {
               case AWARDED:
               case VIEWED:
                  showRedemptionSteps();
                  break;
                  
               case REDEEMABLE:
                  showRedemptionCode();
                  break;
                  
               case REDEEMED:
                  showCongradulations();
                  break;
               
            }
         }
      }
   }

   /**
    * Errors are ignored, so the progress animation keeps running and no screen is chosen.
    */
   public void onDataRetrievalError(DataType dataType, APIRequest request, APICommunicatorStatus status)
   {      
   }
}
