/*
 * Acts as a base activity that keeps a Play services LocationClient connected between onStart and
 * onStop. On connect it stores the last known fix in the static mCurrentLocation, shared by every
 * instance and by the static distance helpers. While updateLocation is true it also requests
 * periodic updates that keep that fix current. Subclasses can look up an address for the current
 * fix, or addresses for a place name, through async tasks that report back via the two listener
 * interfaces.
 */
package br.com.torrario.budweiser.greatexperience.ui.activity;

import android.content.IntentSender;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import br.com.torrario.budweiser.greatexperience.location.tasks.AddressTask;
import br.com.torrario.budweiser.greatexperience.location.tasks.ReverseGeocodingTask;
import br.com.torrario.budweiser.greatexperience.util.BudweiserUtil;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

import java.text.DecimalFormat;
import java.util.List;

public class LocationActivity extends BaseActivity implements LocationListener, 
															  GooglePlayServicesClient.ConnectionCallbacks, 
															  GooglePlayServicesClient.OnConnectionFailedListener
{
	private final String TAG = "LocationActivity";

    // Parameters used to request location updates
    private LocationRequest mLocationRequest;

    // Stores the current instantiation of the location client in this object
    private LocationClient mLocationClient;
    
    // Current location
    public static Location mCurrentLocation;
    
    // Flag to define if should update location
    private boolean updateLocation = true;
    
    // Location update interval in seconds
    public static final int UPDATE_INTERVAL_IN_SECONDS = 5;

    // Fastest location update will get
    private static final int FASTEST_INTERVAL_IN_SECONDS = 1;
    
    // Milliseconds per second
    private static final int MILLISECONDS_PER_SECOND = 1000;

    // Update frequency in milliseconds
    protected static final long UPDATE_INTERVAL = MILLISECONDS_PER_SECOND * UPDATE_INTERVAL_IN_SECONDS;

    // The fastest update frequency, in milliseconds
    private static final long FASTEST_INTERVAL = MILLISECONDS_PER_SECOND * FASTEST_INTERVAL_IN_SECONDS;
    
    /**
     * Meters per kilometer, the point where the distance text switches from m to Km.
     */
    private static final int UNIT_KM = 1000;
    
    private long updateInterval;
    
    public interface OnGetAddressListener
    {
    	void onGetAddress( Address address );
    }
    
    public interface OnGetReverseGeocodingListener
    {
    	void onGetReverseGeocoding( List<Address> address );
    }
    
    /**
     * Needs mCurrentLocation set by a connection or update. The distance is rounded to whole
     * meters first: 850.4 m gives "850.00 m" and 2500 m gives "2.50 Km". The decimal separator
     * follows the default locale.
     */
    public static String calculateDistanceFromMyLocation( Location targetLocation )
    {
    	DecimalFormat fmt = new DecimalFormat("0.00");
    	
    	String distanceFromMe;
    	
    	double distance = Math.round( calculateDistanceBetweenLocations( mCurrentLocation, targetLocation ) );
    	
    	if ( distance < UNIT_KM )
    		distanceFromMe = fmt.format( distance ) + " m";
    	else
    		distanceFromMe = fmt.format( distance / UNIT_KM ) + " Km";
    	
    	return distanceFromMe;
    }
    
    public static double calculateDistanceBetweenLocations( Location sourceLocation, Location targetLocation )
    {
    	// distanceTo returns meters.
    	return sourceLocation.distanceTo( targetLocation );
    }
    
    
	public boolean isUpdateLocation()
	{
		return updateLocation;
	}

	public void setUpdateLocation( boolean updateLocation )
	{
		this.updateLocation = updateLocation;
	}

	public long getUpdateInterval()
	{
		return updateInterval;
	}

	/**
	 * The interval is read only when configureLocationRequest builds the request in onCreate, so a
	 * later change has no effect on it.
	 */
	public void setUpdateInterval( long updateInterval )
	{
		this.updateInterval = updateInterval;
	}

	/**
	 * The client is passed this activity three times as connection, callback and failure listener;
	 * configureLocationRequest must run before onConnected uses mLocationRequest.
	 */
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		
		mLocationClient = new LocationClient( this , this , this );
		
		// Create the LocationRequest objects
		configureLocationRequest( );	
	}
	
	@Override
	protected void onStart( )
	{
		super.onStart( );
		
		// Connect the client.
		mLocationClient.connect( );
	}
	
	@Override
	protected void onResume( )
	{
		super.onResume( );
	}
	
	@Override
	protected void onPause( )
	{
		super.onPause( );
	}
	
	@Override
	protected void onStop(  )
	{
		// If location updates were requested
		if (this.updateLocation && isLocationClientConnected( ))
		{
			// Removal mirrors onConnected, which only requests updates while updateLocation is
			// true; a client still connecting, or whose connection failed, has none to remove.
			mLocationClient.removeLocationUpdates( this );
		}

		// Disconnecting the client invalidates it.
		mLocationClient.disconnect( );
		
		super.onStop( );		
	}

    /**
     * Checks whether the location client is connected.
     *
     * @return true if the location client exists and is connected, otherwise false
     */
    protected boolean isLocationClientConnected( )
    {
		// Returns false when the client has not been created yet.
		return mLocationClient != null ? mLocationClient.isConnected( ) : false;
    }
    
    /**
     * Connects the location client when no current location is known yet.
     */
    protected void connectLocationClient( )
    {
    	// Connects only while no fix has been stored. Because mCurrentLocation is static, a fix
    	// from any instance counts.
    	if ( mCurrentLocation == null )
    	{
	       	// if not connected, update the connection. 
	    	// The connection is going to define the current location
		    mLocationClient.connect( );
    	}
    }

	protected boolean isLocationEnabled( ) 
    {
	    LocationManager service = ( LocationManager ) getSystemService( LOCATION_SERVICE );
	    
	    // True if either the network or the GPS provider is on.
	    return service.isProviderEnabled( LocationManager.NETWORK_PROVIDER ) ||
	    				  service.isProviderEnabled( LocationManager.GPS_PROVIDER );
    }
    
    @Override
    public void onConnectionFailed( ConnectionResult connectionResult ) 
    {
        // Without a resolution the failure is ignored and no location is obtained. With one, the
        // resolution screen is started with request code 2457.
        if ( connectionResult.hasResolution( ) ) 
        {
            try 
            {
                connectionResult.startResolutionForResult( 
                		this, 2457 );
            }
            catch ( IntentSender.SendIntentException e ) 
            {
                Log.e( TAG , e.getStackTrace( ).toString( ) );
            }
        }
    }

	@Override
	public void onConnected( Bundle dataBundle )
	{
		// getLastLocation can return null, which leaves the distance helpers without a fix until
		// onLocationChanged delivers one.
		mCurrentLocation = mLocationClient.getLastLocation( );
		
		if ( updateLocation )
		{
			// Request location updates using static settings
			mLocationClient.requestLocationUpdates( mLocationRequest, this );
		}
	}

	@Override
	public void onDisconnected( )
	{
	}
	
	@Override
	public void onLocationChanged( Location location )
	{
		// A null update is ignored so that a fix already stored is not lost.
		if ( location != null )
		{
			mCurrentLocation = location;
		}
	}

	private void configureLocationRequest( )
	{
		mLocationRequest = LocationRequest.create( );
        mLocationRequest.setPriority( LocationRequest.PRIORITY_HIGH_ACCURACY );
        // The interval is at least 5000 ms: an updateInterval of 2000 gives 5000 and 10000 stays
        // 10000. Updates may come as often as every 1000 ms.
        mLocationRequest.setInterval( updateInterval > UPDATE_INTERVAL ? updateInterval : UPDATE_INTERVAL );
        mLocationRequest.setFastestInterval( FASTEST_INTERVAL );
	}

	/**
	 * Runs AddressTask on the current fix only when Play services are available and either the SDK
	 * is Gingerbread or older or a Geocoder is present. Otherwise the listener gets null at once.
	 * A null listener is allowed on both paths.
	 */
	protected void getAddress( final OnGetAddressListener onGetAddressListener )
	{
		if ( BudweiserUtil.checkGooglePlayServicesAvailable( this ) &&
			 ( Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD || 
			 Geocoder.isPresent( ) ) )
		{
			AddressTask addressTask = new AddressTask( this )
			{
				@Override
				protected void onPostExecute( Address result )
				{
					if ( onGetAddressListener != null )
						onGetAddressListener.onGetAddress( result );
				};
			};
			
			addressTask.execute( mCurrentLocation );
		}
		else
		{
			if ( onGetAddressListener != null )
				onGetAddressListener.onGetAddress( null );
		}
	}
	
	/**
	 * Looks up up to maxResults addresses for locationName under the same conditions as
	 * getAddress. When those are not met, the listener gets null at once.
	 */
	protected void getReverseGeocoding( String locationName, int maxResults,
			final OnGetReverseGeocodingListener onGetReverseGeocodingListener )
	{
		if ( BudweiserUtil.checkGooglePlayServicesAvailable( this ) &&
			( Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD || 
			Geocoder.isPresent() ) )
		{
			ReverseGeocodingTask reverseGeocodingTask = new ReverseGeocodingTask( this, maxResults )
			{
				@Override
				protected void onPostExecute( List<Address> result )
				{
					if ( onGetReverseGeocodingListener != null )
						onGetReverseGeocodingListener.onGetReverseGeocoding( result );
				}
			};
			
			reverseGeocodingTask.execute( locationName );
		}
		else
		{
			if ( onGetReverseGeocodingListener != null )
				onGetReverseGeocodingListener.onGetReverseGeocoding( null );
		}
	}
}
