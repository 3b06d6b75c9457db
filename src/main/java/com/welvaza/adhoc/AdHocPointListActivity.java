/*
 * Screen for picking a vehicle for an ad hoc booking. Tapping either vehicle image stores that
 * vehicle's display name from string resources and opens AdHocPointFormActivity with the name in
 * the vehicleType extra. The back image acts like the system back key. The screen reuses the
 * hourly-on-hire list layout and only changes the title text after setup.
 */
package com.welvaza.adhoc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvaza.R;

public class AdHocPointListActivity extends Activity implements View.OnClickListener {

	private ImageView imageViewBackArrow;
	private TextView textViewTitle;
	private ImageView imageViewBenz;
	private ImageView imageViewToyota;
	private String vehicleType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hourlyonhirelist);
		initialization();
		textViewTitle.setText(getResources().getString(R.string.adhoc_tv_title));
	}

	private void initialization() {
		// Starts empty so the field never holds null before a vehicle is tapped.
		vehicleType = "";
		textViewTitle = (TextView) findViewById(R.id.hohListTextViewTitle);
		imageViewBackArrow = (ImageView) findViewById(R.id.hohListImageViewBack);
		imageViewBenz = (ImageView) findViewById(R.id.hohImageViewBenz);
		imageViewToyota = (ImageView) findViewById(R.id.hohImageViewToyota);

		imageViewBackArrow.setOnClickListener(this);
		imageViewBenz.setOnClickListener(this);
		imageViewToyota.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hohListImageViewBack:
			onBackPressed();

			break;
		case R.id.hohImageViewBenz:
			vehicleType = getResources().getString(R.string.atlist_car_benz);
			showFormActivity(vehicleType);
			break;
		case R.id.hohImageViewToyota:
			vehicleType = getResources().getString(R.string.atlist_car_toyota);
			showFormActivity(vehicleType);
			break;

		default:
			break;
		}
	}

	private void showFormActivity(String vehicleType) {
		Intent intent = new Intent(this, AdHocPointFormActivity.class);
		// The extra is stored under the key vehicleType, and the receiving activity must read it
		// with that same key.
		intent.putExtra("vehicleType", vehicleType);
		startActivity(intent);

	}
}
