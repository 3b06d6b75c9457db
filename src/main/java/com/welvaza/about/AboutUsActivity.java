/*
 * Shows the About Us and Contact Us HTML pages, fetched from the web service, in a single WebView.
 * The button layout's tag, "visible" or "gone", records which page is open. The contact button
 * hides the layout and fetches "contact"; back restores the layout and fetches "about" again, and
 * the activity closes only from the about page. serviceCaller checks connectivity, then builds and
 * starts a CallWebService. Its listener parses the JSON into a ResponseHandler and either loads
 * the page or shows an ExceptionHandler error.
 */
package com.welvaza.about;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welvaza.R;
import com.welvaza.handleservice.CallWebService;
import com.welvaza.handleservice.ServicesListenerInter;
import com.welvaza.model.ResponseHandler;
import com.welvaza.utility.ExceptionHandler;
import com.welvaza.utility.NetworkConnectionHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * Activity will contain about and contact details about the welvaza
 */
public class AboutUsActivity extends Activity implements OnClickListener{
	
	private LinearLayout layoutForButton;
	private ImageView imageViewBackArrow;
	private TextView textViewTitle;
	private WebView webViewMessage;
	private Button buttonContactUs;
	private CallWebService callWebService;
	private ResponseHandler responseHandler;
	private SharedPreferences preferences;
	private Gson gson;
	/**
	 * Holds only lang_id and is reused for every about and contact request.
	 */
	private HashMap<String, String> postParams;//parameters to be passed to the URL
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutus);
		//--------------------------------------
		initialization();
		textViewTitle.setText(getResources().getString(R.string.aboutus_textview_title));
		
		postParams = new HashMap<String, String>();//Creating parameters
		// A stored locale that is non-empty and not "en" selects lang_id 2, otherwise 1; for
		// example no stored locale, or "en", gives 1.
		if (!TextUtils.isEmpty(preferences.getString(getString(R.string.pref_locale), "")) 
				&& !preferences.getString(getString(R.string.pref_locale), "").equals("en")) {
			postParams.put("lang_id", "2");
		} else {
			postParams.put("lang_id", "1");
		}
				
		serviceCaller(1, postParams, "about");
		
	}///End of onCreate
	
	/**
	 * <p>Initialize all the components/variables defined in layout</p>
	 */
	private void initialization() {
		gson = new Gson();//Inti gson to convert response to class
		preferences = getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
		layoutForButton = (LinearLayout) findViewById(R.id.aboutUsLayoutButton);
		layoutForButton.setVisibility(LinearLayout.VISIBLE);
		// The tag string, not the visibility, is the page state that onBackPressed reads.
		layoutForButton.setTag("visible");
		imageViewBackArrow = (ImageView) findViewById(R.id.aboutUsImageViewBack);
		imageViewBackArrow.setOnClickListener(this);
		textViewTitle = (TextView) findViewById(R.id.aboutUsTextViewTitle);
		webViewMessage = (WebView) findViewById(R.id.aboutUsWebViewMessage);//Loading html message in web view
		// Transparent so the layout background shows behind the loaded HTML.
		webViewMessage.setBackgroundColor(Color.TRANSPARENT);
		buttonContactUs = (Button) findViewById(R.id.aboutUsButtonContact);
		buttonContactUs.setOnClickListener(this);
		
	}
	
	@Override
	public void onBackPressed() {
		// On the contact page, back returns to the about page and refetches it instead of closing
		// the activity.
		if (layoutForButton.getTag().equals("gone")) {
			layoutForButton.setVisibility(LinearLayout.VISIBLE);
			layoutForButton.setTag("visible");
			// Blanks the view so the previous page is not shown while the new request runs.
			webViewMessage.loadUrl("about:blank");
			textViewTitle.setText(getResources().getString(R.string.aboutus_textview_title));
			serviceCaller(1, postParams, "about");
		}else if (layoutForButton.getTag().equals("visible")) {
			super.onBackPressed();
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.aboutUsImageViewBack://Back button clicked
			onBackPressed();
			break;
			
		case R.id.aboutUsButtonContact://Contact us clicked
			layoutForButton.setVisibility(LinearLayout.GONE);
			layoutForButton.setTag("gone");
			webViewMessage.loadUrl("about:blank");
			textViewTitle.setText(getResources().getString(R.string.aboutus_button_contact));
			serviceCaller(1, postParams, "contact");
			break;

		default:
			break;
		}///End of switch
		
	}
	
	/**
	 * <p>Method to call webservice</p>
	 * @param methodType Integer method type to be executed
	 * @param postParameters Parameters to be posted to the urlSegment url
	 * @param mUrlSegment URL segment to be called as string
	 */
	private void serviceCaller(int methodType, final Map<String,String> postParameters, final String mUrlSegment) {
		try {
			if (new NetworkConnectionHandler(AboutUsActivity.this).isOnline()){
				callWebService = new CallWebService(AboutUsActivity.this, mUrlSegment, postParameters, new ServicesListenerInter(){
					@Override
					public void onGetResult(String result) {
						// Connectivity is checked again when the result arrives, since the network
						// may have dropped during the request.
						if (new NetworkConnectionHandler(AboutUsActivity.this).isOnline()){
							if (!TextUtils.isEmpty(result)) {
								responseHandler = gson.fromJson(result, ResponseHandler.class);
								// With status true the response carries both HTML fields; the
								// segment passed in picks which one is loaded, and any other
								// segment loads nothing.
								if(responseHandler.isStatus()){//About them message
									if (mUrlSegment.equals("about")) {
										webViewMessage.loadDataWithBaseURL(null, responseHandler.getResponse().getAboutUs(), "text/html", "UTF-8", null);
									}else if (mUrlSegment.equals("contact")) {
										webViewMessage.loadDataWithBaseURL(null, responseHandler.getResponse().getContactUs(), "text/html", "UTF-8", null);
									}	
								}else if (responseHandler.getStatusCode().equals("57")){
									new ExceptionHandler(getString(R.string.aboutus_error_57), getString(R.string.error_header), AboutUsActivity.this);
								}else if (responseHandler.getStatusCode().equals("59")){
									new ExceptionHandler(getString(R.string.aboutus_error_59), getString(R.string.error_header), AboutUsActivity.this);
								}else {
									new ExceptionHandler(getString(R.string.login_response_empty), getString(R.string.error_header), AboutUsActivity.this);
								}
								
							}else {
								// An empty or null result gets the same generic message.
								new ExceptionHandler(getString(R.string.login_response_empty), getString(R.string.error_header), AboutUsActivity.this);
							}
						} else {
							new ExceptionHandler(getString(R.string.no_internet_connection), getString(R.string.error_header), AboutUsActivity.this);
						}//End of if else
					}//End of onGetResult
				}, methodType);//End of callWebService
				
			} else {
				new ExceptionHandler(getString(R.string.no_internet_connection), getString(R.string.error_header), AboutUsActivity.this);
			}//End of if else
			
			// From Honeycomb on, AsyncTask runs tasks serially by default, so the thread pool
			// executor is requested to run this call in parallel.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				callWebService.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				callWebService.execute();
			}
		} catch (Exception e) {
			
		}//End of inner try catch
	}//End of serviceCaller
	
}//End of AboutUs
