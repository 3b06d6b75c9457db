/*
 * Two-step picker for an airport transfer. The first step shows the vehicle images, and tapping
 * one stores the vehicle's name and swaps to a panel offering arrival or departure. Choosing a
 * direction opens AirportTransferFormActivity with the vehicleType and transportationType extras.
 * The choice panel's tag, "active" or "inactive", mirrors whether it is visible, and onBackPressed
 * reads that tag to decide whether to return to the vehicle step or leave the screen.
 */
package com.welvaza.airporttranfer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welvaza.R;

public class AirportTransferListActivity extends Activity implements View.OnClickListener {

	private ImageView imageViewBenz;
	private ImageView imageViewToyota;
	private LinearLayout linearLayoutVehicles;
	private LinearLayout linearLayoutChoose;
	private LinearLayout linearLayoutArrival;
	private LinearLayout linearLayoutDeparture;
	private ImageView imageViewbackArrow;
	private String vehicleType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_airporttransferlist);
		initialization();
	}

	private void initialization() {

		linearLayoutVehicles = (LinearLayout) findViewById(R.id.airportTransferLinearlayoutVehicles);
		imageViewbackArrow = (ImageView) findViewById(R.id.airportTransferListImageViewBack);
		imageViewBenz = (ImageView) findViewById(R.id.airportTransferImageViewBenz);
		imageViewToyota = (ImageView) findViewById(R.id.airportTransferImageViewToyota);

		imageViewBenz.setOnClickListener(this);
		imageViewToyota.setOnClickListener(this);
		imageViewbackArrow.setOnClickListener(this);

		linearLayoutChoose = (LinearLayout) findViewById(R.id.airportTransferListLinearLayoutChoose);
		linearLayoutArrival = (LinearLayout) findViewById(R.id.airportTransferListLinearLayoutArrival);
		linearLayoutDeparture = (LinearLayout) findViewById(R.id.airportTransferListLinearLayoutDeparture);

		// The panel starts hidden and tagged inactive, so the tag is set before any back press can
		// read it.
		linearLayoutChoose.setVisibility(View.GONE);
		linearLayoutChoose.setTag("inactive");

		linearLayoutArrival.setOnClickListener(this);
		linearLayoutDeparture.setOnClickListener(this);

		makeTransportationVisible();

	}

	@Override
	public void onBackPressed() {
		// The inactive tag means the vehicle step is showing, so back leaves the screen; otherwise
		// back only returns to the vehicle step. The header back image calls this method too, so
		// both back paths behave the same.
		if (linearLayoutChoose.getTag().equals("inactive")) {
			super.onBackPressed();
		} else {
			makeTransportationVisible();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.airportTransferListImageViewBack:
			onBackPressed();
			break;
		case R.id.airportTransferImageViewBenz:
			makeTransportationInVisible();
			vehicleType = getResources().getString(R.string.atlist_car_benz);
			break;

		case R.id.airportTransferImageViewToyota:
			makeTransportationInVisible();
			vehicleType = getResources().getString(R.string.atlist_car_toyota);
			break;
		case R.id.airportTransferListLinearLayoutArrival:
			callFormActivity(getResources().getString(R.string.atf_arrival));
			break;
		case R.id.airportTransferListLinearLayoutDeparture:
			callFormActivity(getResources().getString(R.string.atf_departure));
			break;

		default:
			break;
		}
	}

	private void callFormActivity(String type) {
		Intent intent = new Intent(this, AirportTransferFormActivity.class);
		// Only the vehicle taps reveal the direction panel, and they also set vehicleType, so the
		// field holds a vehicle name by the time a direction is tapped.
		intent.putExtra("vehicleType", vehicleType);
		intent.putExtra("transportationType", type);
		startActivity(intent);
	}

	private void makeTransportationInVisible() {
		// Both helpers set the visibility and the tag together, which keeps the tag in step with
		// what onBackPressed expects.
		linearLayoutVehicles.setVisibility(View.GONE);
		linearLayoutChoose.setVisibility(View.VISIBLE);
		linearLayoutChoose.setTag("active");
	}

	private void makeTransportationVisible() {
		linearLayoutVehicles.setVisibility(View.VISIBLE);
		linearLayoutChoose.setVisibility(View.GONE);
		linearLayoutChoose.setTag("inactive");
	}
}
