/*
 * Shows a signed-in user's bookings in three stages on one screen: a chooser for the service type,
 * a paged list of that type's bookings, and the detail of one booking. The list view's tag
 * ("invisible", "visible" or "gone") records which stage is showing, and onBackPressed reads it to
 * step back from detail to list to chooser before leaving. Choosing a type sets serviceId, resets
 * paging and asks the "allbookings" endpoint for the first page. Later pages are requested from
 * onScroll as the list reaches its end, and serviceCaller parses each reply and routes it by
 * endpoint.
 */
package com.welvaza.bookingrecord;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welvaza.R;
import com.welvaza.adapter.BookingRecordsAdapter;
import com.welvaza.handleservice.CallWebService;
import com.welvaza.handleservice.ServicesListenerInter;
import com.welvaza.model.BookingDetailResponse;
import com.welvaza.model.BookingRecordResponse;
import com.welvaza.model.ResponseHandler;
import com.welvaza.utility.CustomListView;
import com.welvaza.utility.ExceptionHandler;
import com.welvaza.utility.NetworkConnectionHandler;
import com.welvaza.utility.OnDetectScrollListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookingRecordActivity extends Activity implements View.OnClickListener, AbsListView.OnScrollListener
{
	/**
	 * One parser reused to turn every reply string into a ResponseHandler.
	 */
	private Gson gson;
	/**
	 * App-private preferences named after the app; supply the user id and the chosen locale.
	 */
	private SharedPreferences preferences;
	private CallWebService callWebService;
	/**
	 * Rebuilt before each request, so it only ever holds the parameters of the latest call.
	 */
	private Map<String, String> postParameters;
	private ResponseHandler responseHandler;

	private ImageView imageViewBackArrow;
	private ScrollView scrollViewBookingDetail;
	private LinearLayout linearLayoutBookingDetail;
	private LinearLayout linearLayoutChooseRecords;
	private CustomListView listViewBookingRecords;
	private TextView textViewAirportTransfer;
	private TextView textViewHourlyOnHire;
	private TextView textViewAdhocPoint;

	private TextView textViewReferenceNumber;
	private TextView textViewPassengerName;
	private TextView textViewPickupDate;
	private TextView textViewDistrict;
	private TextView textViewPickupPoint;
	private TextView textViewContactNumber;
	private TextView textViewEmail;
	private TextView textViewNoOfPassenger;
	private TextView textViewNoOfLuggage;
	private TextView textViewTotalAmount;
	
	private TextView textViewOne;
	private TextView textViewTwo;
	private TextView textViewThree;
	
	/**
	 * Detail of the booking last fetched from "singlebooking"; read by showBookingDetail.
	 */
	private BookingDetailResponse bookingDetail;
	/**
	 * Grows across pages: the first reply becomes the list and each later reply is appended to it.
	 */
	private List<BookingRecordResponse> bookingRecords;
	/**
	 * 0 until a type is chosen, then 1, 2 or 3; sent with every request and used to pick the
	 * detail layout.
	 */
	private int serviceId;

	private BookingRecordsAdapter bookingRecordAdapter;

	/**
	 * Page number sent with the next list request; starts at 1 for each chosen type.
	 */
	private int page;
	private int limit;
	/**
	 * Paging lock: 1 while a page request is out or paging has stopped, 0 when onScroll may ask
	 * for the next page.
	 */
	private int loadOne;
	/**
	 * Footer row at the end of the list; removed when the server answers status 40 and added back
	 * on the next type choice.
	 */
	private View loadMoreView;
	/**
	 * True blocks paging; set while the user scrolls up or after status 40, cleared on downward
	 * scroll or a new type choice.
	 */
	private boolean loadingMore;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_booking_record_list);
		// All views and listeners are bound here before any click or scroll can reach the handlers
		// below.
		initialization();
	}

	private void initialization()
	{
		gson = new Gson();
		preferences = getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
		// No type chosen yet, so no request is made until one of the three chooser items is
		// tapped.
		serviceId = 0;

		imageViewBackArrow = (ImageView) findViewById(R.id.bookingRecordImageViewBack);

		listViewBookingRecords = (CustomListView) findViewById(R.id.bookingRecordListViewRecords);
		listViewBookingRecords.setOnScrollListener(this);
		// The list starts hidden, and its tag says so, so a back press on the chooser stage falls
		// through to closing the activity.
		listViewBookingRecords.setVisibility(View.GONE);
		listViewBookingRecords.setTag("invisible");
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		loadMoreView = inflater.inflate(R.layout.loadmore, null);
		// The footer is attached before any adapter is set; manageCallingBookings checks the
		// footer count before adding it again.
		listViewBookingRecords.addFooterView(loadMoreView);
		imageViewBackArrow.setOnClickListener(this);

		scrollViewBookingDetail = (ScrollView) findViewById(R.id.bookingRecordScrollView);
		linearLayoutBookingDetail = (LinearLayout) findViewById(R.id.bookingRecordLinearLayoutDetail);
		linearLayoutChooseRecords = (LinearLayout) findViewById(R.id.bookingRecordLinearLayoutChooseRecords);
		textViewAirportTransfer = (TextView) findViewById(R.id.bookingRecordTextViewAirportTransfer);
		textViewHourlyOnHire = (TextView) findViewById(R.id.bookingRecordTextViewHourlyOnHire);
		textViewAdhocPoint = (TextView) findViewById(R.id.bookingRecordTextViewAdhocPoint);

		// Initial stage is the chooser: the scroll view is visible, but only its chooser block is
		// showing and the detail block is gone.
		scrollViewBookingDetail.setVisibility(View.VISIBLE);
		linearLayoutBookingDetail.setVisibility(View.GONE);
		linearLayoutChooseRecords.setVisibility(View.VISIBLE);
		linearLayoutChooseRecords.setTag("visible");
		textViewAirportTransfer.setOnClickListener(this);
		textViewHourlyOnHire.setOnClickListener(this);
		textViewAdhocPoint.setOnClickListener(this);

		textViewReferenceNumber = (TextView) findViewById(R.id.bookingRecordTextViewReferenceNumber);
		textViewPassengerName = (TextView) findViewById(R.id.bookingRecordTextViewPassengerName);
		textViewPickupDate = (TextView) findViewById(R.id.bookingRecordTextViewPickupDate);
		textViewDistrict = (TextView) findViewById(R.id.bookingRecordTextViewDistrict);
		textViewPickupPoint = (TextView) findViewById(R.id.bookingRecordTextViewPickupPoint);
		textViewContactNumber = (TextView) findViewById(R.id.bookingRecordTextViewContactNumber);
		textViewEmail = (TextView) findViewById(R.id.bookingRecordTextViewEmail);
		textViewNoOfPassenger = (TextView) findViewById(R.id.bookingRecordTextViewNoPassenger);
		textViewNoOfLuggage = (TextView) findViewById(R.id.bookingRecordTextViewNoLuggage);
		textViewTotalAmount = (TextView) findViewById(R.id.bookingRecordTextViewTotalAmount);
		
		textViewOne = (TextView) findViewById(R.id.bookingRecordTextView1);
		textViewTwo = (TextView) findViewById(R.id.bookingRecordTextView2);
		textViewThree = (TextView) findViewById(R.id.bookingRecordTextView3);
		
		// These three rows are used only by some booking types, so they start hidden and are
		// revealed in showBookingDetail.
		textViewOne.setVisibility(View.GONE);
		textViewTwo.setVisibility(View.GONE);
		textViewThree.setVisibility(View.GONE);
	}

	private void callServiceForBookingRecords(int limit, int page)
	{
		postParameters = new HashMap<String, String>();
		// The stored user id is sent, or an empty string when none has been saved.
		postParameters.put("user_id", preferences.getString("userId", ""));
		postParameters.put("service_id", String.valueOf(serviceId));
		postParameters.put("limit", String.valueOf(limit));
		postParameters.put("page", String.valueOf(page));
		// Only airport transfers (type 1) ask the server to sort by the "eta" field in ascending
		// order; the other types use the server's default order.
		if (serviceId == 1)
		{
			postParameters.put("sort_by", "eta");
			postParameters.put("order_by", "ASC");
		}
		serviceCaller(postParameters, "allbookings");
	}

	@Override
	public void onBackPressed()
	{
		// Detail stage (tag "gone") goes back to the list, list stage (tag "visible") goes back to
		// the chooser, and any other tag leaves the activity.
		if (listViewBookingRecords.getTag().equals("visible"))
		{
			if (bookingRecordAdapter != null)
			{
				// Leaving the list empties the adapter and sets loadOne to 1, so scroll callbacks
				// fired while the list hides cannot request more pages.
				bookingRecordAdapter.clearAdapter();
			}
			loadOne = 1;
			listViewBookingRecords.setVisibility(View.GONE);
			listViewBookingRecords.setTag("invisible");
			scrollViewBookingDetail.setVisibility(View.VISIBLE);
			linearLayoutBookingDetail.setVisibility(View.GONE);
			linearLayoutChooseRecords.setVisibility(View.VISIBLE);
			linearLayoutChooseRecords.setTag("visible");
		}
		else if (listViewBookingRecords.getTag().equals("gone"))
		{
			scrollViewBookingDetail.setVisibility(View.GONE);
			// The ten detail fields are cleared so the next booking opened does not briefly show
			// old values.
			resetBookingDetail();
			listViewBookingRecords.setVisibility(View.VISIBLE);
			listViewBookingRecords.setTag("visible");
			
			// The extra rows are hidden again, because types 1 and 2 do not always set them and
			// would otherwise show stale text.
			textViewOne.setVisibility(View.GONE);
			textViewTwo.setVisibility(View.GONE);
			textViewThree.setVisibility(View.GONE);
		}
		else
		{
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.bookingRecordImageViewBack:
				// The on-screen back arrow uses the same staged navigation as the hardware back
				// key.
				onBackPressed();
				break;
			case R.id.bookingRecordTextViewAirportTransfer:
				// Each chooser item sets its type number first, because both the request and later
				// detail rendering read serviceId.
				serviceId = 1;
				manageCallingBookings();
				// manageCallingBookings must run first, since it sets limit to 5 and page to 1
				// before they are passed here.
				callServiceForBookingRecords(limit, page);
				break;
			case R.id.bookingRecordTextViewHourlyOnHire:
				serviceId = 2;
				manageCallingBookings();
				callServiceForBookingRecords(limit, page);
				break;
			case R.id.bookingRecordTextViewAdhocPoint:
				serviceId = 3;
				manageCallingBookings();
				callServiceForBookingRecords(limit, page);
				break;
		}
	}

	private void manageCallingBookings()
	{
		// Clearing loadingMore undoes a stop left by status 40 for an earlier type.
		loadingMore = false;
		limit = 5;
		page = 1;
		scrollViewBookingDetail.setVisibility(View.GONE);
		linearLayoutChooseRecords.setVisibility(View.GONE);
		linearLayoutChooseRecords.setTag("invisible");
		listViewBookingRecords.setVisibility(View.VISIBLE);
		listViewBookingRecords.setTag("visible");

		// The footer may have been removed by a status 40 reply, so it is put back only when the
		// list has none, to avoid adding it twice.
		if (listViewBookingRecords.getFooterViewsCount() == 0)
		{
			listViewBookingRecords.addFooterView(loadMoreView);
		}

	}

	private void serviceCaller(Map<String, String> postParameters, final String mUrlSegment)
	{
		try
		{
			// Connectivity is checked before the request and again inside the callback, so a
			// connection lost during the call still gives the no-internet message.
			if (new NetworkConnectionHandler(this).isOnline())
			{
				callWebService = new CallWebService(this, mUrlSegment, postParameters, new ServicesListenerInter()
				{
					@Override
					public void onGetResult(String result)
					{
						if (new NetworkConnectionHandler(BookingRecordActivity.this).isOnline())
						{
							if (!TextUtils.isEmpty(result))
							{
								// The reply is parsed before the status is checked, so any
								// non-empty reply must be JSON that Gson can map to
								// ResponseHandler.
								responseHandler = gson.fromJson(result, ResponseHandler.class);
								if (responseHandler.isStatus())
								{
									if (mUrlSegment.equals("allbookings"))
									{
										// When a list already exists, a reply with no records adds
										// nothing, and the existing rows stay as they were.
										if (bookingRecords != null)
										{
											if (responseHandler.getResponse().getBookingRecords() != null)
											{
												bookingRecords.addAll(responseHandler.getResponse().getBookingRecords());
											}
										}
										else
										{
											bookingRecords = responseHandler.getResponse().getBookingRecords();
										}
										// Releasing the paging lock here lets the next scroll to
										// the bottom request the following page.
										loadOne = 0;
										// The adapter is built or refreshed only after
										// bookingRecords holds the new page.
										initBookingRecords();
									}
									else if (mUrlSegment.equals("singlebooking"))
									{
										bookingDetail = responseHandler.getResponse().getBookingDetail();
										showBookingDetail();
									}
								}
								else
								{
									// Status 38, 42 and 44 each show their own message, 40 shows
									// none, and any other status gets the generic empty-response
									// message; every branch except 40 also runs pageNotLoaded.
									if (responseHandler.getStatusCode().equals("38"))
									{
										pageNotLoaded(mUrlSegment);
										new ExceptionHandler(getString(R.string.bookingrecord_error_38), getString(R.string.error_header), BookingRecordActivity.this);
									}
									else if (responseHandler.getStatusCode().equals("40"))
									{
										// Status 40 turns paging off: both flags block onScroll
										// and the footer is removed, until a type is chosen again.
										loadingMore = true;
										loadOne = 1;
										listViewBookingRecords.removeFooterView(loadMoreView);
									}
									else if (responseHandler.getStatusCode().equals("42") || responseHandler.getStatusCode().equals("44"))
									{
										pageNotLoaded(mUrlSegment);
										new ExceptionHandler(getString(R.string.bookingrecord_error_42), getString(R.string.error_header), BookingRecordActivity.this);
									}
									else
									{
										pageNotLoaded(mUrlSegment);
										new ExceptionHandler(getString(R.string.login_response_empty), getString(R.string.error_header), BookingRecordActivity.this);
									}
								}
							}
							else
							{
								pageNotLoaded(mUrlSegment);
								new ExceptionHandler(getString(R.string.login_response_empty), getString(R.string.error_header), BookingRecordActivity.this);
							}
						}
						else
						{
							pageNotLoaded(mUrlSegment);
							new ExceptionHandler(getString(R.string.no_internet_connection), getString(R.string.error_header), BookingRecordActivity.this);
						}
					}
				}, 1);

			}
			else
			{
				pageNotLoaded(mUrlSegment);
				new ExceptionHandler(getString(R.string.no_internet_connection), getString(R.string.error_header), BookingRecordActivity.this);
			}

			// From Honeycomb on, the thread pool executor lets this task run alongside other
			// AsyncTasks instead of waiting in the default serial queue.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
			{
				callWebService.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			else
			{
				callWebService.execute();
			}
		}
		catch (Exception e)
		{

		}

	}

	/**
	 * A later page that did not load unlocks paging and steps the page back, so the next scroll
	 * asks for that page again.
	 */
	private void pageNotLoaded(String mUrlSegment)
	{
		// Example: a request for page 3 fails, so page becomes 2 and loadOne becomes 0; the next
		// scroll to the bottom raises page to 3 and asks for it again. A failed first page, or a
		// failed detail request, changes nothing.
		if (mUrlSegment.equals("allbookings") && page > 1)
		{
			page--;
			loadOne = 0;
		}
	}

	private void initBookingRecords()
	{
		// Later pages were appended to the same bookingRecords list the adapter was built with, so
		// a refresh is enough; page 1 needs a new adapter over the current list.
		if (page > 1)
		{
			bookingRecordAdapter.notifyDataSetChanged();
		}
		else
		{
			bookingRecordAdapter = new BookingRecordsAdapter(this, bookingRecords);
			listViewBookingRecords.setAdapter(bookingRecordAdapter);
		}

		// The scroll-direction listener is installed again after every list reply; scrolling up
		// blocks paging and scrolling down allows it.
		listViewBookingRecords.setOnDetectScrollListener(new OnDetectScrollListener()
		{
			@Override
			public void onUpScrolling()
			{
				loadingMore = true;
			}

			@Override
			public void onDownScrolling()
			{
				loadingMore = false;
			}
		});
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		// Index just past the last visible row; totalItemCount includes the footer row.
		final int lastInScreen = firstVisibleItem + visibleItemCount;
		// Here load more list items as user scroll down.
		if (totalItemCount > 0 && loadOne == 0)
		{
			// Example: page 1 returns 5 bookings, so the list has 6 rows with the footer; with
			// rows 0 to 5 all on screen, lastInScreen is 0 + 6 = 6, which equals 6, so page 2 is
			// requested.
			if ((lastInScreen == totalItemCount) && (!loadingMore))
			{
				// The lock is set before the request, so the many onScroll calls that arrive while
				// it is out do not request the same page again.
				loadOne = 1;
				page++;
				try
				{
					callServiceForBookingRecords(limit, page);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					// If building the request throws, paging starts again from the first page.
					page = 1;
					callServiceForBookingRecords(limit, page);
				}
			}
		}
	}

	public void getBookingDetail(String bookingID)
	{
		// Switches to the detail stage before the reply arrives; the "gone" tag makes back return
		// to the list.
		scrollViewBookingDetail.setVisibility(View.VISIBLE);
		linearLayoutBookingDetail.setVisibility(View.VISIBLE);
		listViewBookingRecords.setVisibility(View.GONE);
		listViewBookingRecords.setTag("gone");

		postParameters = new HashMap<String, String>();
		postParameters.put("booking_id", bookingID);
		// The currently chosen type is sent along with the booking id, and showBookingDetail uses
		// the same serviceId to pick which fields to show.
		postParameters.put("service_id", String.valueOf(serviceId));
		serviceCaller(postParameters, "singlebooking");
	}

	private void showBookingDetail()
	{
		// When a locale other than "en" is stored, the title goes after the name; with no stored
		// locale or "en", it goes before the name.
		if (!TextUtils.isEmpty(preferences.getString(getString(R.string.pref_locale), "")) && !preferences.getString(getString(R.string.pref_locale), "").equals("en"))
		{
			// The stored title is matched against both the English text and the localized string,
			// so bookings saved in either language are recognised; any other title leaves the name
			// view unchanged.
			if (bookingDetail.getPassengerInitial().equals("Mr.") || bookingDetail.getPassengerInitial().equals(getResources().getString(R.string.user_initial_mr)))
			{
				textViewPassengerName.setText(getResources().getString(R.string.atf_hint_passengerName) + " " + bookingDetail.getPassengerName() + " " + getResources().getString(R.string.user_initial_mr));
			}
			else if (bookingDetail.getPassengerInitial().equals("Mrs.") || bookingDetail.getPassengerInitial().equals(getResources().getString(R.string.user_initial_mrs)))
			{
				textViewPassengerName.setText(getResources().getString(R.string.atf_hint_passengerName) + " " + bookingDetail.getPassengerName() + " " + getResources().getString(R.string.user_initial_mrs));
			}
			else if (bookingDetail.getPassengerInitial().equals("Miss") || bookingDetail.getPassengerInitial().equals(getResources().getString(R.string.user_initial_miss)))
			{
				textViewPassengerName.setText(getResources().getString(R.string.atf_hint_passengerName) + " " + bookingDetail.getPassengerName() + " " + getResources().getString(R.string.user_initial_miss));
			}
		}
		else
		{
			if (bookingDetail.getPassengerInitial().equals("Mr.") || bookingDetail.getPassengerInitial().equals(getResources().getString(R.string.user_initial_mr)))
			{
				textViewPassengerName.setText(getResources().getString(R.string.atf_hint_passengerName) + " " + getResources().getString(R.string.user_initial_mr) + " " + bookingDetail.getPassengerName());
			}
			else if (bookingDetail.getPassengerInitial().equals("Mrs.") || bookingDetail.getPassengerInitial().equals(getResources().getString(R.string.user_initial_mrs)))
			{
				textViewPassengerName.setText(getResources().getString(R.string.atf_hint_passengerName) + " " + getResources().getString(R.string.user_initial_mrs) + " " + bookingDetail.getPassengerName());
			}
			else if (bookingDetail.getPassengerInitial().equals("Miss") || bookingDetail.getPassengerInitial().equals(getResources().getString(R.string.user_initial_miss)))
			{
				textViewPassengerName.setText(getResources().getString(R.string.atf_hint_passengerName) + " " + getResources().getString(R.string.user_initial_miss) + " " + bookingDetail.getPassengerName());
			}
		}
		
		// The same ten text views are reused with different labels for each type. For example, in
		// type 2 textViewDistrict shows the pickup point and textViewEmail shows the number of
		// hours.
		switch (serviceId)
		{
		case 1:
			// Types 1 and 2 hide the reference number, which only type 3 shows.
			textViewReferenceNumber.setVisibility(View.GONE);
			// Type 1 shows the ETA as the pickup time and getBookingAmount as the total. Type 2
			// uses getPaidAmount and type 3 uses getPrice.
			textViewPickupDate.setText(getResources().getString(R.string.atf_hint_pickup) + " : " + bookingDetail.getETA());
			textViewDistrict.setText(getResources().getString(R.string.atf_hint_district) + " : " + bookingDetail.getDistrict());
			textViewPickupPoint.setText(getResources().getString(R.string.atf_textview_pickup) + " : " + bookingDetail.getLocation());
			textViewContactNumber.setText(getResources().getString(R.string.atf_textview_contactNumber) + " : " + bookingDetail.getContactNumber());
			textViewEmail.setText(getResources().getString(R.string.atf_hint_passengerEmail) + " : " + bookingDetail.getEmail());
			textViewNoOfPassenger.setText(getResources().getString(R.string.atf_hint_noOfPassenger) + " : " + bookingDetail.getNoOfPassengers());
			textViewNoOfLuggage.setText(getResources().getString(R.string.atf_hint_noOfLuggage) + " : " + bookingDetail.getNoOfLuggage());
			textViewTotalAmount.setText(getResources().getString(R.string.atf_textview_totalAmount) + " : " + getResources().getString(R.string.atf_textview_currencyType) + " " + bookingDetail.getBookingAmount());
			break;
		case 2:
			textViewReferenceNumber.setVisibility(View.GONE);
			textViewPickupDate.setText(getResources().getString(R.string.atf_hint_pickup) + " : " + bookingDetail.getPickUpDateAndTime());
			textViewDistrict.setText(getResources().getString(R.string.atf_textview_pickup) + " : " + bookingDetail.getPickUpPoint());
			textViewPickupPoint.setText(getResources().getString(R.string.atf_textview_contactNumber) + " : " + bookingDetail.getContactNumber());
			textViewContactNumber.setText(getResources().getString(R.string.atf_hint_passengerEmail) + " : " + bookingDetail.getEmail());
			textViewEmail.setText(getResources().getString(R.string.hoh_tv_nohours) + " : " + bookingDetail.getNoOfHours());
			textViewNoOfPassenger.setText(getResources().getString(R.string.atf_hint_noOfPassenger) + " : " + bookingDetail.getNoOfPassengers());
			textViewNoOfLuggage.setText(getResources().getString(R.string.atf_hint_noOfLuggage) + " : " + bookingDetail.getNoOfLuggage());
			textViewTotalAmount.setText(getResources().getString(R.string.atf_textview_totalAmount) + " : " + getResources().getString(R.string.atf_textview_currencyType) + " " + bookingDetail.getPaidAmount());
			
			// The discount row is shown only when the value is a positive number.
			if(!TextUtils.isEmpty(bookingDetail.getDiscount()) && Double.parseDouble(bookingDetail.getDiscount()) > 0)
			{
				textViewOne.setVisibility(View.VISIBLE);
				textViewOne.setText(getResources().getString(R.string.hoh_tv_discount)+" : "+bookingDetail.getDiscount()+" "+getResources().getString(R.string.hoh_tv_percent));
			}
			break;
		case 3:
			// Type 3 has more fields than the ten fixed views, so all three extra rows are shown
			// to hold passengers, luggage and the total.
			textViewOne.setVisibility(View.VISIBLE);
			textViewTwo.setVisibility(View.VISIBLE);
			textViewThree.setVisibility(View.VISIBLE);
			
			textViewReferenceNumber.setVisibility(View.VISIBLE);
			// The added newline leaves a blank line under the reference number.
			textViewReferenceNumber.setText(getResources().getString(R.string.booking_reference_no) + " : " + bookingDetail.getBookingReferenceNo()+"\n");
			textViewPickupDate.setText(getResources().getString(R.string.atf_hint_pickup) + " : " + bookingDetail.getPickUpDateAndTime());
			// No " : " separator is added after the from and to labels, unlike the other fields.
			textViewDistrict.setText(getResources().getString(R.string.adhoc_tv_from) + bookingDetail.getFromCountry());
			textViewPickupPoint.setText(getResources().getString(R.string.atf_hint_district) + " : " + bookingDetail.getFromDistrict());
			textViewContactNumber.setText(getResources().getString(R.string.atf_textview_pickup) + " : " + bookingDetail.getFromAddress());
			textViewEmail.setText(getResources().getString(R.string.adhoc_tv_to) + bookingDetail.getToCountry());
			textViewNoOfPassenger.setText(getResources().getString(R.string.atf_hint_district) + " : " + bookingDetail.getToDistrict());
			textViewNoOfLuggage.setText(getResources().getString(R.string.atf_textview_destination) + " : " + bookingDetail.getToAddress());
			textViewTotalAmount.setText(getResources().getString(R.string.atf_textview_contactNumber) + " : " + bookingDetail.getContactNumber());
			textViewOne.setText(getResources().getString(R.string.atf_hint_noOfPassenger) + " : " + bookingDetail.getNoOfPassengers());
			textViewTwo.setText(getResources().getString(R.string.atf_hint_noOfLuggage) + " : " + bookingDetail.getNoOfLuggage());
			textViewThree.setText(getResources().getString(R.string.atf_textview_totalAmount) + " : " + getResources().getString(R.string.atf_textview_currencyType) + " " + bookingDetail.getPrice());
			break;
		}
	}

	private void resetBookingDetail()
	{
		// Only the ten fixed fields are cleared; the three extra rows keep their text and are
		// hidden by the caller instead.
		textViewReferenceNumber.setText("");
		textViewPassengerName.setText("");
		textViewPickupDate.setText("");
		textViewDistrict.setText("");
		textViewPickupPoint.setText("");
		textViewContactNumber.setText("");
		textViewEmail.setText("");
		textViewNoOfPassenger.setText("");
		textViewNoOfLuggage.setText("");
		textViewTotalAmount.setText("");
	}
}
