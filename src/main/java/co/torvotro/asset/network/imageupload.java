/*
 * Sends one media item, as image bytes or as video bytes together with its file path, plus visit
 * metadata to visitData.php as a Volley multipart POST. run only builds the request and adds it to
 * the VolleySingleton queue; the listeners run later, when Volley delivers a result. On a
 * "success" status a video file at path is deleted and the user is notified. On "Duplicate Entry"
 * the offline image row, if one was given, is removed. On any network error the item is saved back
 * through util to the local image or video store, which is the store the offline upload threads
 * read from. The three constructors differ in which of rowID and path they fill.
 */
package co.torvotro.asset.network;

import android.content.Context;

import co.torvotro.asset.util;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class imageupload extends Thread{

    Context context;
    byte[] imagedata;
    /**
     * rowID is set only by the second constructor and path only by the first and third; an unset
     * field stays null, which the response handler checks.
     */
    String accountID,username,IMEI,description,lat,lng,rowID,type,path;
    long timestamp;

    /**
     * For a fresh capture that has a file path; rowID stays null, so a duplicate response deletes
     * no row.
     */
    public imageupload(Context context, String accountID, String username, String IMEI, String description, byte[] imagedata, String lat, String lng, String path,long currtimestamp,String type) {

        this.context = context;
        this.imagedata = imagedata;
        this.accountID = accountID;
        this.username = username;
        this.IMEI  = IMEI;
        this.description = description;
        this.lat = lat;
        this.lng= lng;
        this.timestamp = currtimestamp;
        this.type = type;
        this.path = path;
    }

    /**
     * For resending a row of offlineimagetable; path stays null, so a success never deletes a
     * file.
     */
    public imageupload(Context context, String accountID, String username, String IMEI, String description, byte[] imagedata, String lat, String lng, long timestamp, String rowid,String type) {
        this.context = context;
        this.imagedata = imagedata;
        this.accountID = accountID;
        this.username = username;
        this.IMEI = IMEI;
        this.description = description;
        this.lat = lat;
        this.lng = lng;
        this.timestamp = timestamp;
        this.rowID = rowid;
        this.type = type;
    }

    /**
     * Same fields as the first constructor in a different parameter order; offlinevideoupload
     * passes bytes it read from path.
     */
    public imageupload(Context context, String accountID, String username, String IMEI, String description, String lat, String lng, long currtimestamp, String type, String path,byte[] imagedata) {
        this.context = context;
        this.imagedata = imagedata;
        this.accountID = accountID;
        this.username = username;
        this.IMEI  = IMEI;
        this.description = description;
        this.lat = lat;
        this.lng= lng;
        this.timestamp = currtimestamp;
        this.type = type;
        this.path = path;
    }

    @Override
    public void run() {
        try
        {
            String ipaddress = util.getpreferencevalue(context, "ipaddress");

            String url = ipaddress + "visitData.php";
            System.out.println("image upload....\n ==================== \n url "+url);

            VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, url,
                    new Response.Listener<NetworkResponse>() {

                        @Override
                        public void onResponse(NetworkResponse response) {
                            // The body is decoded with the platform default charset.
                            String resultResponse = new String(response.data);
                            System.out.println("image upload response "+resultResponse);

                            try {
                                JSONObject result = new JSONObject(resultResponse);
                                String status = result.getString("status");

                                System.out.println("status "+status);

                                // "success" must match exactly, while the duplicate check below
                                // ignores case.
                                if (status.equals("success")) {

                                    // After a successful upload only video files are removed; type
                                    // must be non-null here because equalsIgnoreCase is called on
                                    // it.
                                    if (path!=null){

                                        if (type.equalsIgnoreCase("video")){
                                            File mediafile = new File(path);
                                            mediafile.delete();
                                        }

                                    }

                                    System.out.println("Image Upload Success Response.....");

                                    util.triggernotification(context,"Information",type+" Uploaded Successfully ");

                                    util.showinformationDialog(context
                                            , " uploaded successfully " , "Information ");
                                }

                                // Only rows from the offline image table carry a rowID, so a
                                // duplicate from a fresh capture or a video changes nothing
                                // locally.
                                if (status.equalsIgnoreCase("Duplicate Entry"))
                                {
                                    System.out.println("Duplicate image upload found killing  class");
                                    if (rowID != null)
                                    {
                                        util.deleterow(context, rowID, "offlineimagetable");
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    System.out.println("error response for image sent "+error);

                    // Every error first stores the item for a later resend, before the error is
                    // inspected; images are stored as bytes and videos by their path.
                    if (!(type.equalsIgnoreCase("video"))){

                        System.out.println("Type of media is not video");
                        util.storeimageindb(context
                                , lat, lng, timestamp+"", username, IMEI, accountID, description, imagedata,type);
                    }else {

                        System.out.println("Type of media is video ");
                        util.storevideoindb(context
                                , lat, lng, timestamp+"", username, IMEI, accountID, description, path,type);

                    }

                    // errorMessage is only printed at the end and is never shown to the user.
                    String errorMessage = "Unknown error";

                    NetworkResponse networkResponse = error.networkResponse;
                    if (networkResponse == null) {
                        // getClass().equals matches the exact class only, so a subclass of these
                        // errors keeps "Unknown error".
                        if (error.getClass().equals(TimeoutError.class)) {
                            errorMessage = "Request timeout";
                        } else if (error.getClass().equals(NoConnectionError.class)) {
                            errorMessage = "Failed to connect server";
                        }
                    } else {
                        // The error body must be JSON with both "status" and "message"; if either
                        // is missing, getString throws, the status-code branches are skipped, and
                        // the message stays "Unknown error".
                        String result = new String(networkResponse.data);
                        try {
                            JSONObject response = new JSONObject(result);
                            String status = response.getString("status");
                            String message = response.getString("message");

                            util.println(null,"Error Status" + status);
                            System.out.println( "Error Message" + message);

                            if (networkResponse.statusCode == 404) {
                                errorMessage = "Resource not found";

                                if (!(type.equalsIgnoreCase("video"))){

                                    System.out.println("Type of media is not video");
                                    util.storeimageindb(context
                                            , lat, lng, timestamp+"", username, IMEI, accountID, description, imagedata,type);
                                }else {

                                    System.out.println("Type of media is video ");
                                    util.storevideoindb(context
                                            , lat, lng, timestamp+"", username, IMEI, accountID, description, path,type);

                                }


                            } else if (networkResponse.statusCode == 401) {
                                // For 401, 400 and 500 the server's message gets a fixed suffix;
                                // other codes keep "Unknown error".
                                errorMessage = message + " Please login again";
                            } else if (networkResponse.statusCode == 400) {
                                errorMessage = message + " Check your inputs";
                            } else if (networkResponse.statusCode == 500) {
                                errorMessage = message + " Something is getting wrong";
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    System.out.println("Error" + errorMessage);
                    error.printStackTrace();

                }
            }) {

                @Override
                protected Map<String, String> getParams() {

                    // The description is prefixed with "ascii," and converted by util.texttoascii
                    // before sending.
                    String finaldescription = "ascii," + util.texttoascii(description);

                    Map<String, String> params = new HashMap<>();
                    params.put("imei", IMEI);
                    System.out.println("imei" + IMEI);
                    params.put("empID", username);
                    System.out.println("empID" + username);
                    params.put("lat", lat);
                    System.out.println("latitude" + lat);
                    params.put("lng", lng);
                    System.out.println("longitude " + lng);
                    params.put("description", finaldescription);
                    System.out.println("description " + finaldescription);
                    // The timestamp goes out as a decimal string.
                    params.put("time", timestamp + "");
                    System.out.println("time   " + timestamp);
                    params.put("accountID", accountID);
                    System.out.println("accountID " + accountID);
                    params.put("type",type);
                    System.out.println("type "+type);
                    return params;
                }

                @Override
                protected Map<String, DataPart> getByteData() {
                    Map<String, DataPart> params = new HashMap<>();

                    // Images and videos both use the part name "photos"; the "type" text field
                    // tells them apart.
                    params.put("photos", new DataPart("photos", imagedata));
                    System.out.println("photos" + imagedata);
                    return params;
                }
            };
            // Initial timeout of 5000 ms and zero retries, so a slow upload fails after one
            // attempt and lands in the error listener, which stores it locally.
            multipartRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Caching is turned off so the POST response is never served from the cache.
            multipartRequest.setShouldCache(false);
            //adding the request to volley
            VolleySingleton.getInstance(context).addToRequestQueue(multipartRequest);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
