/*
 * Shows a campaign's name and description, whether the user is taking part, and a one-row action
 * list for turning Bluetooth on. Taking part is judged only by whether Bluetooth is enabled.
 * onAttach takes the campaign from the host activity, onCreate registers a receiver for Bluetooth
 * state changes and onDestroy unregisters it. onViewCreated builds the views. Whenever the adapter
 * settles on or off, the receiver refreshes both the list's indicator and the status text.
 */
package com.bellalor.volume.fragment;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellalor.volume.activities.CampaignInfoActivity;
import com.bellalor.volume.adapters.CampaignInfoAdapter;
import com.bellalor.volume.managers.SkinManager;
import com.bellalor.volume.objects.Campaign;
import com.bellalor.wil.R;

import java.util.ArrayList;

public class CampaignInfoFragment extends BaseFragment implements AdapterView.OnItemClickListener
{
   public static final String TAG = CampaignInfoFragment.class.getSimpleName();
   
   /**
    * Filled in onAttach, which runs before onViewCreated, so the name and description are
    * available when initPhoneViews reads them.
    */
   private Campaign               _campaign;
   private BluetoothAdapter       _bluetoothAdapter;
   private ListView               _actionList;
   private CampaignInfoAdapter    _actionAdapter;
   private TextView               _statusText;

   @Override
   public void onAttach(Activity activity)
   {
      super.onAttach(activity);
      
      // The cast requires the host to be a CampaignInfoActivity; any other host throws
      // ClassCastException here.
      CampaignInfoActivity hostActivity = (CampaignInfoActivity)activity;
      
      _campaign = hostActivity.getCampaign();
   }
   
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
   {
      super.onCreateView(inflater, container, savedInstanceState);
      
      View view = inflater.inflate(R.layout.fragment_campaign_info, container, false);
      
      return view;
   }
   
   @Override
   public void onViewCreated(View view, Bundle savedInstanceState)
   {
      super.onViewCreated(view, savedInstanceState);
      
      // This must be set before the views are built, because initPhoneViews calls updateStatus and
      // getIndicatorStatuses, and both read it. It is null on a device without Bluetooth, which
      // counts as Bluetooth off.
      _bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
      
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
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      
      Activity hostActivity = getActivity();
      
      // The receiver is registered on the host activity, so onDestroy must unregister it from that
      // same activity to keep the registration paired.
      if (hostActivity != null)
      {
         IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
      
         hostActivity.registerReceiver(_broadcastReceiver, filter);
      }
   }
   
   @Override
   public void onDestroy()
   {
      super.onDestroy();
      
      Activity hostActivity = getActivity();
      
      if (hostActivity != null)
      {
         // Unregistering a receiver that was never registered throws IllegalArgumentException, so
         // this only works when the registration in onCreate took place.
         hostActivity.unregisterReceiver(_broadcastReceiver);
      }
   }
   
   private void initPhoneViews(View view)
   {
      SkinManager skinManager = SkinManager.getInstance();

      TextView titlebarTextView = (TextView)view.findViewById(R.id.campaign_info_titlebar_title);
      
      titlebarTextView.setTextColor(skinManager.getTitleBarTextColour());

      RelativeLayout titlebarLayout = (RelativeLayout)view.findViewById(R.id.campaign_info_titlebar);
      
      Drawable drawable = getResources().getDrawable(R.drawable.dialog_title_background);
      
      // SRC_ATOP keeps the drawable's shape and transparency and paints the skin's title bar
      // colour over its opaque pixels.
      drawable.setColorFilter(skinManager.getTitleBarColour(), PorterDuff.Mode.SRC_ATOP);
      titlebarLayout.setBackgroundDrawable(drawable);
      
      ImageButton cancelButton = (ImageButton)view.findViewById(R.id.campaign_info_cancel_button);
      
      cancelButton.setOnClickListener(new View.OnClickListener()
      {
         public void onClick(View view)
         {
            Activity hostActivity = getActivity();
            
            if (hostActivity != null)
            {
               hostActivity.finish();
            }
         }
      });
      
      Drawable cancelDrawable = cancelButton.getDrawable();
      
      cancelDrawable.setColorFilter(skinManager.getTitleBarTextColour(), PorterDuff.Mode.SRC_ATOP);
      
      cancelButton.setImageDrawable(cancelDrawable);
      
      TextView titleTextView = (TextView)view.findViewById(R.id.campaign_info_title_text);
      
      titleTextView.setTextColor(skinManager.getPrimaryFontColor());
      titleTextView.setText(_campaign.getName());
      
      TextView subText = (TextView)view.findViewById(R.id.campaign_info_sub_text);
      
      subText.setTextColor(skinManager.getPrimaryFontColor());
      subText.setText(_campaign.getDescription());
     
      _statusText = (TextView)view.findViewById(R.id.campaign_info_participating_text);
      
      _actionList = (ListView)view.findViewById(R.id.campaign_info_action_listview);
      
      // The list holds exactly one row, so position 0 in onItemClick is the turn-on-Bluetooth row.
      // The indicator list from getIndicatorStatuses has one matching element at index 0.
      ArrayList<String> actionList = new ArrayList<String>();
      
      actionList.add(getResources().getString(R.string.str_turn_on_bluetooth));
         
      _actionAdapter = new CampaignInfoAdapter(_actionList.getContext(), actionList, getIndicatorStatuses());
      _actionList.setAdapter(_actionAdapter);
      _actionList.setOnItemClickListener(this);
      
      // This runs after _actionList is assigned, because updateStatus shows or hides that list.
      updateStatus();
   }
   
   /**
    * Tablets use the same view setup as phones.
    */
   private void initTabletViews(View view)
   {
      initPhoneViews(view);
   }
   
   /**
    * Bluetooth on counts as taking part: the text turns green and the action list is hidden.
    * Bluetooth off, or no adapter at all, turns the text red and shows the list so the user can
    * switch Bluetooth on.
    */
   private void updateStatus()
   {
      boolean isParticipating = true;
      
      if (_bluetoothAdapter == null || !_bluetoothAdapter.isEnabled())
      {
         isParticipating = false;
      }
      
      // now get the views and update
      if (!isParticipating)
      {
         _statusText.setTextColor(Color.RED);
         _statusText.setText(getResources().getString(R.string.str_not_participating));
         _actionList.setVisibility(View.VISIBLE);
      }
      else
      {
         _statusText.setTextColor(Color.GREEN);
         _statusText.setText(getResources().getString(R.string.str_are_participating));
         _actionList.setVisibility(View.GONE);
      }
   }
   
   /**
    * Builds one Boolean per action row, in row order. Index 0 is true only when an adapter exists
    * and is enabled.
    */
   private ArrayList<Boolean> getIndicatorStatuses()
   {
      ArrayList<Boolean> indicatorList = new ArrayList<Boolean>();
      
      if (_bluetoothAdapter == null || !_bluetoothAdapter.isEnabled())
      {
         indicatorList.add(false);
      }
      else
      {
         indicatorList.add(true);
      }
      
      return indicatorList;
   }

   public void onItemClick(AdapterView<?> listView, View view, int position, long id)
   {
      switch (position)
      {
         case 0:
            // enable() returns before the radio is on, so the screen does not change here. It
            // changes later, when the STATE_ON broadcast reaches the receiver. Nothing happens if
            // there is no adapter or Bluetooth is already on.
            if (_bluetoothAdapter != null && !_bluetoothAdapter.isEnabled())
            {
               _bluetoothAdapter.enable();
            }
            break;
      }
   }
   
   private final BroadcastReceiver _broadcastReceiver = new BroadcastReceiver()
   {
      @Override
      public void onReceive(Context context, Intent intent)
      {
         String action = intent.getAction();
          
         if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED))
         {
            // A missing extra gives ERROR, which matches no case. The transitional TURNING_ON and
            // TURNING_OFF states are also ignored, so only settled states refresh the screen.
            final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
               
            switch (state)
            {
               case BluetoothAdapter.STATE_OFF:
                  // The status is read again from the adapter instead of from the broadcast's
                  // state value, so the OFF and ON branches do the same work.
                  _actionAdapter.setIndicatorStatuses(getIndicatorStatuses());
                  updateStatus();
                  break;
                   
               case BluetoothAdapter.STATE_ON:
                  _actionAdapter.setIndicatorStatuses(getIndicatorStatuses());
                  updateStatus();
                  break;
            }
         }
      }
   };
}
