/*
 * Turns an IP address or a latitude/longitude pair into a JSON string of place fields (_area,
 * _city, _state, _country, _zipcode, _latitude, _longitude). It fetches a web look-up through
 * UtilityImpl.SendData and reshapes the JSON answer. Both methods read the response as {body,
 * Content-Type}, accept it only for the expected content type, and return null on any failure
 * instead of throwing. The two public static URLs are shared by every instance, so changing one
 * redirects all later calls.
 */
package com.soldatra.axiom.mobiletrust.app.helper;

import com.solvetia.axiom.mobiletrust.core.UtilityImpl;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class AxiomLocationImpl {

    /** Where the look-ups go: settable, so that a run points them at a server of its own. */
    public static String ipInfoUrl = "http://ipinfo.io/";
    /**
     * The query string is appended after a '?', so this base must not already carry one.
     */
    public static String geocodeUrl = "http://maps.googleapis.com/maps/api/geocode/json";

    public String getLocationByIp(String ipAddress) {
        try {
            // The address is appended without encoding, so it must already be URL-safe.
            String url = ipInfoUrl+ipAddress+"/json";
        	UtilityImpl imp = new UtilityImpl();
            String pStr[] = imp.SendData(url,null, null, true);
            if (pStr == null || pStr.length <= 0) {
				return null;
			}
            // A prefix test also accepts parameters after the media type. A null Content-Type
            // throws here, and the outer catch returns null.
            if(pStr[1].startsWith("application/json")){
                
                JSONObject jObject = null;
                String city;
                String state;
                String country;
                String zipcode;
                String latitude;
                String longitude;
                try {
					jObject = new JSONObject(pStr[0]);
					
					city = jObject.getString("city");
	                state = jObject.getString("region");
	                country = jObject.getString("country");
	                zipcode = "";
	                
	                // loc holds "lat,lon": "12.5,-3.25" gives latitude "12.5" and longitude
	                // "-3.25". A value without a comma makes ll[1] throw, and the method returns
	                // null.
	                String loc = jObject.getString("loc");
	                String ll[] = loc.split(",");
	                
	                latitude = ll[0];
	                longitude = ll[1];
	                JSONObject mJSON = new JSONObject();
	                // org.json removes a key that is put with null, so _area never appears in this
	                // result.
	                mJSON.put("_area", null);
	                mJSON.put("_city", city);
	                mJSON.put("_state", state);
	                mJSON.put("_country", country);
	                mJSON.put("_zipcode", zipcode);
	                mJSON.put("_latitude", latitude);
	                mJSON.put("_longitude", longitude);
	                return mJSON.toString();
				}  catch (Exception e) {
					e.printStackTrace();
				}
    	    
           
            }
            return null;
		}  catch (Exception e) {
			e.printStackTrace();
		}
		return null;
    }
    
    public String getLocation(String latitude, String longitude) {
        try {
        	
            // The pair is encoded as one value, so "12.5" and "-3.25" become latlng=12.5%2C-3.25.
            String url = geocodeUrl + "?latlng=" +  URLEncoder.encode(latitude+"," + longitude,"UTF-8") + "&sensor=" + URLEncoder.encode("false", "UTF-8");
            UtilityImpl imp = new UtilityImpl();
            String pStr[] = imp.SendData(url,null, null, true);
            if (pStr == null || pStr.length <= 0) {
				return null;
			}
            // Unlike getLocationByIp, this needs the exact header text, so a different charset
            // spelling or casing yields null.
            if(pStr[1].equals("application/json; charset=UTF-8")){
                JSONObject jObject = new JSONObject(pStr[0]);
                String str = jObject.getString("results");
                JSONArray jArray = new JSONArray(str);
                // Only the first result is used; an empty results array makes this throw, and the
                // method returns null.
                String address = jArray.getString(0);
                jObject = new JSONObject(address);
                jArray = jObject.getJSONArray("address_components");
                
                String district = null;
                String area = null;
                String city = null;
                String state = null;
                String country = null;
                String zipcode = null;
                
                // For every type except sublocality, a later component overwrites the value set by
                // an earlier one.
                for (int i = 0; i < jArray.length(); i++) {
                	String type = "";
                    jObject = jArray.getJSONObject(i);
                    JSONArray typeArray = jObject.getJSONArray("types");
                    
                    for (int j = 0; j < typeArray.length(); j++) {
						type = typeArray.getString(j);
						if(type.equalsIgnoreCase("locality")){
							city = jObject.getString("long_name");
						}else if(type.equalsIgnoreCase("sublocality")){
							// Sublocality names are joined with no separator in component order,
							// so "North" then "Park" gives "NorthPark".
							area = (area == null ? "" : area)+""+jObject.getString("long_name");
						}else if(type.equalsIgnoreCase("administrative_area_level_2")){
							district = jObject.getString("long_name");
						}else if(type.equalsIgnoreCase("administrative_area_level_1")){
							state = jObject.getString("long_name");
						}else if(type.equalsIgnoreCase("country")){
							country = jObject.getString("long_name");
						}else if(type.equalsIgnoreCase("postal_code")){
							zipcode = jObject.getString("long_name");
						}
					}
                    
                    
                }
                
                // the district name is preferred over the locality as the city
                city = district == null ?  city : district;
                JSONObject mJSON = new JSONObject();
                
               
                // Fields that are still null are dropped by put, so the output holds only the
                // parts that were found. Latitude and longitude echo the inputs unchanged.
                mJSON.put("_area", area);
                mJSON.put("_city", city);
                mJSON.put("_state", state);
                mJSON.put("_country", country);
                mJSON.put("_zipcode", zipcode);
                mJSON.put("_latitude", latitude);
                mJSON.put("_longitude", longitude);
                
                return mJSON.toString();
             
            }
            return null;
		}catch (Exception e) {
			e.printStackTrace();
		}
		return null;
    }

  
    
    
}
