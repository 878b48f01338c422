/*
 * Shows live battery readings and a charge gauge. While the fragment is resumed it registers a
 * receiver with the filter from BatteryInfoService. Each broadcast is unpacked field by field,
 * every value is formatted into its TextView, and the level also rotates the gauge pointer. The
 * receiver is unregistered on pause, so registration in onFragmentResume and removal in
 * onFragmentPause must stay paired. Tapping the usage row opens the system power usage screen.
 */
package com.rennera.security.virusguard.ui.fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import com.rennera.security.virusguard.R;
import com.rennera.security.virusguard.core.BatteryInfoService;
import com.rennera.security.virusguard.helpers.ExceptionsHelper;

public class BatteryDetailFragment extends Fragment implements View.OnClickListener {

	/**
	 * Gauge pointer found in onFragmentInitialize; setBatteryLevel skips the animation while it is
	 * null.
	 */
	private View mGaugeView;
	
	/**
	 * Last computed charge percent, 0 to 100 while level stays within scale.
	 */
	private int mLevelValue = 0;
	/**
	 * Angle in degrees the pointer currently rests at. -90 is the empty end of the 180 degree
	 * sweep, and each new animation starts from this value.
	 */
	private float mLastValue = -90;
	
	public void onClick(View v){
		try{
			Intent intentBatteryUsage;			
			
			// If no activity handles this action, startActivity throws and the catch below reports
			// it instead of letting the click fail.
			intentBatteryUsage = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
			startActivity(intentBatteryUsage);
		}
		
		catch(Exception ex){
			ExceptionsHelper.manage(getContext(), ex);
		}
	}
	
	@Override
	protected int getContentView(){
		return R.layout.fragment_battery_detail;
	}
	
	@Override
	protected int getTitle(){
		return R.string.actionbar_title_battery_status;
	}
	
	@Override
	protected void onFragmentInitialize(){
		/* Bind Command */
		getView().findViewById(R.id.Battery_UsageLayout).setOnClickListener(this);
		// Kept in a field because every battery broadcast animates it again.
		mGaugeView = getView().findViewById(R.id.Battery_LevelGauge);

	}

	/**
	 * Registered on every resume and released in onFragmentPause, so no broadcast updates the
	 * views while the fragment is paused.
	 */
	@Override
	public void onFragmentResume(){
		
		/* Load Battery Info */
		getActivity().registerReceiver(this.mBatteryChangeReceiver, BatteryInfoService.getInstance(getContext()).getIntentFilter());
	}
	
	@Override
	public void onFragmentPause(){
		getActivity().unregisterReceiver(this.mBatteryChangeReceiver);
		
		// Reset so that after the next resume the pointer sweeps up again from the empty end
		// rather than from the old level.
		mLastValue = -90.0f;
	}

	/**
	 * Converts a 0 to 100 percent into a pointer angle between -90 and 90. For 45 percent: 45 /
	 * 100 * 180 = 81, minus 90 gives -9 degrees, animated from mLastValue. The pivot sits at half
	 * the view's width and 95 percent of its height.
	 */
	private Animation getLevelAnimation(int value){
		float progressValue = 0;
		float destinyValue = 0;
		// Progress  
		progressValue  = (float)value / 100.0f * 180f; // 180 degree
		//Pointer starts from -90 degree.
		destinyValue = progressValue - 90; 
		
		RotateAnimation animation = new RotateAnimation(mLastValue, destinyValue, RotateAnimation.RELATIVE_TO_SELF,0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.95f);
		animation.setInterpolator(new DecelerateInterpolator());
		// Filling before and after holds the start angle before the one second run and the end
		// angle once it finishes, so the pointer stays put until the next broadcast.
		animation.setFillBefore(true);
		animation.setFillAfter(true);
		animation.setDuration(1000);
		
		// Stored so the next broadcast animates from this angle instead of from -90.
		mLastValue = destinyValue;
		
		return animation;
	}

	@SuppressLint("NewApi") 
	private BroadcastReceiver mBatteryChangeReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// All reads share one try, so an exception stops the remaining fields from updating
			// and is handed to ExceptionsHelper. getInt returns 0 for a missing extra.
			try{
				int batteryStatus;
				int batteryVoltage;
				
				int batteryLevel;
				int batteryScale;
				int batteryHealth;
				
				int batteryPlugged;
				int batteryTemperature;
				
				String batteryTechnology;
				
				batteryStatus = intent.getExtras().getInt(BatteryManager.EXTRA_STATUS);
				setBatteryStatus(batteryStatus);
				
				// Voltage arrives in millivolts and is converted by setBatteryVoltage.
				batteryVoltage = intent.getExtras().getInt(BatteryManager.EXTRA_VOLTAGE);
				setBatteryVoltage(batteryVoltage);
				
				// Level and scale are read together so the percentage can be derived from their
				// ratio.
				batteryLevel = intent.getExtras().getInt(BatteryManager.EXTRA_LEVEL);
				batteryScale = intent.getExtras().getInt(BatteryManager.EXTRA_SCALE);
				setBatteryLevel(batteryLevel, batteryScale);
				
				batteryHealth = intent.getExtras().getInt(BatteryManager.EXTRA_HEALTH);
				setBatteryHeaalth(batteryHealth);
				
				batteryPlugged = intent.getExtras().getInt(BatteryManager.EXTRA_PLUGGED);
				setBatteryPlugged(batteryPlugged);
				
				// Temperature arrives in tenths of a degree Celsius.
				batteryTemperature = intent.getExtras().getInt(BatteryManager.EXTRA_TEMPERATURE);
				setBatteryTemperature(batteryTemperature);
				
				batteryTechnology = intent.getExtras().getString(BatteryManager.EXTRA_TECHNOLOGY);
				setBatteryTechnology(batteryTechnology);
			}
			
			catch(Exception ex){
				ExceptionsHelper.manage(BatteryDetailFragment.this, ex);
			}
	    }
	};
	
	private void setBatteryStatus(int status){
		int resourceId = R.string.BATTERY_STATUS_UNKNOWN;
		
		switch(status){
			// Any other value keeps the UNKNOWN default.
			case BatteryManager.BATTERY_STATUS_UNKNOWN: resourceId = R.string.BATTERY_STATUS_UNKNOWN; break;
			case BatteryManager.BATTERY_STATUS_CHARGING: resourceId = R.string.BATTERY_STATUS_CHARGING; break;
			case BatteryManager.BATTERY_STATUS_DISCHARGING: resourceId = R.string.BATTERY_STATUS_DISCHARGING; break;
			case BatteryManager.BATTERY_STATUS_NOT_CHARGING: resourceId = R.string.BATTERY_STATUS_NOT_CHARGING; break;
			case BatteryManager.BATTERY_STATUS_FULL: resourceId = R.string.BATTERY_STATUS_FULL; break;
		}
		
		((TextView) getView().findViewById(R.id.Battery_Status)).setText(getContext().getResources().getString(resourceId));
	}

	private void setBatteryVoltage(int voltage){
		// 4200 millivolts becomes 4.2. The same formatted text goes to both the small and the
		// large label.
		float newVoltage = voltage/1000.0f;
		
		((TextView) getView().findViewById(R.id.Battery_Voltage)).setText(getContext().getResources().getString(R.string.pattern_voltage, newVoltage));
		((TextView) getView().findViewById(R.id.Battery_VoltageBig)).setText(getContext().getResources().getString(R.string.pattern_voltage, newVoltage));
	}
	
	private void setBatteryTemperature(int temperature){
		// A reading of 285 becomes 28.5 before formatting.
		float newTemperature = (float)temperature/10.0f ;
		
		((TextView) getView().findViewById(R.id.Battery_Temperature)).setText(getContext().getResources().getString(R.string.pattern_temperature, newTemperature));
	}
	
	private void setBatteryLevel(int level, int scale){
		// The percentage truncates toward zero. Level 50 of scale 200 gives 25, and level 1 of
		// scale 3 gives 33.33, stored as 33.
		mLevelValue = (int)((float)level/(float)scale*100f);
		
		((TextView) getView().findViewById(R.id.Battery_Level)).setText(getContext().getResources().getString(R.string.pattern_level, mLevelValue));
		((TextView) getView().findViewById(R.id.Battery_LevelBig)).setText(getContext().getResources().getString(R.string.pattern_level, mLevelValue));
		
		if (mGaugeView != null) {
			mGaugeView.startAnimation(getLevelAnimation(mLevelValue));
		}
	}
	
	private void setBatteryHeaalth(int batteryHealth){
		int resourceId = R.string.BATTERY_HEALTH_UNKNOWN;
		
		switch(batteryHealth){
			// Any other value keeps the UNKNOWN default.
			case BatteryManager.BATTERY_HEALTH_UNKNOWN: resourceId = R.string.BATTERY_HEALTH_UNKNOWN; break;
			case BatteryManager.BATTERY_HEALTH_GOOD: resourceId = R.string.BATTERY_HEALTH_GOOD; break;
			case BatteryManager.BATTERY_HEALTH_OVERHEAT: resourceId = R.string.BATTERY_HEALTH_OVERHEAT; break;
			case BatteryManager.BATTERY_HEALTH_DEAD: resourceId = R.string.BATTERY_HEALTH_DEAD; break;
			case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE: resourceId = R.string.BATTERY_HEALTH_OVER_VOLTAGE; break;
			case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE: resourceId = R.string.BATTERY_HEALTH_UNSPECIFIED_FAILURE; break;
			case BatteryManager.BATTERY_HEALTH_COLD: resourceId = R.string.BATTERY_HEALTH_COLD; break;
		}
		
		((TextView) getView().findViewById(R.id.Battery_Health)).setText(getContext().getResources().getString(resourceId));
	}
	
	private void setBatteryPlugged(int plugged){
		int resourceId;
		switch(plugged){
			case BatteryManager.BATTERY_PLUGGED_AC: resourceId = R.string.BATTERY_PLUGGED_AC; break;  
			case BatteryManager.BATTERY_PLUGGED_USB: resourceId = R.string.BATTERY_PLUGGED_USB; break;
			case BatteryManager.BATTERY_PLUGGED_WIRELESS: resourceId = R.string.BATTERY_PLUGGED_WIRELESS; break;
			// Covers 0, which is reported while running on battery, and any value not matched
			// above.
			default: resourceId = R.string.BATTERY_PLUGGED_UNKNOW; break;
		}
		
		/* Plugged */
		((TextView) getView().findViewById(R.id.Battery_Plugged)).setText(getContext().getResources().getString(resourceId));
	}
	
	private void setBatteryTechnology(String technology){
		/* Technology */
		((TextView) getView().findViewById(R.id.Battery_Technology)).setText(technology);
	}
}
