package br.com.torrario.android.datasource;

/**
 * Fixed message texts shared by the datasource code: error descriptions and the log lines for
 * loading from cache or server. Each is a public static final String, so the Java compiler copies
 * the value into the classes that use it, and those classes must be recompiled after a value
 * changes.
 */
public class DatasourceConstants
{
	// Constants //
	public static final String INTERNAL_ERROR							= "Internal Error";
	public static final String NETWORK_NOT_AVAILABLE					= "Network not available";
	public static final String CALLBACK_CAN_NOT_BE_NULL_OR_EMPTY		= "CallBack listener can not be null or empty";
	public static final String QUERY_PARAM_CAN_NOT_BE_NULL_OR_EMPTY	= "Query param can not be null or empty";
	public static final String JSON_CAN_NOT_BE_NULL_OR_EMPTY			= "Json can not be null or empty";
	public static final String LOAD_DATA_FROM_CACHE						= "Load data from cache...";
	public static final String SAVE_DATA_FROM_CACHE						= "Save data to cache...";
	public static final String LOAD_DATA_FROM_SERVER					= "Load data from server...";
	public static final String ACCESS_POINT_CAN_NOT_BE_VALIDATED		= "Access Point can not be validated";
}
