/*
 * Shows a vehicle picker where tapping one of two vehicle images opens HourlyOnHireFormActivity,
 * passing that vehicle's display string from resources as the "vehicleType" extra, while the back
 * image acts like the system back key. initialization has to run after setContentView, because it
 * looks the image views up in that layout.
 */
package com.welvaza.hourlyonhire;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.welvaza.R;

public class HourlyOnHireListActivity extends Activity implements View.OnClickListener{
	
	/**
	 * Starts as an empty string and is overwritten with the chosen vehicle's resource string just
	 * before each form launch.
	 */
	private String vehicleType;
	private ImageView imageViewBackArrow, imageViewBenz, imageViewToyota;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hourlyonhirelist);
		initialization();
	}

	private void initialization() {
		vehicleType="";
		
		imageViewBackArrow=(ImageView)findViewById(R.id.hohListImageViewBack);
		imageViewBenz=(ImageView)findViewById(R.id.hohImageViewBenz);
		imageViewToyota=(ImageView)findViewById(R.id.hohImageViewToyota);
		
		imageViewBackArrow.setOnClickListener(this);
		imageViewBenz.setOnClickListener(this);
		imageViewToyota.setOnClickListener(this);
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.hohListImageViewBack:
			onBackPressed();
			break;
		case R.id.hohImageViewBenz:		
			// The text sent on is the localized resource string itself, so the form screen
			// receives whatever R.string.atlist_car_benz holds in the current locale.
			vehicleType=getResources().getString(R.string.atlist_car_benz);
			showFormActivity(vehicleType);
			break;
		case R.id.hohImageViewToyota:
			vehicleType=getResources().getString(R.string.atlist_car_toyota);
			showFormActivity(vehicleType);
			break;
		default:
			break;
		}
	}

	private void showFormActivity(String vehicleType) {
		Intent formIntent=new Intent(HourlyOnHireListActivity.this,HourlyOnHireFormActivity.class);
		// The key "vehicleType" is the contract with the form screen, which has to read the extra
		// under this same name.
		formIntent.putExtra("vehicleType", vehicleType);
		startActivity(formIntent);		
	}
}
