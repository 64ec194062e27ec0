/*
 * Shows each place held in App's shared arrayPlace as a marker on a Google map, and lets the user
 * change the map type, search nearby places by category, set a photo as a place's marker icon, lay
 * a caption over the map, and share a snapshot or a maps link. onCreate binds the views, asks for
 * location permission and requests the map; onMapReady then builds one marker per stored place and
 * keeps it in that place's marker field. The explore path starts a GooglePlacesReadTask in
 * nearbyPlacesCategory, and showNearbyPlaces polls until that task finishes before it reads App's
 * nearby lists. The photo path stores the chosen place's marker in the marker field, goes through
 * selectImage, permission checks and an external activity, and ends in onActivityResult, which
 * draws the picked image into that marker's icon. The share-photo path takes a map snapshot, adds
 * the caption overlay when one is showing, stores the image in MediaStore and hands its path to
 * SharePhotoActivity.
 */
package com.galnorex.fakegpslocation.Activities;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.galnorex.fakegpslocation.Activities.Models.Place;
import com.galnorex.fakegpslocation.Activities.NearbyPlacesUtils.GooglePlacesReadTask;
import com.galnorex.fakegpslocation.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class MapActivity extends BaseActivity implements OnMapReadyCallback, View.OnClickListener, PopupMenu.OnMenuItemClickListener {
    /**
     * Bottom-bar buttons; initIds binds them and onClick dispatches on their ids.
     */
    LinearLayout linearAddPhoto,linearExplore,linearAddText,linerMapType,linearshare;
    /**
     * Category buttons inside the explore popup. explorePopup re-binds them each time it inflates
     * a fresh popup.
     */
    LinearLayout linearBar,linearChurch,linearCafes,linearMuseum,linearGym,linearRestaurant;
    LinearLayout bottomLinear,addPhotoLinear;
    ImageView imgAddLocation,imgBack,imgOnMap;
    RelativeLayout rlOnMap,rlMain;
    TextView txtOnMap;
    Toolbar toolbar;
    GoogleMap mMap;
    SupportMapFragment mapFragment;
    /**
     * Marker whose icon the next camera or gallery result replaces. addPhotoClick sets it to the
     * chosen place's marker; before any choice it holds the last marker onMapReady created.
     */
    Marker marker;
    ArrayList<String> cityArray;
    PopupWindow popupWindow;
    /**
     * Raw list of nearby-place names taken from App.arrayNearbyPlaces and shown in
     * listNearbyPlaces.
     */
    ArrayList nearbyPlaceNames;
    ListView listNearbyPlaces,listAddPhoto;
    FrameLayout framelayout;
    ProgressBar progressBar;
    /**
     * Place most recently visited by the loops in onMapReady and in the share-link case.
     */
    Place place;
    double lat,lng;
    private  String api_key;
    /**
     * Search radius passed as the radius parameter of the nearby search, in metres as the Places
     * API reads it.
     */
    private int PROXIMITY_RADIUS = 5000;
    GooglePlacesReadTask googlePlacesReadTask;
    /**
     * Request code for the storage request in openGallery; onRequestPermissionsResult answers it
     * with galleryIntent.
     */
    public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE=123;
    /**
     * Request code for the camera and storage request in openCamera; onRequestPermissionsResult
     * answers it with cameraIntent.
     */
    public static final int MY_PERMISSIONS_REQUESTS = 100;
    /**
     * Activity-result codes that let onActivityResult tell a camera capture from a gallery pick.
     */
    private int REQUEST_CAMERA = 0,  SELECT_FILE = 1;
    private String userChoosenTask;
    /**
     * Content URI the camera app writes its photo to. It is kept in a field because
     * onActivityResult reads the capture from here and not from the returned intent.
     */
    Uri fileUri;
    File file;
    Bitmap thumbnail,sharePhotoBitmap;
    BitmapDescriptor icon;
    boolean cameraresult;
    /**
     * Photos are scaled to width by height pixels, 100 by 100, before they go into the marker
     * layout.
     */
    int height=100;
    int width=100;
    /**
     * Kept as a field so the dialog's positive-button listener can read the text the user typed.
     */
    EditText edt;
    /**
     * Main-thread handler used to delay the map snapshot.
     */
    Handler handler=new Handler();
    /**
     * Interstitial ad, created inside the delayed runnable in onCreate. It stays null for the
     * first second, which is why addPhotoClick checks it for null.
     */
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        api_key=getString(R.string.api_key_map);
        // Without Play Services the map cannot load, so the activity shows a toast and finishes.
        if (!isGooglePlayServicesAvailable()) {
            Toast.makeText(this, getString(R.string.google_playservice_not_available), Toast.LENGTH_SHORT).show();
            finish();
        }
        // Views must be bound first, because checkPermissionLocation and the later calls use
        // mapFragment and the bound views.
        initIds();
        // When the location and storage permissions are already granted, this also calls
        // getMapAsync. Otherwise the map is requested again from onRequestPermissionsResult under
        // code 101.
        checkPermissionLocation();
        mapFragment.getMapAsync(this);
        showAddView();

        // Ad setup runs 1000 ms after creation, off the main creation path.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                MobileAds.initialize(getApplicationContext(),
                        getString(R.string.admob_applicationID));
                AdRequest adRequest = new AdRequest.Builder()
                        .build();
                // The banner gets an ad request only when the user is not ad-free. The
                // interstitial is loaded in either case, and addPhotoClick checks isAdFree again
                // before showing it.
                if(!isAdFree()){
                    mAdView.loadAd(adRequest);
                }
                Log.e("Error", String.valueOf(adRequest));
                mInterstitialAd = new InterstitialAd(getApplicationContext());
                mInterstitialAd.setAdUnitId(getString(R.string.admob_instrantial_adid));
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
                // After the interstitial is closed a new one is loaded, so the next isLoaded check
                // in addPhotoClick can pass.
                mInterstitialAd.setAdListener(new AdListener(){
                    @Override
                    public void onAdClosed() {
                        mInterstitialAd.loadAd(new AdRequest.Builder().build());
                    }
                });
            }
        }, 1000);
    }

    /**
     * For each stored place this adds a marker, records it in place.marker so addPhotoClick can
     * find it by list position, and gives it the default drawable drawn through the custom marker
     * layout. The camera moves on every pass, so the view ends centred on the last place at zoom
     * 9. With an empty arrayPlace the map keeps its default camera.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        icon = BitmapDescriptorFactory.fromResource(R.drawable.man);
        Bitmap defaultPhoto = BitmapFactory.decodeResource(getResources(), R.drawable.man);
        for (int i = 0; i <App.getInstance().arrayPlace.size() ; i++) {
           place=App.getInstance().arrayPlace.get(i);
            lat=place.latitude;
            lng=place.longitude;
            marker=createMarker(place.latitude,place.longitude);
            place.marker=marker;
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(getMarkerBitmapFromView(defaultPhoto)));
            mMap.moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
            mMap.animateCamera(CameraUpdateFactory.zoomTo(9));
        }
    }

    /**
     * Needs mMap to be set, so it may only run after onMapReady.
     */
    protected Marker createMarker(double latitude, double longitude) {
        return mMap.addMarker(new MarkerOptions()
                .position(new LatLng(latitude, longitude)));
    }

    /**
     * Looks up every view and registers this activity as the click listener of the bottom bar and
     * toolbar buttons, so all their taps go to onClick.
     */
    public void initIds() {
        mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mAdView = (AdView)findViewById(R.id.adview);
        linearAddPhoto = (LinearLayout) findViewById(R.id.cameraLinear);
        linearExplore = (LinearLayout) findViewById(R.id.exploreLinear);
        linearAddText = (LinearLayout) findViewById(R.id.addTextLinear);
        linerMapType = (LinearLayout) findViewById(R.id.mapTypeLinear);
        linearshare = (LinearLayout) findViewById(R.id.shareLinear);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        imgBack = (ImageView) findViewById(R.id.imgBackToolbar);
        imgAddLocation = (ImageView) findViewById(R.id.imgMapToolbar);
        txtOnMap = (TextView) findViewById(R.id.txtOnMap);
        imgOnMap = (ImageView) findViewById(R.id.imgClearOnMap);
        rlOnMap = (RelativeLayout) findViewById(R.id.rlOnMap);
        bottomLinear = (LinearLayout) findViewById(R.id.bottomLinear);
        framelayout = (FrameLayout) findViewById(R.id.framelayout);
        listNearbyPlaces = (ListView) findViewById(R.id.listNearbyPlace);
        addPhotoLinear=(LinearLayout)findViewById(R.id.addPhotoLayout);
        listAddPhoto=(ListView)findViewById(R.id.listPlaces);
        progressBar =(ProgressBar)findViewById(R.id.pbHeaderProgress);
        rlMain=(RelativeLayout)findViewById(R.id.rlMain) ;
        linearAddPhoto.setOnClickListener(this);
        linearExplore.setOnClickListener(this);
        linearAddText.setOnClickListener(this);
        linerMapType.setOnClickListener(this);
        linearshare.setOnClickListener(this);
        imgBack.setOnClickListener(this);
        imgAddLocation.setOnClickListener(this);
        imgOnMap.setOnClickListener(this);
    }

    /**
     * Each bottom-bar action hides the panels it does not use, so the nearby list and the
     * add-photo list are not shown together.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cameraLinear:
                // The explore popup may still be open from an earlier tap, so it is closed before
                // the add-photo list appears.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                listNearbyPlaces.setVisibility(View.GONE);
                addPhotoClick();
                break;
            case R.id.exploreLinear:
                addPhotoLinear.setVisibility(View.GONE);
                explorePopup();
                break;
            case R.id.addTextLinear:
                // The banner is hidden while the caption dialog is open; both dialog buttons show
                // it again.
                if(!isAdFree()){
                    mAdView.setVisibility(View.GONE);
                }
                showAddTextDialog();
                listNearbyPlaces.setVisibility(View.GONE);
                addPhotoLinear.setVisibility(View.GONE);
                break;
            case R.id.mapTypeLinear:
                showMenu(linerMapType);
                listNearbyPlaces.setVisibility(View.GONE);
                addPhotoLinear.setVisibility(View.GONE);
                break;
            case R.id.shareLinear:
                showShareMenu(linearshare);
                addPhotoLinear.setVisibility(View.GONE);
                break;
            case R.id.imgBackToolbar:
                onBackPressed();
                break;
            case R.id.imgClearOnMap:
                rlOnMap.setVisibility(View.GONE);
                break;

            // Opens HomeActivity on top of this one without finishing this activity.
            case R.id.imgMapToolbar:
                Intent intent = new Intent(MapActivity.this, HomeActivity.class);
                startActivity(intent);
                break;
        }

    }

    /**
     * The three popup builders below all send their item clicks to onMenuItemClick through this
     * activity.
     */
    public void showMenu(View view) {
        PopupMenu popup = new PopupMenu(this, view);
        popup.setOnMenuItemClickListener(this);
        popup.inflate(R.menu.map_type_menu);
        popup.show();
    }

    public void showShareMenu(View view) {
        PopupMenu popup = new PopupMenu(this, view);
        popup.setOnMenuItemClickListener(this);
        popup.inflate(R.menu.share_type_menu);
        popup.show();
    }

    public void rateMenu(View view) {
        PopupMenu popup = new PopupMenu(this, view);
        popup.setOnMenuItemClickListener(this);
        popup.inflate(R.menu.rate_app_menu);
        popup.show();
    }


    /**
     * Dispatches the map-type, share and rate menu items. It returns false in every case.
     */
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.Standard:
                mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                break;
            case R.id.Satellite:
                mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                break;
            case R.id.Hybrid:
                mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                break;
            case R.id.txtSharePhoto:
                // Photo sharing is offered only after the rate menu has been used once. Until
                // then, the share tap opens the rate menu instead.
                if(!israted){
                    rateMenu(linearshare);
                }else{
                    if(!isAdFree()){
                        mAdView.setVisibility(View.GONE);
                    }
                    // The banner is hidden and the snapshot is requested 500 ms later.
                    // snapReadyCallback shows the banner again.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            mMap.snapshot(snapReadyCallback);
                        }
                    }, 500);

                }
                break;
            case R.id.txtShareUrl:
                 // A separate share chooser is started for each stored place, so three stored
                 // places start three choosers in a row. Each link's saddr parameter is the
                 // place's latitude and longitude joined by a comma.
                 ArrayList<Place> arrayPlace = App.getInstance().arrayPlace;
                for (int i = 0; i < arrayPlace.size(); i++) {
                    place=arrayPlace.get(i);
                    String ShareUrl = "http://maps.google.com/maps?saddr=" +  place.latitude + "," +
                            place.longitude;
                    Intent oIntent = new Intent(android.content.Intent.ACTION_SEND);
                    oIntent.setType("text/plain");
                    oIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_url_subject));
                    oIntent.putExtra(Intent.EXTRA_TEXT, ShareUrl);
                    startActivity(Intent.createChooser(oIntent, getString(R.string.share_via)));
                }
               break;
            case R.id.txtRateApp:
                // The market URI is tried first, and the web store page is the fallback when no
                // app handles it. israted becomes true on both paths, which opens up photo
                // sharing.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // With NO_HISTORY the store screen is not kept in the back stack, and NEW_DOCUMENT
                // with MULTIPLE_TASK opens it as its own task.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToMarket);
                    israted=true;
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                    israted=true;
                }
                break;
        }
        return false;
    }

    /**
     * Receives the map snapshot and builds the image to share from it. Any exception is printed
     * and the share is dropped.
     */
    final GoogleMap.SnapshotReadyCallback snapReadyCallback = new GoogleMap.SnapshotReadyCallback() {

        public void onSnapshotReady(Bitmap myBitmap) {
            try {
                Bitmap overlayBitmap = null;
                // When a caption is showing, its layout is captured through the drawing cache. The
                // clear button is hidden during the capture so it does not appear in the image.
                if (rlOnMap.getVisibility() == View.VISIBLE) {
                    rlOnMap.setDrawingCacheEnabled(true);
                    imgOnMap.setVisibility(View.GONE);
                    rlOnMap.buildDrawingCache();
                    overlayBitmap = rlOnMap.getDrawingCache();
                    imgOnMap.setVisibility(View.VISIBLE);
                }
                sharePhotoBitmap=myBitmap;
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                sharePhotoBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                String path = null;
                if (overlayBitmap != null) {
                    // The caption is drawn at the left edge, flush with the bottom of a copy the
                    // size of the snapshot. For a 1080 by 1920 snapshot and a 200 px tall caption,
                    // its top lands at y = 1720.
                    Bitmap bmOverlay = Bitmap.createBitmap(sharePhotoBitmap.getWidth(), sharePhotoBitmap.getHeight(), sharePhotoBitmap.getConfig());
                    Canvas canvas = new Canvas(bmOverlay);
                    canvas.drawBitmap(sharePhotoBitmap, 0, 0, null);
                    canvas.drawBitmap(overlayBitmap, 0, sharePhotoBitmap.getHeight() - overlayBitmap.getHeight(), null);
                    // insertImage returns the stored image's content URI as a string, or null when
                    // the insert fails.
                    path = MediaStore.Images.Media.insertImage(getApplicationContext().getContentResolver(), bmOverlay, "Title", null);
                } else {
                    path = MediaStore.Images.Media.insertImage(getApplicationContext().getContentResolver(), sharePhotoBitmap, "Title", null);
                }
                // The drawing cache is turned off again once the caption bitmap has been used.
                rlOnMap.setDrawingCacheEnabled(false);
                if(!isAdFree()){
                    mAdView.setVisibility(View.VISIBLE);
                }
                // SharePhotoActivity is opened only when the image was stored, with its path in
                // the MapPhoto extra.
                if (path != null) {
                    Intent intent = new Intent(MapActivity.this, SharePhotoActivity.class);
                    intent.putExtra("MapPhoto", path);
                    startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    };

    /**
     * Builds the caption dialog. Its positive button puts non-empty text into the map overlay and
     * shows that overlay. Empty text leaves the overlay as it was.
     */
    public void showAddTextDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialog = inflater.inflate(R.layout.add_text_dialog, null);
        builder.setView(dialog);
        edt = (EditText) dialog.findViewById(R.id.edit1);
        builder.setTitle(R.string.add_text_dialog_title);
        builder.setPositiveButton(R.string.add,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String text = edt.getText().toString();
                        if (!text.isEmpty()) {
                            rlOnMap.setVisibility(View.VISIBLE);
                            txtOnMap.setText(text);
                            dialog.dismiss();
                        }
                        // The banner comes back whichever button closes the dialog, undoing the
                        // hide done in onClick.
                        if(!isAdFree()){
                            mAdView.setVisibility(View.VISIBLE);
                        }
                    }
                });
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        if(!isAdFree()){
                            mAdView.setVisibility(View.VISIBLE);
                        }
                    }
                }).show();

    }

    /**
     * Inflates a new category popup on each call and keeps it in popupWindow, so later dismiss and
     * isShowing calls act on the latest one.
     */
    public void explorePopup(){
        LayoutInflater layoutInflater = (LayoutInflater) getBaseContext()
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        final View popupSubView = layoutInflater.inflate(R.layout.map_explore_layout, null);
        popupSubView.setPadding(8,8,0,8);
        popupWindow = new PopupWindow(
                popupSubView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        // Below API 24 the popup drops down under the bottom bar. From API 24 it is placed with
        // bottom gravity and a y offset of the bar height plus 20, so it sits above the bar; a 150
        // px bar gives 170 px.
        if (Build.VERSION.SDK_INT < 24) {
            popupWindow.showAsDropDown(bottomLinear, 0, 20);
        }else{
            popupWindow.showAtLocation(bottomLinear, Gravity.BOTTOM, 0, bottomLinear.getHeight()+20);
        }
        // A background and outside touchability are set so that a tap outside the popup closes it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupSubView.setFocusable(true);

        linearRestaurant = (LinearLayout)popupSubView. findViewById(R.id.linearRestaurant);
        linearGym = (LinearLayout) popupSubView.findViewById(R.id.linearGym);
        linearBar = (LinearLayout) popupSubView.findViewById(R.id.linearBar);
        linearChurch = (LinearLayout) popupSubView.findViewById(R.id.linearChurch);
        linearCafes = (LinearLayout) popupSubView.findViewById(R.id.linearCafes);
        linearMuseum = (LinearLayout)popupSubView. findViewById(R.id.linearMuseum);

        linearRestaurant.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The request is started first, and showNearbyPlaces reads its results once it has
                // answered.
                nearbyPlacesCategory(getString(R.string.restaurant));
                showNearbyPlaces();
                popupWindow.dismiss();
            }
        });
        // The gym, bar, church, cafe and museum handlers repeat the restaurant sequence with a
        // different keyword.
        linearGym.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                nearbyPlacesCategory(getString(R.string.gym));
                showNearbyPlaces();
                popupWindow.dismiss();
            }
        });
        linearBar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                nearbyPlacesCategory(getString(R.string.bar));
                showNearbyPlaces();
                popupWindow.dismiss();
            }
        });
        linearChurch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                nearbyPlacesCategory(getString(R.string.church));
                showNearbyPlaces();
                popupWindow.dismiss();
            }
        });
        linearCafes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                nearbyPlacesCategory(getString(R.string.cafe));
                showNearbyPlaces();
                popupWindow.dismiss();
            }
        });
        linearMuseum.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                nearbyPlacesCategory(getString(R.string.museum));
                showNearbyPlaces();
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Lists the stored place names in arrayPlace order, so a row's position also indexes
     * arrayPlace.
     */
    public void addPhotoClick(){
        addPhotoLinear.setVisibility(View.VISIBLE);
        cityArray=new ArrayList<>();
        for (Place place:App.getInstance().arrayPlace){
            cityArray.add(place.namePlace);
        }
        listAddPhoto.setAdapter(new ArrayAdapter(this, R.layout.nearby_place_layout, R.id.txtPlaces, cityArray));
        listAddPhoto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                addPhotoLinear.setVisibility(View.GONE);
                // The chosen place's marker becomes the one the coming photo result will change.
                marker=App.getInstance().arrayPlace.get(position).marker;
                // The interstitial is shown only when it exists, has loaded and the user is not
                // ad-free. The photo source dialog opens in every case.
                if (mInterstitialAd != null && mInterstitialAd.isLoaded()&&!isAdFree()) {
                    mInterstitialAd.show();
                } else {
                    Log.d("TAG", "The interstitial wasn't loaded yet.");
                }
                selectImage();
            }
        });
    }


     /**
      * Fills and shows the nearby list after a first 500 ms delay.
      */
     public void showNearbyPlaces(){
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // Until the request started by nearbyPlacesCategory has answered, this looks again
                // every 500 ms, so the list shows that request's results and not older ones.
                if (googlePlacesReadTask != null && googlePlacesReadTask.getStatus() != GooglePlacesReadTask.Status.FINISHED) {
                    new Handler().postDelayed(this, 500);
                    return;
                }
                listNearbyPlaces.setVisibility(View.VISIBLE);
                // A null list shows the "no location found" toast instead.
                nearbyPlaceNames = App.getInstance().arrayNearbyPlaces;
                // Decoded once per fill and reused for every row tap.
                final Bitmap defaultPhoto = BitmapFactory.decodeResource(getResources(), R.drawable.man);
                if(nearbyPlaceNames!=null) {
                    listNearbyPlaces.setAdapter(new ArrayAdapter(MapActivity.this,
                            R.layout.nearby_place_layout, R.id.txtPlaces, nearbyPlaceNames));
                    listNearbyPlaces.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                            // popupWindow is not null here, because this list is reached only
                            // through explorePopup.
                            if (popupWindow.isShowing()) {
                                popupWindow.dismiss();
                            }
                            String name = ((TextView) view.findViewById(R.id.txtPlaces)).getText().toString();
                            // The row name comes from the shown text, but the Place comes from
                            // App.arrayNearbyPlace at the same position. This relies on App
                            // keeping both lists in the same order.
                            Place place = App.getInstance().arrayNearbyPlace.get(position);
                            App.getInstance().addCity(name);
                            // The picked place joins the stored places, so later photo, share and
                            // search actions include it. Its new marker is shown with the camera
                            // at zoom 18.
                            App.getInstance().addMapPlace(place);
                            place.marker = createMarker(place.latitude, place.longitude);
                            place.marker.setIcon(BitmapDescriptorFactory.fromBitmap(getMarkerBitmapFromView(defaultPhoto)));
                            mMap.moveCamera(CameraUpdateFactory.newLatLng(place.marker.getPosition()));
                            mMap.animateCamera(CameraUpdateFactory.zoomTo(18));
                            listNearbyPlaces.setVisibility(View.GONE);
                        }
                    });
                    listNearbyPlaces.invalidate();
                }else{
                    Toast.makeText(getApplicationContext(), getString(R.string.no_location_found), Toast.LENGTH_SHORT).show();
                }
            }

        }, 500);
    }

    /**
     * Returns true only when Play Services reports SUCCESS.
     */
    private boolean isGooglePlayServicesAvailable() {
        final int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        if (status == ConnectionResult.SUCCESS) {
            return true;
        } else {
            GoogleApiAvailability.getInstance().getErrorDialog(this, status, 0);
            return false;
        }
    }



    public void nearbyPlacesCategory(String keyword) {
        // The service's address is a setting, so a run can point it at a stand-in server.
        StringBuilder sb = new StringBuilder(System.getProperty("places.nearbysearch.url",
                "https://maps.googleapis.com/maps/api/place/nearbysearch/json?"));
        // The search is centred on the first stored place; with none stored there is nothing to
        // search around.
        if (App.getInstance().arrayPlace.isEmpty()) {
            Toast.makeText(getApplicationContext(), getString(R.string.no_location_found), Toast.LENGTH_SHORT).show();
            return;
        }
        // For a first place at 48.85, 2.35 and the keyword cafe, the query part reads
        // location=48.85,2.35&radius=5000&types=cafe&sensor=true followed by the key.
        sb.append("location=" + App.getInstance().arrayPlace.get(0).latitude +","+App.getInstance().arrayPlace.get(0).longitude);
        sb.append("&radius=" + PROXIMITY_RADIUS);
        sb.append("&types=" + keyword);
        sb.append("&sensor=" + true);
        sb.append("&key=" + api_key);
        // A new task is created on every search, since an AsyncTask can execute only once.
        // Replacing the field makes showNearbyPlaces wait for the newest request.
        googlePlacesReadTask = new GooglePlacesReadTask();
        // The task gets the map at index 0 and the request URL at index 1.
        Object[] toPass = new Object[2];
        toPass[0] =mMap;
        toPass[1] = sb.toString();
        googlePlacesReadTask.execute(toPass);
    }

    /**
     * Only grantResults[0] decides each branch. For code 100 that is CAMERA, so the camera opens
     * even if the storage permissions in the same request were refused.
     */
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode == MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                galleryIntent();
            else {
                Toast.makeText(this, R.string.external_readwrite, Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == MY_PERMISSIONS_REQUESTS) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                cameraIntent();
            } else {
                Toast.makeText(this, R.string.camera_permission_require, Toast.LENGTH_LONG).show();
            }
        }else if (requestCode == 101) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                mapFragment.getMapAsync(this);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Offers camera, gallery or cancel, matching the tapped label against the same string
     * resources that built the list.
     */
    private void selectImage() {
        final CharSequence[] items = {getString(R.string.take_photo),
                getString(R.string.choose_from_library), getString(R.string.cancel)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.add_photo));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals(getString(R.string.take_photo))) {
                    userChoosenTask = getString(R.string.take_photo);
                    openCamera();
                } else if (items[item].equals(getString(R.string.choose_from_library))) {
                    userChoosenTask =getString(R.string.choose_from_library);
                    openGallery();
                } else if (items[item].equals(getString(R.string.cancel))) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Opens a chooser over GET_CONTENT with an ACTION_PICK gallery option added. The result
     * returns under SELECT_FILE.
     */
    private void galleryIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        Intent intent1=new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent1.setType("image/*");
        // Chooser of file system options.
        Intent chooserIntent = Intent.createChooser(intent, getString(R.string.app_name));
        // Add the gallery pick option.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { intent1});
        startActivityForResult(chooserIntent, SELECT_FILE);
    }

    private void cameraIntent() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Nothing starts when no app can handle image capture.
        if(intent.resolveActivity(getPackageManager()) != null) {
            // The output file goes in the external cache directory and is named after the current
            // time in milliseconds.
            file = new File(getExternalCacheDir(), System.currentTimeMillis() + ".jpg");
            if(file != null) {
                // The authority, package name plus .provider, has to match a FileProvider declared
                // for the app, or getUriForFile throws.
                fileUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                startActivityForResult(intent, REQUEST_CAMERA);
            }
        }
    }

    /**
     * Only RESULT_OK results are used, so a cancelled pick or capture leaves the marker unchanged.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == SELECT_FILE)
                onSelectFromGalleryResult(data.getData());
            else if (requestCode == REQUEST_CAMERA)
                onCaptureImageResult(fileUri);
        }
    }


    /**
     * Reads the capture back from fileUri and scales it to 100 by 100 without keeping the aspect
     * ratio. If decoding fails the marker keeps its old icon, while the gallery path falls back to
     * the default image.
     */
    private void onCaptureImageResult(Uri data) {
        thumbnail = decodeUriToBitmap(getBaseContext(), data);
        if(thumbnail!=null){
            Bitmap bMapScaled = Bitmap.createScaledBitmap(thumbnail, width, height, false);
            icon = BitmapDescriptorFactory.fromBitmap(bMapScaled);
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(getMarkerBitmapFromView(bMapScaled)));
        }
    }

    /**
     * Returns null when the stream cannot be opened or decoded, because every exception is caught
     * and printed.
     */
    public static Bitmap decodeUriToBitmap(Context mContext, Uri sendUri) {
        Bitmap getBitmap = null;
        try {
            InputStream image_stream;
            try {
                image_stream = mContext.getContentResolver().openInputStream(sendUri);
                getBitmap = BitmapFactory.decodeStream(image_stream);
                image_stream.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getBitmap;
    }

    /**
     * A null URI or a failed read falls back to the default man drawable, so the marker always
     * gets some icon.
     */
    private void onSelectFromGalleryResult(Uri data) {
        Bitmap bm = null;
        if (data != null) {
            try {
                bm = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), data);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Bitmap bMapScaled = bm != null ? Bitmap.createScaledBitmap(bm, width, height, false) : null;
        if(bMapScaled!=null){
            icon = BitmapDescriptorFactory.fromBitmap(bMapScaled);
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(getMarkerBitmapFromView(bMapScaled)));
        }else{
            Bitmap defaultPhoto = BitmapFactory.decodeResource(getResources(), R.drawable.man);
            icon = BitmapDescriptorFactory.fromBitmap(defaultPhoto);
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(getMarkerBitmapFromView(defaultPhoto)));
        }
    }

    /**
     * The pause, resume and destroy hooks forward to the banner AdView when it is bound.
     */
    @Override
    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        Log.e("******", "On Pause");
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
        Log.e("******", "On resume");
    }

    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Renders custom_marker_layout with the given bitmap in its image view into a new ARGB_8888
     * bitmap. It lays the view out at its own measured size, so the result follows the layout and
     * not the 100 by 100 photo size.
     */
    private Bitmap getMarkerBitmapFromView(Bitmap bitmap) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customMarkerView = inflater.inflate(R.layout.custom_marker_layout, null);
        ImageView markerImageView = (ImageView) customMarkerView.findViewById(R.id.imgman);
        markerImageView.setImageBitmap(bitmap);
        // The UNSPECIFIED constant is 0, so each spec here means unspecified mode with size 0, and
        // the view takes whatever size its content needs.
        customMarkerView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        customMarkerView.layout(0, 0, customMarkerView.getMeasuredWidth(), customMarkerView.getMeasuredHeight());
        customMarkerView.buildDrawingCache();
        Bitmap returnedBitmap = Bitmap.createBitmap(customMarkerView.getMeasuredWidth(), customMarkerView.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        canvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC_IN);
        Drawable drawable = customMarkerView.getBackground();
        // The background is drawn first and the view on top of it, so the marker shows its frame
        // behind the photo.
        if (drawable != null)
            drawable.draw(canvas);
        customMarkerView.draw(canvas);
        return returnedBitmap;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * From API 23, if camera or either storage permission is missing, all three are requested
     * under MY_PERMISSIONS_REQUESTS and cameraIntent follows from onRequestPermissionsResult.
     * Below API 23 the permissions were granted at install, so the camera opens directly.
     */
    private void openCamera()
    {
        if(Build.VERSION.SDK_INT >= 23){
            int hasCameraPermission=checkSelfPermission(Manifest.permission.CAMERA);
            int hasReadExternalPermission=checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            int hasWriteExternalPermission=checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if(hasCameraPermission!=PackageManager.PERMISSION_GRANTED ||
                    hasReadExternalPermission !=PackageManager.PERMISSION_GRANTED||
                    hasWriteExternalPermission!=PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUESTS);
            }else{
                cameraIntent();
            }
        }
        else{
            cameraIntent();
        }
    }


    /**
     * Same pattern as openCamera for the two storage permissions, under
     * MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE, leading to galleryIntent.
     */
    private void openGallery()
    {
        if(Build.VERSION.SDK_INT >= 23){
            int hasReadExternalPermission=checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            int hasWriteExternalPermission=checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if(hasReadExternalPermission!=PackageManager.PERMISSION_GRANTED || hasWriteExternalPermission!=
                    PackageManager.PERMISSION_GRANTED){
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
            }else{
                galleryIntent();
            }
        }
        else{
            galleryIntent();
        }
    }

    /**
     * Requests fine and coarse location and storage together under code 101 if any is missing;
     * otherwise, and below API 23, the map is requested right away.
     */
    public void checkPermissionLocation() {
        if (Build.VERSION.SDK_INT >= 23) {
            int hasFinePermission = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            int hasCoarsePermission = checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
            int hasWriteExternal=checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasFinePermission != PackageManager.PERMISSION_GRANTED || hasCoarsePermission
                    != PackageManager.PERMISSION_GRANTED||hasWriteExternal != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION ,Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
            } else {
                mapFragment.getMapAsync(this);
            }
            } else {
            mapFragment.getMapAsync(this);
        }
    }
}
