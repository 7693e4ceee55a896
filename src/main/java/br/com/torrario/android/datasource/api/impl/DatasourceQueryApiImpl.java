/*
 * Reads from the datasource with one HTTP GET whose path is built from a list of QueryParam
 * objects. setQueryParam() stores the list. asString() appends one path segment per entry after
 * the access point and database, sends the token header and returns the body.
 * getCollectionsNames() parses that body into a List with Gson. The list is cleared after every
 * asString() call, whether it succeeds or fails, so parameters must be set again before each
 * request.
 */
package br.com.torrario.android.datasource.api.impl;

import br.com.torrario.android.datasource.api.DatasourceQueryApi;
import br.com.torrario.android.datasource.exception.DataSourceApiException;
import br.com.torrario.android.datasource.exception.ExceptionTrace;
import br.com.torrario.android.datasource.model.QueryParam;
import br.com.torrario.android.helpers.AppLogUtil;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

@SuppressWarnings("unused")
public class DatasourceQueryApiImpl implements DatasourceQueryApi {
	private static final String TAG = "DatasourceQueryApiImpl";
	private final String tokenHeader = "x-aor-service_authentication_token";
	private String accessPoint;
	private String database;
	private String token;
	/**
	 * Holds the caller's list by reference, so clearing it also empties the list the caller passed
	 * in.
	 */
	private List<QueryParam> querys;

	public DatasourceQueryApiImpl(String accessPoint, String database, String token) {
		this.accessPoint = accessPoint.lastIndexOf('/') == accessPoint.length() - 1 ? accessPoint.substring(0,
				accessPoint.length() - 1) : accessPoint;
		this.database = database;
		this.token = token;
	}

	public void setQueryParam(ArrayList<QueryParam> querys) {
		this.querys = querys;
	}	

	@Override
	public List<String> getCollectionsNames() throws DataSourceApiException {
		// Sends whatever parameters are currently set; with none set it queries
		// accessPoint/database, and Gson parses the reply into a raw List.
		return (List<String>)asList(List.class);
	}

	/**
	 * Builds the segment for one entry. A search entry, with both target and arg set, becomes
	 * collection/_search/target/arg and ignores all other options. Otherwise the id, the where
	 * filter and the query-string options follow the collection.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected String getPreparedParameters(int index) throws UnsupportedEncodingException {
		String result = "";
		QueryParam q = querys.get(index);
		result += q.getCollection();
		if (q.getTarget() != null && !q.getTarget().isEmpty() && q.getArg() != null && !q.getArg().isEmpty()) {
			result += "/_search/" + q.getTarget() + "/" + q.getArg();
		} else {
			if (q.getId() != null && !q.getId().isEmpty())
				result += "/" + q.getId();
			String sep = "?";
			if (q.getWhere() != null && q.getWhere().size() > 0) {
				String queryString = URLEncoder.encode("{", "UTF-8");
				// Key order follows the map's own iteration order; keys go into the filter without
				// encoding.
				List<String> list = Collections.list(Collections.enumeration(q.getWhere().keySet()));
				Iterator it = list.iterator();
				while (it.hasNext()) {
					String key = it.next().toString();
					Object val = q.getWhere().get(key);
					queryString += URLEncoder.encode("\"", "UTF-8") + key + URLEncoder.encode("\"", "UTF-8") + ":";
					if (val instanceof String) {
						// Values containing "$" keep their text with only braces percent-encoded;
						// values already holding %7B and %7D pass unchanged; others are quoted and
						// encoded. E.g. a map yielding name "Ana" then age 30 gives
						// %7B%22name%22:%22Ana%22,%22age%22:30%7D.
						if (val.toString().contains("$")) {
							String encoded = val.toString().replace("{", "%7B").replace("}", "%7D");
							queryString += encoded + ",";
						} else if (val.toString().contains(URLEncoder.encode("{", "UTF-8"))
								&& val.toString().contains(URLEncoder.encode("}", "UTF-8"))) {
							queryString += val.toString() + ",";
						} else {
							queryString += URLEncoder.encode("\"", "UTF-8") + URLEncoder.encode(val.toString(), "UTF-8")
									+ URLEncoder.encode("\"", "UTF-8") + ",";
						}
					} else if (val instanceof Integer || val instanceof Float || val instanceof Double) {
						queryString += val.toString() + ",";
					} else if (val instanceof Boolean) {
						queryString += (Boolean.parseBoolean(val.toString()) ? "true" : "false") + ",";
					} else {
						// Any other type, including Long and a null value, is written as the
						// literal null.
						queryString += "null" + ',';
					}
				}
				// Drops the comma after the last pair before the closing brace.
				queryString = queryString.substring(0, queryString.length() - 1);
				queryString += URLEncoder.encode("}", "UTF-8");

				// URLEncoder writes spaces as +, so they are turned into %20 here.
				queryString = queryString.replace("+", "%20");
				result += "/" + queryString;
			}
			// Options form the query string: sep is ? for the first and & after, e.g. fields a and
			// b with limit 10 give ?fe=a,b&lm=10. Field names are encoded; sort terms are not.
			if (q.getFields() != null && q.getFields().size() > 0) {
				String fieldsString = "fe=";
				for (String field : q.getFields()) {
					fieldsString += URLEncoder.encode(field, "UTF-8") + ",";
				}
				fieldsString = fieldsString.substring(0, fieldsString.length() - 1);
				result += sep + fieldsString;
				sep = "&";
			}
			if (q.getSort() != null && q.getSort().size() > 0) {
				String sortString = "se=";
				for (String sort : q.getSort()) {
					sortString += sort + ",";
				}
				sortString = sortString.substring(0, sortString.length() - 1);
				result += sep + sortString;
				sep = "&";
			}
			// Zero or negative skip and limit add nothing.
			if (q.getSkip() > 0) {
				String skipString = "sk=" + q.getSkip();
				result += sep + skipString;
				sep = "&";
			}
			if (q.getLimit() > 0) {
				String limitString = "lm=" + q.getLimit();
				result += sep + limitString;
				sep = "&";
			}
			if (q.getDeep() > 0) {
				String deepString = "dp=" + q.getDeep();
				result += sep + deepString;
				sep = "&";
			}
			// Deep values of -1 and 0 add nothing; anything below -1 asks for dp=y.
			if (q.getDeep() < -1) {
				String deepString = "dp=y";
				result += sep + deepString;
				sep = "&";
			}
			if (q.isCount()) {
				String countString = "ct=y";
				result += sep + countString;
				sep = "&";
			}
			// The reference is the last option, so sep is not updated after it.
			if (q.getReference() != null && !q.getReference().isEmpty()) {
				String referenceString = "rf=";
				referenceString += URLEncoder.encode(q.getReference(), "utf-8");
				result += sep + referenceString;
			}
		}
		return result;
	}

	private void cleanParameters() {
		querys.clear();
	}

	@Override
	public String asString() throws DataSourceApiException {
		try {
			String strUrl = accessPoint + "/" + database;
			// With an empty list the request goes to accessPoint/database alone.
			for (int i = 0; i < querys.size(); i++) {
				strUrl += "/" + getPreparedParameters(i);
			}

			HttpClient httpClient = new DefaultHttpClient();
			HttpGet request = new HttpGet(strUrl);

			request.setHeader(tokenHeader, token);
			HttpResponse response = httpClient.execute(request);

			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
				throw new DataSourceApiException("Query Failed. Status Code: "
						+ response.getStatusLine().getStatusCode());

			BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

			String line;
			StringBuilder output = new StringBuilder();

			while ((line = rd.readLine()) != null) {
				output.append(line);
			}

			return output.toString();
		} catch (Exception ex) {
			String errorTrace = new ExceptionTrace(TAG, "asString", ex.getMessage()).toString();
			AppLogUtil.e(TAG, errorTrace);
			throw new DataSourceApiException(errorTrace);
		} finally {
			cleanParameters();
		}
	}

	@SuppressWarnings("unchecked")
	private List asList(Class entity) throws DataSourceApiException {
		String output = asString();
		Gson gson = new Gson();
		return (List) gson.fromJson(output, entity);
	}
}
