/*
 * Shows the current weather for the device's location on its own screen, with a banner ad. Once
 * fine location permission is granted, onCreate or onRequestPermissionsResult calls
 * fetchWeatherByLocation. That method takes the last known location, starts a background geocoder
 * lookup for the city label and sends one JSON GET request for that point. The reply fills the
 * text views in turn and picks a looping GIF for the condition. A JSON field missing partway
 * leaves the earlier views filled and the rest with their layout text.
 */
package com.priridex.digitalcompass;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import ads.AdRequestFactory;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherDetails extends AppCompatActivity {
    TextView cityText;
    ImageView weatherImage;
    TextView temperatureText;
    TextView weatherText;
    TextView cloudinessText, windSpeedText, windDirectionText , humidityText , pressureText , visibilityText  , dateText , feelsLikeText;
    TextView sunriseText;
    TextView sunsetText;
    FusedLocationProviderClient locationClient;
    RequestQueue queue;
    /**
     * Condition name from the last reply, such as Rain, which chooses the GIF.
     */
    String weatherMain;


    AdView adView;
    /**
     * Field initializers run at construction, so this holds the activity itself.
     */
    Context context = this;
    FrameLayout adContainer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call, including the one inside
        // setupAdView.
        setContentView(R.layout.activity_weather_details);
        weatherImage = findViewById(R.id.weathergif);
        ImageView backbutton = findViewById(R.id.back);
        // Runs before the weather views are looked up, so the ad request goes out first.
        setupAdView();

        backbutton.setOnClickListener(v -> onBackClicked(v));

        cityText = findViewById(R.id.DCity);
        temperatureText = findViewById(R.id.Dtemptxt);
        weatherText = findViewById(R.id.Dcloudstxt);
        sunriseText = findViewById(R.id.Dsunrise);
        cloudinessText = findViewById(R.id.DcloudAll);
        sunsetText = findViewById(R.id.Dsunset);
        windDirectionText = findViewById(R.id.DwindDirection);
        windSpeedText = findViewById(R.id.Dwind);
        humidityText = findViewById(R.id.Dhumidity);
        pressureText = findViewById(R.id.Dpressure);
        visibilityText = findViewById(R.id.Dvisiblity);
        dateText = findViewById(R.id.Ddate);
        feelsLikeText = findViewById(R.id.DfeelLike);

        // The date shown is when the screen opened, in the device's full date format, not a time
        // read from the weather reply.
        Calendar calendar = Calendar.getInstance();
        String date = DateFormat.getDateInstance(DateFormat.FULL).format(calendar.getTime());
        dateText.setText("Last Update on " + date);

        // Created before the permission check because both branches can lead to
        // fetchWeatherByLocation, which uses it.
        locationClient = LocationServices.getFusedLocationProviderClient(this);

        // Weather is fetched here only when fine location is already granted. Otherwise a
        // permission request goes out with request code 80, and onRequestPermissionsResult fetches
        // it once granted.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            fetchWeatherByLocation();
        } else {

            ActivityCompat.requestPermissions(this, new String[]{ android.Manifest.permission.ACCESS_FINE_LOCATION}, 80);
        }

        }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's worker threads, so each opening of the screen leaves none behind.
        if (queue != null) queue.stop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array comes from a cancelled request. A denial or a cancel leaves the
        // screen unfilled, with no retry.
        if (requestCode == 80 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            fetchWeatherByLocation();
        }
    }
    /**
     * getLastLocation can deliver a null location when no fix is cached, or fail. In that case no
     * request is sent and every view keeps its layout text.
     */
    private void fetchWeatherByLocation() {
        // The complete listener runs on the main thread, so it can touch views and queue a request
        // directly.
        locationClient.getLastLocation().addOnCompleteListener(new OnCompleteListener<Location>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onComplete(Task<Location> task) {
                // A failed task is treated the same as a missing fix.
                Location location = task.isSuccessful() ? task.getResult() : null;
                if (location != null) {
                    Geocoder geocoder = new Geocoder(WeatherDetails.this, Locale.getDefault());
                    // The lookup may wait on the network, so it runs on its own thread and the
                    // city label is set back on the main thread.
                    new Thread(() -> {
                    try {
                        // An IOException from the geocoder only skips the city label; the
                        // weather request below is still sent.
                        List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                        // The list can be null or empty when nothing is known for the point, and
                        // then the label is left alone.
                        if (addresses != null && !addresses.isEmpty()) {
                            // Only one match is asked for, and only the first is used.
                            String city = addresses.get(0).getLocality();
                            String country =addresses.get(0).getCountryName();
                            runOnUiThread(() -> cityText.setText(city +", " + country));
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    }).start();

                    // The resource string is the base address, and it must end with '?' or '&' so
                    // that the appended lat= forms a query. units=metric asks for metric units,
                    // which the °C, m/s and m labels below assume.
                    String url = getString(R.string.weather_link)
                            + "lat=" + location.getLatitude()
                            + "&lon=" + location.getLongitude()
                            + "&appid=YOUR_OPENWEATHERMAP_API_KEY&units=metric";

                    // A new Volley queue is created for each location result and stopped in
                    // onDestroy.
                    queue = Volley.newRequestQueue(getApplicationContext());

                    // No request body is sent. Volley parses the reply as a JSONObject and calls
                    // both listeners on the main thread.
                    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url,null,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    // A reply that arrives after the screen is gone has nothing
                                    // to fill, and the image loader refuses a destroyed screen.
                                    if (isDestroyed()) return;
                                    try {
                                        // Every getter here throws JSONException when a key is
                                        // missing, which jumps to the catch and stops filling at
                                        // that point.
                                        JSONObject main = response.getJSONObject("main");
                                        // Whole degrees only: drop the decimal part
                                        String rawTemperature = main.getString("temp");
                                        int decimalPoint = rawTemperature.indexOf('.');
                                         // E.g. 23.7 becomes 23 and -4.5 becomes -4, cutting
                                         // toward zero rather than rounding. A value with no point
                                         // is kept whole.
                                         String temperature =  decimalPoint >= 0 ? rawTemperature.substring(0, decimalPoint) : rawTemperature;
                                        // sys.sunrise and sys.sunset are Unix seconds that
                                        // parseTime turns into 12-hour hh:mm. The am and pm
                                        // suffixes are fixed text, not read from the clock.
                                        String sunrise  = parseTime(response.getJSONObject("sys").getString("sunrise"));
                                        sunriseText.setText(sunrise + " am");
                                        String sunset  = parseTime(response.getJSONObject("sys").getString("sunset"));
                                        sunsetText.setText(sunset + " pm");
                                        Log.i("TAG", "onResponse: "+sunrise+"\n"+sunset);
                                         temperatureText.setText(temperature +  "°C");
                                        // Unlike temp, this value keeps its decimals.
                                        String feelsLike =  main.getString("feels_like");
                                        feelsLikeText.setText(feelsLike +"°C");
                                        String visibility  = response.getString("visibility");
                                         visibilityText.setText(visibility + " m");
                                        // Only the first entry of the weather array is read.
                                        JSONObject weatherObject = response.getJSONArray("weather").getJSONObject(0);
                                           weatherMain =  weatherObject.getString("main");
                                           weatherText.setText(weatherMain);

                                        RequestBuilder<GifDrawable> iconRequest;
                                        // Rain, Clouds, Thunderstorm, Snow and Mist each get their
                                        // own GIF, and Smoke shares the Clouds one. Any other
                                        // name, such as Clear, gets the broken-cloud GIF.
                                        if(weatherMain.equals("Rain")){
                                            iconRequest = Glide.with(WeatherDetails.this)
                                                    .asGif()
                                                    .load(R.drawable.rain);
                                            iconRequest.into(weatherImage);
                                        }
                                        else if (weatherMain.equals("Clouds")) {
                                            iconRequest = Glide.with(WeatherDetails.this)
                                                    .asGif()
                                                    .load(R.drawable.few_clouds_day);
                                            iconRequest.into(weatherImage);
                                        } else if (weatherMain.equals("Smoke")) {
                                            iconRequest = Glide.with(WeatherDetails.this)
                                                    .asGif()
                                                    .load(R.drawable.few_clouds_day);
                                            iconRequest.into(weatherImage);
                                        } else if (weatherMain.equals("Thunderstorm")) {
                                            iconRequest = Glide.with(WeatherDetails.this)
                                                    .asGif()
                                                    .load(R.drawable.thunderstorm);
                                            iconRequest.into(weatherImage);
                                        } else if (weatherMain.equals("Snow")) {
                                            iconRequest = Glide.with(WeatherDetails.this)
                                                    .asGif()
                                                    .load(R.drawable.snow);
                                            iconRequest.into(weatherImage);
                                        } else if (weatherMain.equals("Mist")) {
                                            iconRequest = Glide.with(WeatherDetails.this)
                                                    .asGif()
                                                    .load(R.drawable.mist);
                                            iconRequest.into(weatherImage);
                                        }
                                        else {
                                            iconRequest = Glide.with(WeatherDetails.this)
                                                    .asGif()
                                                    .load(R.drawable.broken_cloud_day);
                                            iconRequest.into(weatherImage);
                                        }
                                        // clouds.all is cloud cover in percent.
                                        String cloudiness = response.getJSONObject("clouds").getString("all");
                                        cloudinessText.setText(cloudiness+" %");
                                        // Wind speed in metres per second under metric units.
                                        String windSpeed  = response.getJSONObject("wind").getString("speed");
                                        windSpeedText.setText(windSpeed + " m/s");
                                        String windDegrees  = response.getJSONObject("wind").getString("deg");
                                        windDirectionText.setText(windDegrees + " °S");
                                        // humidity and pressure come from the same main object as
                                        // temp.
                                        String humidity  =  main.getString("humidity");
                                        humidityText.setText(humidity + " %");
                                        String pressure =  main.getString("pressure");
                                        pressureText.setText(pressure + " mp");
                                    } catch (JSONException e) {
                                        // The toast shows the parser's message, and the views
                                        // filled before the failure stay as they are.
                                        Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network and HTTP failures land here and only show a toast, and the
                            // views keep their layout text.
                            Toast.makeText(WeatherDetails.this, error.toString(), Toast.LENGTH_SHORT).show();
                        }
                    });
                    // Queuing starts the request, and the reply comes back later through the
                    // listeners above.
                    queue.add(jsonObjectRequest);
                }
            }

            // A member of the location listener, so onResponse reaches it through that enclosing
            // object. A null or unparseable string gives an empty string, so the label shows only
            // its suffix.
            public String parseTime(String unixTime) {
                if (unixTime != null) {
                    try {
                        // Parsed as a double, so a value written with a decimal point also works.
                        // Multiplying by 1000 gives the milliseconds Date expects, e.g. "3600"
                        // becomes 3,600,000 ms, one hour past the epoch, printed in the device's
                        // time zone.
                        long milliseconds = (long) (Double.parseDouble(unixTime) * 1000);
                        Date date = new Date(milliseconds);
                        // hh is the 12-hour clock, 01 to 12, with no am/pm marker.
                        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm");
                        return sdf.format(date);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                return "";
            }
        });
    }
    /**
     * The ad unit ID and the size must both be set before loadAd. The ID comes from SplashActivity
     * and the size from getAdSize.
     */
    private void setupAdView() {

        adContainer = findViewById(R.id.ad_view_container);
        adView = new AdView(this);
        adView.setAdUnitId(SplashActivity.bannerWeatherDetailId);
        // The view goes into the container from the layout, so that container must exist there.
        adContainer.addView(adView);
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(AdRequestFactory.create(WeatherDetails.this));

    }

    // Banner width in dp, taken from the screen width
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        // E.g. 1080 pixels at density 2.75 give 392.7, which is cut to 392 dp.
        int adWidth = (int) (widthPixels / density);

        // The ads library picks the height for this width in the current orientation.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

/**
 * Lets the on-screen back arrow act like the system back action.
 */
private void onBackClicked(View view) {
        onBackPressed();
    }
}
