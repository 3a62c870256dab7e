/*
 * Collects a flyer's date, location, description and website, checks them, and uploads them with
 * an optional image as a multipart POST to Globally.ADD_FLYER. The location field drives two
 * background tasks: typing fills its drop-down with place suggestions, and picking a suggestion
 * geocodes it into the static latitude and longitude. The share button sends the upload only once
 * both coordinates are nonzero. The facebook and twitter toggle buttons also start a system share
 * of the incoming imagePath through sharedDialog, which picks a matching app or falls back to a
 * chooser or web link.
 */
package com.telnoro.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.telnoro.app.globalFiles.Globally;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ClickableViewAccessibility")
public class ShareFlyerActivity extends Activity
{
	
	RelativeLayout backBtn,topLayDetail,datePicLay;
	Button shareBtn;
	EditText descField,websiteField;
	TextView dateField;
	/**
	 * Selection flags for the four social buttons; each click in onButtonClick flips the matching
	 * flag and swaps the button's background drawable.
	 */
	boolean fbIsSelect=true,twitIsSelect=true,instaIsSelect=true,pinIsSelect=true;
	ImageButton facebookBtn,twitterBtn,instagramBtn,pinterestBtn;
	AutoCompleteTextView locationField;


	ScrollView picDetailScroll;
	Calendar calendar;
	TimePicker timePicker;
	DatePicker datePicker;
	Date pickedDate;
	SimpleDateFormat dateParser,dateYear;
	Dialog picker;
	/**
	 * startDate is filled as year-month-day without zero padding by the date dialog, e.g.
	 * 2024-3-5.
	 */
	String startDate="";
	String dateFormat="";
	String searchstring="";
	String json="";
	String results="";
	
	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		setContentView(R.layout.act_picture_detail);
		initView();

	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Refreshed on each resume because the share button reads Globally.checkConnection instead
		// of probing the network itself.
		Globally.checkConnection = Globally.isInternetOn(getApplicationContext()); 
	}
	
	
	/**
	 * Filled from the "imagePath" intent extra in initView; it stays empty when the extra is
	 * missing, and uploadFlyer then sends no image part.
	 */
	String imagePath="";

	/**
	 * initialization
	 */
	void initView()
	{
		// On API levels above Gingerbread this sets a StrictMode thread policy that permits every
		// operation on the calling UI thread.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) 
		   {
			
			   StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			   StrictMode.setThreadPolicy(policy);
		   }
		shareBtn = (Button) findViewById(R.id.shareBtn);
		facebookBtn = (ImageButton)findViewById(R.id.facebookBtn);
		twitterBtn = (ImageButton)findViewById(R.id.twitterBtn);
		instagramBtn = (ImageButton)findViewById(R.id.instagramBtn);
		pinterestBtn = (ImageButton)findViewById(R.id.pinterestBtn);
		picDetailScroll = (ScrollView) findViewById(R.id.picDetailScroll);
		backBtn = (RelativeLayout) findViewById(R.id.backDetailLay);
		topLayDetail = (RelativeLayout) findViewById(R.id.topLay_pic_detail);
		datePicLay = (RelativeLayout) findViewById(R.id.datePicLay);
		dateField = (TextView) findViewById(R.id.dateField);
		locationField = (AutoCompleteTextView) findViewById(R.id.locationField);
		descField = (EditText) findViewById(R.id.descField);
		websiteField = (EditText) findViewById(R.id.websiteField);
		
		shareBtn.setBackgroundResource(R.drawable.back_btn_hover);
		facebookBtn.setBackgroundResource(R.drawable.fb_btn_hover);
		twitterBtn.setBackgroundResource(R.drawable.twitter_btn_hover);
		instagramBtn.setBackgroundResource(R.drawable.instagram_btn_hover);
		pinterestBtn.setBackgroundResource(R.drawable.pinterest_btn_hover);
		hideKeyboard();
		
		picDetailScroll.setVerticalScrollBarEnabled(false);
		
		
		Globally.checkConnection = Globally.isInternetOn(getApplicationContext()); 
		Globally.PT_SANS_STYLE = Typeface.createFromAsset(getAssets(), Globally.PT_SANS_FONT);
		dateField.setTypeface(Globally.PT_SANS_STYLE);
		locationField.setTypeface(Globally.PT_SANS_STYLE);
		descField.setTypeface(Globally.PT_SANS_STYLE);
		websiteField.setTypeface(Globally.PT_SANS_STYLE);
		shareBtn.setTypeface(Globally.PT_SANS_STYLE);
		backBtn.setBackgroundResource(R.drawable.back_btn_hover);
		
		Bundle bundle = getIntent().getExtras();
		if(bundle != null && bundle.containsKey("imagePath"))
		{
			imagePath = bundle.getString("imagePath");
		}
		
		// Prefills the website with the stored profile value so the user only edits it when
		// needed.
		websiteField.setText(Globally.getUserProfile("website", ShareFlyerActivity.this));



		// Returning false lets the scroll view still handle the touch, so dragging both scrolls
		// and hides the keyboard.
		picDetailScroll.setOnTouchListener(new OnTouchListener() 
		{

			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				hideKeyboard();
				return false;
			}
		});


		onTouchListen(websiteField);
		onTouchListen(descField);
		onTouchText(dateField);
		onTouchAutoComplete(locationField);
		
		
		locationField.addTextChangedListener(new TextWatcher() 
		{


			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) 
			{
				// count is how many characters were just inserted, so a lookup starts only when
				// count leaves remainder 1 mod 3: typing one character (1) or pasting four (4)
				// starts one, pasting three (3) does not. Any text change of that kind also clears
				// the coordinates, so the location must be picked again from the list.
				if (count%3 == 1)
				{
					latitude = 0;
					longitude = 0;
					searchstring = s.toString();		
					// Spaces are stripped before the text becomes the autocomplete query, e.g.
					// "New York" is sent as "NewYork".
					searchstring = searchstring.replace(" ", "");
					searchstring.trim();
					new autocompletePlaces().execute();



				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after)
			{


			}

			@Override
			public void afterTextChanged(Editable s) 
			{


			}
		});
		
		locationField.setOnItemClickListener(new OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) 
			{
				// Choosing a suggestion zeroes the coordinates first, so the share button stays
				// blocked until the geocode task writes new ones.
				if(!locationField.getText().toString().equals("")){
					try{
					latitude = 0;
					longitude = 0;
					new getLatLongFromGivenAddressClass().execute();
					
				}catch(Exception e)
				{
					e.printStackTrace();
					
				}
				}

			}
		});

	}
	
	/**
	 * Static, so the coordinates outlive this activity instance; zero in either one is read by the
	 * share button as no location found.
	 */
	static double latitude = 0f;
	static double longitude = 0f;
	
	
	/**
	 * Touch listeners re-show the cursor that hideKeyboard hid; each returns false so the field
	 * still takes focus and opens the keyboard.
	 */
	void onTouchListen(final EditText edit)
	{
		edit.setOnTouchListener(new OnTouchListener() 
		{

			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{

				edit.setCursorVisible(true);
				return false;
			}
		});

	}
	void onTouchText(final TextView edit)
	{
		edit.setOnTouchListener(new OnTouchListener() 
		{

			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{

				edit.setCursorVisible(true);

				return false;
			}
		});

	}
	void onTouchAutoComplete(final AutoCompleteTextView edit)
	{
		edit.setOnTouchListener(new OnTouchListener() 
		{

			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{

				edit.setCursorVisible(true);
				// Touching the location field clears any error the share check put on it.
				locationField.setError(null);
				
				return false;
			}
		});

	}
	
	
	String share;

	/**
	 * onClick calles
	 */
	public void onButtonClick(View arg) 
	{
		// Dispatches clicks by view id; the back layout finishes the activity, and both the date
		// row and the date text open the same picker.
		switch (arg.getId()) 
		{
		case R.id.topLay_pic_detail:
			hideKeyboard();
			break;
			
		case R.id.backDetailLay:
			finish();
			break;
			
		case R.id.datePicLay:
			datePickerDialog();
			break;
		case R.id.dateField:
			datePickerDialog();
			break;
			
		case R.id.facebookBtn:
				// The first press only marks facebook with the hover drawable; the share intent
				// starts on the press after that, which sets the flag back to true.
				if(fbIsSelect)
				{
					facebookBtn.setBackgroundResource(R.drawable.fb_hover);
					fbIsSelect = false;
				}
				else
				{
					facebookBtn.setBackgroundResource(R.drawable.fb);
					fbIsSelect = true;
					  // The share URL comes again from the intent's "imagePath" extra and falls
					  // back to the last value held in url when the extra is absent.
					  Bundle bundle = getIntent().getExtras();
					  if(bundle != null && bundle.containsKey("imagePath"))
					  {
						  url=bundle.getString("imagePath");
					   }
					  
					  Log.e("share url",url);
					  Uri imageUri = Uri.parse(url); 
					   share="Face";
					   sharedDialog(imageUri,descField.getText().toString());
				}
				break;
				
			case R.id.twitterBtn:
				if(twitIsSelect)
				{
					twitterBtn.setBackgroundResource(R.drawable.twittewr_hover);
					twitIsSelect = false;
					// A tweet share starts only when Globally.SECRET or Globally.TOKEN is empty,
					// and only on the press that turns the flag from true to false.
					if(Globally.SECRET.equals("")|| Globally.SECRET.isEmpty()|| Globally.TOKEN.equals("")||Globally.TOKEN.isEmpty())
					{
					 Bundle bundle = getIntent().getExtras();
					  if(bundle != null && bundle.containsKey("imagePath"))
					  {
						  url=bundle.getString("imagePath");
						  
					   }
					  Log.e("share url",url);
					  Uri imageUri = Uri.parse(url); 
					 status = Globally.getTwitterStatus("TwitStatus", getApplicationContext());
					   share="Tweet";
					   sharedDialog(imageUri,descField.getText().toString());
					}
				}
				else
				{
					twitterBtn.setBackgroundResource(R.drawable.twittewr);
					twitIsSelect = true;
				}
				break;
			case R.id.instagramBtn:
				if(instaIsSelect)
				{
					instagramBtn.setBackgroundResource(R.drawable.instagram_hover);
					instaIsSelect = false;
				}
				else
				{
					instagramBtn.setBackgroundResource(R.drawable.instagram);
					instaIsSelect = true;
				}
				break;
				
			case R.id.pinterestBtn:
				// Unlike the other three buttons, pinterest shows the plain drawable when the flag
				// goes false and the hover drawable when it goes true.
				if(pinIsSelect)
				{
					pinterestBtn.setBackgroundResource(R.drawable.pinterest);
					pinIsSelect = false;
				}
				else
				{
					pinterestBtn.setBackgroundResource(R.drawable.pinterest_hover);
					pinIsSelect = true;
				}
				break;
				
			case R.id.shareBtn:
				// Checks run in a fixed order (connection, date, location, description,
				// coordinates) and the first failing one sets its error and stops the check.
				if(Globally.checkConnection)
				{
					if(!dateField.getText().toString().equals(""))
					{
						dateField.setError(null);
						if(!locationField.getText().toString().equals(""))
						{
							locationField.setError(null);
							if(!descField.getText().toString().equals(""))
							{
								descField.setError(null);
								// Coordinates are nonzero only after a geocode for a picked
								// suggestion has succeeded, so typed text that was never picked
								// from the list is rejected here.
								if(latitude!=0&&longitude!=0)
								{
									new uploadFlyer().execute();
								}
								else
								{
									locationField.setFocusable(true);
									locationField.setError("Location not available, please select correct location");
								}
							}
							else
							{
								descField.setFocusable(true);
								descField.setError("Type description first");
							}
						}
						else
						{
							locationField.setFocusable(true);
							locationField.setError("Enter location first");
						}
					}
					else
					{
						dateField.setFocusable(true);
						dateField.setError("Enter date first");
					}
				}
				else
				{
					Globally.showMessage(ShareFlyerActivity.this, Globally.INTERNET_MSG);
				}
				
				break;


		}
	}
	
	/**
	 * Returns true exactly when the package manager knows the package name; NameNotFoundException
	 * is turned into false instead of being thrown.
	 */
	private boolean appInstalledOrNot(String uri) {
		PackageManager pm = getApplicationContext().getPackageManager();
		boolean app_installed = false;
		try 
		{
			pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
			app_installed = true;
		}
		catch (PackageManager.NameNotFoundException e) 
		{
			app_installed = false;
		}
		return app_installed;
	}

	public void hideKeyboard()
	{
		// Hides the soft keyboard for the window of each of the four fields and hides their
		// cursors; the touch listeners show the cursors again.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(dateField.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(locationField.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(descField.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(websiteField.getWindowToken(), 0);
		dateField.setCursorVisible(false);
		locationField.setCursorVisible(false);
		descField.setCursorVisible(false);
		websiteField.setCursorVisible(false);
		
		


	}
	
	/**
	 *  Dialog to show date { start }
	 */
	
	@SuppressLint("SimpleDateFormat")
	void datePickerDialog()
	{
		// A new dialog is built on each call, and picker keeps only the newest one, which the
		// select button dismisses.
		picker = new Dialog(this);
		ColorDrawable col = new ColorDrawable(Color.WHITE);
		picker.getWindow().setBackgroundDrawable(col);
		picker.requestWindowFeature(Window.FEATURE_NO_TITLE);
		picker.setContentView(R.layout.popup_datepicker);
		
		datePicker = (DatePicker) picker.findViewById(R.id.datePicker1);
		timePicker = (TimePicker) picker.findViewById(R.id.timePicker1);
		// Days before today cannot be picked; the minimum is one second before the current time.
		datePicker.setMinDate(System.currentTimeMillis() - 1000);
		Button selectButton = (Button) picker.findViewById(R.id.setTime);
		
		Globally.PT_SANS_STYLE = Typeface.createFromAsset(getAssets(), Globally.PT_SANS_FONT);  
		selectButton.setTypeface(Globally.PT_SANS_STYLE);
		
		selectButton.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				calendar = Calendar.getInstance();
				int startHour = timePicker.getCurrentHour();
				int startMin = timePicker.getCurrentMinute();

				int day = datePicker.getDayOfMonth();
				int year = datePicker.getYear();
				int mnth = datePicker.getMonth() + 1;
				// d is day-month-year for parsing, while startDate holds the same parts in
				// year-month-day order.
				String d = String.valueOf(day) + "-" + String.valueOf(mnth) + "-"+ String.valueOf(year);
				startDate = String.valueOf(year) + "-" + String.valueOf(mnth) + "-"+ String.valueOf(day);

				dateParser = new SimpleDateFormat("dd-MM-yy", Locale.ENGLISH);
				try
				{
					pickedDate = dateParser.parse(d);
				} catch (ParseException e)
				{
					e.printStackTrace();
				}
				// Date.toString has the form "Tue Mar 05 00:00:00 GMT 2024", 28 characters, so the
				// substrings give "05/Mar/24"; a shorter string is shown unchanged.
				String dateText = pickedDate.toString();
				if (dateText.length() >= 28)
					dateText = dateText.substring(8, 10) + "/" + dateText.substring(4, 7) + "/" + dateText.substring(dateText.length() - 2, dateText.length());
				
				// The chosen time is added to the date text and written into dateField, and the
				// date error is cleared.
				ShareFlyerActivity.this.onTimeSet(timePicker, startHour, startMin, dateText,dateField);
				dateField.setError(null);
				picker.dismiss();
			}
		});
		picker.show();
	}

	public void onTimeSet(TimePicker view, int hourOfDay, int minute,String date,TextView edit)
	{
		String strHrsToShow = "",minuteText = "";
		String am_pm = "";
		// Calendar converts the 24-hour input into a 12-hour form: 13:05 yields HOUR 1 and PM,
		// shown as "01:05 PM", while HOUR 0 at midnight or noon is shown as "12".
		Calendar datetime = Calendar.getInstance();
		datetime.set(Calendar.HOUR_OF_DAY, hourOfDay);
		datetime.set(Calendar.MINUTE, minute);

		if (datetime.get(Calendar.AM_PM) == Calendar.AM)
			am_pm = "AM";
		else if (datetime.get(Calendar.AM_PM) == Calendar.PM)
			am_pm = "PM";
		if(datetime.get(Calendar.HOUR)==0)
			strHrsToShow ="12";
		else
			strHrsToShow = datetime.get(Calendar.HOUR) + "";

		minuteText = datetime.get(Calendar.MINUTE) + "";
		// Minutes and hours are zero-padded to two digits, e.g. 9:07 becomes "09:07".
		if (minuteText.length() == 1)
			minuteText = "0" + minuteText;
		if (strHrsToShow.length() == 1)
			strHrsToShow = "0" + strHrsToShow;
		
		edit.setText(date + " " + strHrsToShow + ":" + minuteText + " " + am_pm);

	}

	String url="";
	/**
	 * Share target is chosen by the share field: "Insta" sends to the instagram package through a
	 * chooser, "Tweet" and "Face" search the apps that handle an image/jpeg ACTION_SEND for one
	 * whose activity class name contains "twitter" or "facebook".
	 */
	public void sharedDialog(Uri imageUri,String Description)
	{

		
		if (share.equals("Insta"))
		{

			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.setPackage("com.instagram.android");
			shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, Description);
			shareIntent.putExtra(Intent.EXTRA_TEXT, "");
			shareIntent.setType("image/jpeg");
			startActivity(Intent.createChooser(shareIntent, ""));
		} 
		else if (share.equals("Tweet"))
		{
			try
			{
			   
		        Intent tweetIntent = new Intent(Intent.ACTION_SEND);
		        tweetIntent.putExtra(Intent.EXTRA_TEXT, Description);
		        tweetIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
		        tweetIntent.setType("image/jpeg");
		        boolean resolved = false;
		        // MATCH_DEFAULT_ONLY limits the list to activities that accept a default-category
		        // intent, which are the ones startActivity can start directly.
		        List<ResolveInfo> resolveInfos = getApplicationContext().getPackageManager().queryIntentActivities(tweetIntent, PackageManager.MATCH_DEFAULT_ONLY);
			    for(ResolveInfo ri : resolveInfos)
			    {
			        if (ri.activityInfo.name.contains("twitter"))
			        {
			            tweetIntent.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
			            resolved = true;
			            break;
			        }
			    }
			    // With no matching app the user picks from a chooser; ActivityNotFoundException is
			    // turned into a toast.
			    if (!resolved)
			         tweetIntent = Intent.createChooser(tweetIntent,"Choose one");
		        
		        startActivity(tweetIntent);
				
			} catch (ActivityNotFoundException anfe)
			{
				Toast.makeText(getApplicationContext(),"You don't seem to have twitter installed on this device",Toast.LENGTH_SHORT).show();
			}
			
		}
		else if(share.equals("Face"))
		{

			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			 intent.putExtra(Intent.EXTRA_TEXT, Description);
			 intent.putExtra(Intent.EXTRA_STREAM, imageUri);
			 intent.setType("image/jpeg");
	
			
			 PackageManager pm = getApplicationContext().getPackageManager();
	        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
	        boolean facebookAppFound = false;
	        for(ResolveInfo ri : resolveInfos)
	        {
	            if (ri.activityInfo.name.contains("facebook")) 
	            {
	                intent.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
	                facebookAppFound = true;
	                break;
	            }
	        }

	        // Without a facebook activity the intent is replaced by a browser view of the sharer
	        // URL, with the image URI added to the query as is, so the description is not sent on
	        // this path.
	        if (!facebookAppFound) 
	        {
	            String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u="+imageUri;
	            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));
	        }
			startActivity(intent);
		
			
			
		}
	}
	


/**
 * Sends the flyer in the background behind an indeterminate progress dialog; onPostExecute closes
 * the dialog and reads the JSON reply.
 */
private class uploadFlyer extends AsyncTask<Void, Void, Void>
{
    HttpResponse response;
    ProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            mProgressDialog = new ProgressDialog(ShareFlyerActivity.this);
            mProgressDialog.setMessage("Loading ...");
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(Globally.ADD_FLYER);
                MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                // Text fields are read on the worker thread, so their values are those present
                // when the upload started.
                reqEntity.addPart("user_id",new StringBody(Globally.getUserID("user_id", ShareFlyerActivity.this)));
                
                // The description text is sent twice, as both "title" and "description".
                reqEntity.addPart("title",new StringBody(descField.getText().toString()));
                reqEntity.addPart("location", new StringBody(locationField.getText().toString()));
                reqEntity.addPart("date",new StringBody(dateField.getText().toString()));
                reqEntity.addPart("description", new StringBody(descField.getText().toString()));
                reqEntity.addPart("website",new StringBody(websiteField.getText().toString()));
                
                // Coordinates are sent as decimal strings under the keys "lat" and "longitute".
                reqEntity.addPart("lat",new StringBody(String.valueOf(latitude)));
                reqEntity.addPart("longitute",new StringBody(String.valueOf(longitude)));
                
                Log.e("image path", imagePath);
                
                // The image part is added only when an image path came in the intent; filePath and
                // fileBody stay set on the activity afterwards.
                if(!imagePath.equals(""))
        		{
	    			filePath = new File(imagePath);
		    		System.out.println("file: " +filePath.getAbsolutePath() );
		    		fileBody = new FileBody(filePath);
		    		reqEntity.addPart("image", fileBody);
        		}
                // The fb, access_token and secret parts are always sent as empty strings.
                reqEntity.addPart("fb",new StringBody(""));
                reqEntity.addPart("access_token",new StringBody(""));
                reqEntity.addPart("secret",new StringBody(""));
                
                
                

                httpPost.setEntity(reqEntity);

                // If anything above throws, response stays null and onPostExecute says so.
                response = httpClient.execute(httpPost);
            }

            catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void args)
        {
        	try
        	{
                // The dialog is dismissed before parsing so that it closes on every path,
                // including the failure message.
                if(mProgressDialog!=null)
                    mProgressDialog.dismiss();
                if(response != null)
                {
                    InputStream inputstream = response.getEntity().getContent();
                    String line=Globally.convertStreamToString(inputstream);
                    System.out.println("response: " +line);
                    Globally.obj = new JSONObject(line);
                    String status = Globally.obj.getString("status");
                    // Success needs both status "true" and this exact message, compared without
                    // case; any other reply leaves the screen open and shows nothing.
                    if(status.equals("true"))
                    {
                        if (Globally.obj.getString("Message").equalsIgnoreCase("Telnoro added successfully !")) 
                        {
                            // Globally.IS_SHARE_FLYER is set before finishing, for other screens
                            // to read.
                            Globally.IS_SHARE_FLYER = true;
                            Globally.showMessage(ShareFlyerActivity.this, "Flyer posted successfully");
                            finish();
                        }
                    }
                    else if(status.equals("false"))
                    {
                    	// Among "false" replies only this message is shown to the user; the rest
                    	// show nothing.
                    	if (Globally.obj.getString("Message").equalsIgnoreCase("Please upload the telnoro first !")) 
                    	{
                    		Globally.showMessage(ShareFlyerActivity.this, "Please upload the telnoro first !");
                    	}
                    }
                }
                else
                {
                    Globally.showMessage(ShareFlyerActivity.this, "Failed to post flyer");
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
                Globally.showMessage(ShareFlyerActivity.this, "Failed to post flyer");

            }
        }
}

	
	File filePath;
	FileBody fileBody;
	File file;
	Bitmap bitmap;
	BitmapDrawable bitmapDrawable;
	Drawable drawable;
	String status="";
	
	 /**
	  * Geocodes the location text into the static coordinates; its result is read only by the
	  * share button check.
	  */
	 private class getLatLongFromGivenAddressClass extends AsyncTask<Void, Void, Void>
	    {
	        String uri = "";
	        StringBuilder stringBuilder;
	        @Override
	        protected Void doInBackground(Void... arg0)
	        {
	           
	            try 
	            {
	                // If encoding fails uri stays empty, the request then fails, and the parse
	                // below throws and leaves both coordinates at zero.
	                uri = Globally.MAPS_URL + "geocode/json?address=" + 
	                URLEncoder.encode(locationField.getText().toString(), "UTF-8") + "&sensor=false";
	               
	            } catch (UnsupportedEncodingException e1) {
	                e1.printStackTrace();
	            }
	            HttpGet httpGet = new HttpGet(uri);
	            HttpClient client = new DefaultHttpClient();

	            stringBuilder = new StringBuilder();
	            try 
	            {  
	                HttpResponse response = client.execute(httpGet);
	                HttpEntity entity = response.getEntity();
	                InputStream stream = entity.getContent();
	                int b;
	                // Reads the body byte by byte and casts each byte to a char, so non-ASCII
	                // bytes in the reply come out as separate characters.
	                while ((b = stream.read()) != -1) 
	                {
	                    stringBuilder.append((char) b);
	                }
	            } catch (ClientProtocolException e) 
	            {
	                e.printStackTrace();
	            } catch (IOException e) 
	            {
	                e.printStackTrace();
	            }
	            return null;
	        }

	        @Override
	        protected void onPostExecute(Void result)
	        {
	            super.onPostExecute(result);
	            JSONObject jsonObject = new JSONObject();
	            try 
	            {
	                jsonObject = new JSONObject(stringBuilder.toString());
	                // Only the first result is used; an empty "results" array throws
	                // JSONException, which is caught, so the coordinates stay zero and sharing is
	                // blocked.
	                longitude = ((JSONArray)jsonObject.get("results")).getJSONObject(0)
	                    .getJSONObject("geometry").getJSONObject("location")
	                    .getDouble("lng");

	                latitude = ((JSONArray)jsonObject.get("results")).getJSONObject(0)
	                    .getJSONObject("geometry").getJSONObject("location")
	                    .getDouble("lat");
	                
	                
	                Log.d("latitude", "latitude: "+latitude);
	                Log.d("longitude", "longitude: "+longitude);

	            } catch (JSONException e)
	            {
	                e.printStackTrace();
	            }
	        }
	    }
	 
	 
	 /**
	  * Fetches place suggestions for searchstring and puts them in the location field's drop-down.
	  */
	 class autocompletePlaces extends AsyncTask<String, String, ArrayList<String>>
		{

			@Override
			protected ArrayList<String> doInBackground(String... params) 
			{
				// Any failure in the request or parsing is swallowed, so the task then returns
				// this empty list and the drop-down is cleared.
				ArrayList<String> places = new ArrayList<String>();
				try {
					

					{
						
						DefaultHttpClient client = new DefaultHttpClient();
						// Asks for geocode-type predictions in English for the space-stripped
						// query; each prediction's "description" text becomes one suggestion.
						HttpPost post = new HttpPost(Globally.MAPS_URL + "place/autocomplete/json?input="+ URLEncoder.encode(searchstring, "UTF-8") + "&types=geocode&language=En&key=YOUR_GOOGLE_PLACES_API_KEY");
						 HttpResponse response = client.execute(post);
					  	HttpEntity entitiy = response.getEntity();
					  	InputStream is = entitiy.getContent(); 
					  	 BufferedReader reader = new BufferedReader(new InputStreamReader(is));
						        StringBuilder sb = new StringBuilder();
						        String line = null;
						        while ((line = reader.readLine()) != null) {
						            sb.append(line + "\n");
						        }
						        is.close();
						        json = sb.toString();
						        JSONObject object = new JSONObject(json);
						        
					    
						        JSONArray predictions=object.getJSONArray("predictions");
						     for(int i=0;i<predictions.length();i++)
						     {
						    	places.add(predictions.getJSONObject(i).getString("description"));
						    	
						    	
						     }
						        
					    
					}
					

				} catch (Exception e)
				{
					
				}
			
				return places;
			}
			@Override
			protected void onPostExecute(ArrayList<String> result) 
			{
				
				// Each result replaces Globally.placesAdapter with a new adapter, so the drop-down
				// shows only the newest suggestions.
				Globally.placesAdapter =  new ArrayAdapter<String>(ShareFlyerActivity.this,R.layout.places_custom, R.id.text1);
				locationField.setAdapter(Globally.placesAdapter);
				for (String string : result) 
				{
					 Globally.placesAdapter.add(string);
					 Globally.placesAdapter.notifyDataSetChanged();
				}
				
				super.onPostExecute(result);
				
			   
			  
			}
		}
}
