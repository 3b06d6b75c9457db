/*
 * Shows a paged list of promotions with an optional banner image, and downloads a promotion's file
 * when its row is tapped. onCreate asks for page 1. Each reply passes through the callback in
 * serviceCaller, which decodes it with Gson, sets or appends the promotions, and then builds or
 * refreshes the adapter. Scrolling to the last row requests the next page, and loadOne blocks
 * further requests until a reply arrives. When the server reports no more records, loadOne stays
 * set and the loading footer is removed; a failed later page steps page back so the next scroll
 * asks for it again.
 */
package com.welvaza.promotion;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.welvaza.R;
import com.welvaza.adapter.PromotionListAdapter;
import com.welvaza.handleservice.CallWebService;
import com.welvaza.handleservice.ServicesListenerInter;
import com.welvaza.model.PromotionResponse;
import com.welvaza.model.ResponseHandler;
import com.welvaza.utility.CustomListView;
import com.welvaza.utility.ExceptionHandler;
import com.welvaza.utility.NetworkConnectionHandler;
import com.welvaza.utility.OnDetectScrollListener;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class PromotionListActivity extends Activity implements
		View.OnClickListener, AbsListView.OnScrollListener {

	private Gson gson;
	private SharedPreferences preferences;
	private CustomListView listViewPromotionList;
	private ResponseHandler responseHandler;
	private CallWebService callWebService;
	private PromotionListAdapter promotionAdapter;
	/**
	 * This is null until the first page arrives. Later pages are added to this same list object
	 * rather than replacing it.
	 */
	private List<PromotionResponse> promotions;
	private HashMap<String, String> postParams;
	/**
	 * Holds the last page requested, starting at 1. onScroll raises it before the request goes
	 * out, and pageNotLoaded lowers it again.
	 */
	private int page;
	/**
	 * A value of 0 lets onScroll request another page and 1 blocks it. It is set to 1 when a
	 * request starts or no records remain, and back to 0 after a page arrives or fails.
	 */
	private int loadOne;
	private View loadMoreView;
	/**
	 * Set by the scroll-direction listener (true when scrolling up, false when scrolling down) and
	 * by the no-records reply. While it is true, onScroll sends no request.
	 */
	private boolean loadingMore;
	private ImageView imageViewBackArrow;
	private LinearLayout linearLayoutBanner;
	/**
	 * Banner path taken from the first page's reply, or null when that value was empty.
	 */
	private String bannerImage;
	private ImageView imageViewBannerImage;
	/**
	 * Decoded banner, set when the download finishes. It stays null if the download failed, and
	 * the full-screen dialog shows it as it is.
	 */
	private Bitmap bannerImageBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_promotion_list);
		initialization();
		// page is 1 here, as set in initialization, so this loads the first page.
		callServiceForPromotionList(page);
	}

	/**
	 * Intializing the resources
	 */
	private void initialization() {
		gson = new Gson();
		preferences = getSharedPreferences(getResources().getString(
				R.string.app_name), MODE_PRIVATE);

		loadOne = 0;
		page = 1;
		listViewPromotionList = (CustomListView) findViewById(R.id.promotionListView);
		listViewPromotionList.setOnScrollListener(this);
		// The footer row follows the items until the server reports no more records.
		loadMoreView = ((LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.loadmore, null);
		listViewPromotionList.addFooterView(loadMoreView);

		linearLayoutBanner = (LinearLayout) findViewById(R.id.promotionLinearLayoutBanner);
		// The banner stays hidden until a first page arrives with a non-empty banner path.
		linearLayoutBanner.setVisibility(View.GONE);

		imageViewBackArrow = (ImageView) findViewById(R.id.promotionListImageViewBack);
		imageViewBannerImage = (ImageView) findViewById(R.id.promotionImageViewBannerImage);
		imageViewBannerImage.setOnClickListener(this);
		imageViewBackArrow.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.promotionListImageViewBack:
			onBackPressed();
			break;
		case R.id.promotionImageViewBannerImage:
			// Builds a full-screen dialog sized to the display with a transparent background,
			// showing the downloaded banner bitmap.
			final Dialog imageDialog = new Dialog(this);
			imageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			int width = metrics.widthPixels;
			int height = metrics.heightPixels;

			View view = factory.inflate(R.layout.custom_fullimage_dialog, null);
			ImageView fullImage = (ImageView) view
					.findViewById(R.id.fullScreenImageView);
			fullImage.setImageBitmap(bannerImageBitmap);

			imageDialog.setContentView(view);
			imageDialog.setCancelable(true);
			imageDialog.setCanceledOnTouchOutside(true);
			imageDialog.getWindow().setLayout(width, height);
			imageDialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(Color.TRANSPARENT));
			imageDialog.show();
			break;
		default:
			break;
		}
	}

	/**
	 * calls the web service
	 * 
	 * @method_name serviceCaller
	 * @param methodType ->to know which type of service called. either post or
	 *            get
	 * @param postParameters ->parameters tobe send to called web service
	 * @param mUrlSegment ->service method name
	 */
	private void serviceCaller(int methodType,
			final Map<String, String> postParameters, final String mUrlSegment) {
		try {

			// Connectivity is checked before the request and again when the result comes back,
			// since the network can drop while the task runs.
			NetworkConnectionHandler connection = new NetworkConnectionHandler(
					this);
			if (connection.isOnline()) {
				callWebService = new CallWebService(this, mUrlSegment,
						postParameters,
						new ServicesListenerInter() {

							@Override
							public void onGetResult(String result) {
								NetworkConnectionHandler connection = new NetworkConnectionHandler(
										PromotionListActivity.this);
								if (connection.isOnline()) {
									if (!TextUtils.isEmpty(result)) {

										// A result starting with "download." reports a finished
										// file download, and the text after the first dot is
										// shown. For example, "download.promo.pdf" has its first
										// dot at index 8, so "promo.pdf" is shown.
										if (result.startsWith("download.")) {
											new ExceptionHandler(
													getString(R.string.promotion_image_download)
															+ " "
															+ result.substring(
																	result.indexOf(".") + 1,
																	result.length()),
													getString(R.string.info_header),
													PromotionListActivity.this);
										} else {

											responseHandler = gson
													.fromJson(
															result,
															ResponseHandler.class);

											// Only a getPromotionList reply with a true status
											// changes the list; other successful calls do nothing
											// here.
											if (responseHandler.isStatus()) {
												if (mUrlSegment
														.equals("getPromotionList")) {
													// After the first page promotions is non-null, so
													// later pages append. The banner is read only from
													// the first page's reply.
													if (promotions != null) {
														if (responseHandler
																.getResponse()
																.getPromotions() != null)
															promotions.addAll(
																	responseHandler
																			.getResponse()
																			.getPromotions());
													} else {

														promotions = responseHandler
																.getResponse()
																.getPromotions();
														if (!TextUtils
																.isEmpty(responseHandler
																		.getResponse()
																		.getBannerImage())) {
															linearLayoutBanner
																	.setVisibility(View.VISIBLE);
															bannerImage = responseHandler
																	.getResponse()
																	.getBannerImage();

														} else {
															linearLayoutBanner
																	.setVisibility(View.GONE);
															bannerImage = null;
														}
													}
													// Clearing loadOne lets the next scroll to the
													// bottom ask for the following page.
													loadOne = 0;
													initPromotionList();
												}

											} else if (responseHandler
													.getStatusCode().equals(
															"83")) {
												// no record found
												loadingMore = true;
												// With no more records, loadOne stays 1 and the
												// footer is removed, so scrolling requests nothing
												// further.
												loadOne = 1;
												listViewPromotionList
														.removeFooterView(loadMoreView);
											} else if (responseHandler
													.getStatusCode()
													.equals("57")) {
												// pageNotLoaded steps page back before the error
												// message is shown.
												pageNotLoaded(mUrlSegment);
												new ExceptionHandler(
														getString(R.string.aboutus_error_57),
														getString(R.string.error_header),
														PromotionListActivity.this);
											} else if (responseHandler
													.getStatusCode()
													.equals("59")) {
												pageNotLoaded(mUrlSegment);
												new ExceptionHandler(
														getString(R.string.aboutus_error_59),
														getString(R.string.error_header),
														PromotionListActivity.this);
											} else {
												pageNotLoaded(mUrlSegment);
												new ExceptionHandler(
														getString(R.string.login_response_empty),
														getString(R.string.error_header),
														PromotionListActivity.this);
											}
										}

									} else {
										pageNotLoaded(mUrlSegment);
										new ExceptionHandler(
												getString(R.string.login_response_empty),
												getString(R.string.error_header),
												PromotionListActivity.this);
									}
								} else {
									pageNotLoaded(mUrlSegment);
									new ExceptionHandler(
											getString(R.string.no_internet_connection),
											getString(R.string.error_header),
											PromotionListActivity.this);
								}
							}
						}, methodType);
			} else {
				pageNotLoaded(mUrlSegment);
				new ExceptionHandler(
						getString(R.string.no_internet_connection),
						getString(R.string.error_header), this);
			}
			// From Honeycomb on, execute() runs tasks one at a time, so the thread pool lets this
			// call run alongside other tasks.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)

				callWebService
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else
				callWebService.execute();
		} catch (Exception e) {

		}

	}

	/**
	 * A later page that did not load unlocks paging and steps the page back, so the next scroll
	 * asks for that page again.
	 */
	private void pageNotLoaded(String mUrlSegment) {
		// The first page is never stepped back, so page does not drop below 1.
		if (mUrlSegment.equals("getPromotionList") && page > 1) {
			page--;
			loadOne = 0;
		}
	}

	/**
	 * Initialise promotion list
	 */
	private void initPromotionList() {
		// Page 1 builds the adapter and starts the banner download. Later pages only refresh the
		// adapter over the grown list.
		if (page > 1) {
			promotionAdapter.notifyDataSetChanged();
		} else {
			promotionAdapter = new PromotionListAdapter(
					PromotionListActivity.this, promotions);
			listViewPromotionList.setAdapter(promotionAdapter);
			if (bannerImage != null)
				new ImageDownloader().execute(bannerImage);
		}

		// Scrolling up sets loadingMore so that onScroll sends nothing, and scrolling down clears
		// it.
		listViewPromotionList
				.setOnDetectScrollListener(new OnDetectScrollListener() {

					@Override
					public void onUpScrolling() {
						loadingMore = true;

					}

					@Override
					public void onDownScrolling() {
						loadingMore = false;

					}
				});
		listViewPromotionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View itemView,
					int position, long id) {
				// the "Loading" footer row follows the promotions and has no file
				if (position >= promotionAdapter.getCount()) {
					return;
				}
				// Files go to a folder on external storage named after the package, created if
				// absent. Its path goes in the file parameter, and the promotion's file value
				// serves as the URL segment.
				File root = Environment.getExternalStorageDirectory();
				File dir = new File(root.getAbsolutePath() + "/"
						+ getApplicationContext().getPackageName());
				if (!dir.exists()) {
					dir.mkdirs();
				}
				postParams = new HashMap<String, String>();
				postParams.put("file", dir.getAbsolutePath());
				// method type 3 downloads the promotion file
				serviceCaller(3, postParams,
						promotionAdapter.getItem(position).getPromotionFile());

			}
		});

	}

	/**
	 * Call promotion list service
	 * 
	 * @param count page to load
	 */
	private void callServiceForPromotionList(int count) {

		postParams = new HashMap<String, String>();
		// If userType is missing from the preferences, an empty user_type is sent.
		postParams.put("user_type",
				preferences.getString("userType", ""));
		postParams.put("page", String.valueOf(count));
		serviceCaller(1, postParams, "getPromotionList");
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The last row is on screen when firstVisibleItem + visibleItemCount equals
		// totalItemCount, with the footer counted. For example, 10 + 5 = 15 of 15 rows.
		int lastInScreen = firstVisibleItem + visibleItemCount;
		if (totalItemCount > 0 && loadOne == 0
				&& (lastInScreen == totalItemCount)) {
			if (!loadingMore) {
				// loadOne is set before the request, so the repeated onScroll calls that fire
				// while at the bottom send nothing until the reply arrives.
				loadOne = 1;
				page = page + 1;
				try {
					callServiceForPromotionList(page);
				} catch (Exception e) {
					e.printStackTrace();
					// If the request throws, paging restarts from page 1.
					page = 1;
					callServiceForPromotionList(page);
				}
			}
		}
	}

	private class ImageDownloader extends AsyncTask<String, Void, Bitmap> {

		@Override
		protected Bitmap doInBackground(String... param) {
			// The parameter is the banner path from the reply, appended to a fixed host.
			return downloadBitmap("http://images.example/" + param[0]);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// This runs on the UI thread, so the view is set directly; a null result leaves the
			// image empty.
			bannerImageBitmap = result;
			imageViewBannerImage.setImageBitmap(bannerImageBitmap);
		}

		private Bitmap downloadBitmap(String url) {
			final DefaultHttpClient client = new DefaultHttpClient();
			final HttpGet getRequest = new HttpGet(url);

			try {
				HttpResponse response = client.execute(getRequest);
				final int statusCode = response.getStatusLine().getStatusCode();
				// Any status other than 200 gives null, as do a missing entity and any exception.
				if (statusCode != HttpStatus.SC_OK) {

					return null;
				}
				final HttpEntity entity = response.getEntity();
				if (entity != null) {
					InputStream inputStream = null;
					try {
						inputStream = entity.getContent();
						return BitmapFactory.decodeStream(inputStream);
					} finally {
						if (inputStream != null) {
							inputStream.close();
						}
						entity.consumeContent();
					}
				}
			} catch (Exception e) {
				// After an exception, the request is aborted to release the connection, and null
				// is returned.
				getRequest.abort();

			}
			return null;
		}
	}
}
