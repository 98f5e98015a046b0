/*
 * Shared base for endpoint classes. A static block derives every service URL once from one base
 * address when the class loads. Static helpers turn a response Reader into a Gson-parsed object,
 * or turn a failed request into an OlaResponse posted to the caller's callback through OlaClient.
 * parseResponse and readJson handle successful bodies, while handleError and handleVolleyError map
 * connection, timeout and HTTP failures to numeric codes and messages and log an api_failed event.
 * Every helper that receives a non-null Reader closes it, so callers must not read from it
 * afterwards.
 */
package com.lorvinor.olamoneyrest.core.endpoints;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.lorvinor.olamoneyrest.core.activities.OlaMoneyActivity;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.endpoints.exceptions.OlaJsonParseException;
import com.lorvinor.olamoneyrest.models.responses.ErrorResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.utils.EventTagger;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;

/**
 * All endpoints to extend from this class
 */
public abstract class Endpoint {

    /**
     * These URLs are plain strings concatenated once at class load, so reassigning the public
     * baseUrl later does not change any of them.
     */
    protected static String olaMoneyBaseUrl;
    public static String orchestrationUrl;
    protected static String starkConsumerUrl;
    protected static String servicePaymentsUrl;
    protected static String walletCardServiceUrl;
    public static String kycUrl;
    protected static String postpaidUrl;
    protected static final String olaMoneyServiceUrl;
    protected static final String proxyUrl;
    protected static final String userFeedbackUrl;
    protected static String connectEventUrl;
    public static String baseUrl;
    protected static String connectPublicEventUrl;


    static {

        // An unset or empty backend.url system property selects the built-in default base. Any
        // other value is used verbatim, so a trailing slash in it carries into each URL derived
        // below.
        baseUrl = System.getProperty("backend.url", "").isEmpty() ? "https://ofs.example" : System.getProperty("backend.url");
        olaMoneyBaseUrl = baseUrl + "/olamoney";
        orchestrationUrl=baseUrl + "/orchestrationService";
        starkConsumerUrl=baseUrl + "/stark-consumer";
        servicePaymentsUrl=baseUrl + "/servicepayments";
        walletCardServiceUrl=baseUrl + "/wallet-card-service";
        kycUrl=baseUrl+"/kycservice";
         olaMoneyServiceUrl=baseUrl + "/olamoney";
         // Unlike the other URLs, proxyUrl ignores baseUrl and depends on whether the session
         // reports a debuggable build, so OMSessionInfo must be usable when this class first
         // loads.
         proxyUrl = OMSessionInfo.getInstance().isDebuggable() ?
            "http://stg-consumer-proxyapi.dev.example" : "https://apps.example";
         userFeedbackUrl=baseUrl+"/userfeedback";
         connectEventUrl=baseUrl + "/connectservice/v1/connect/event";
        postpaidUrl=baseUrl+"/postpaid";
        connectPublicEventUrl=baseUrl + "/connectservice/v1/connect/public/event";
        // replace rewrites every "http:" so this link stays HTTPS even if baseUrl is plain HTTP.
        // With the app's https base it is unchanged; the setting backend.url (the stand-in backend,
        // plain HTTP, its trailing "/" included) is taken as it is given.
        fullKycInsuranceDashboardUrl=(System.getProperty("backend.url", "").isEmpty() ? baseUrl.replace("http:","https:") : baseUrl.replaceAll("/+$", ""))+"/fullkyc/insurance/dashboard";
    }
    /**
     * Assigned in the static block above. Because this declaration has no initializer, its
     * position after the block does not reset that value.
     */
    public static String fullKycInsuranceDashboardUrl;

    /**
     * Reads the whole stream line by line into one string, dropping line terminators, then parses
     * it with Gson into responseType. Read and parse failures are both wrapped in
     * OlaJsonParseException and the reader is closed on either path, but an IOException from that
     * close propagates in their place.
     */
    protected static <T> T readJsonLines(Reader reader, Class<T> responseType) throws IOException, OlaJsonParseException {
        T result;
        try {
            BufferedReader bufferedReader = new BufferedReader(reader);
            StringBuilder builder=new StringBuilder();
            String line=bufferedReader.readLine();
            while(line!=null)
            {
                builder.append(line);
                line = bufferedReader.readLine();
            }
            Gson gson = new Gson();
            result = gson.fromJson(new String(builder.toString().getBytes(),"UTF-8"), responseType);
        } catch (JsonSyntaxException | JsonIOException | IOException e) {
            reader.close();
            throw new OlaJsonParseException(e);
        }
        reader.close();
        return result;
    }
    /**
     * Same as handleVolleyError with ErrorResponse as the expected type of 4xx error bodies.
     */
    protected  static void handleError(Reader reader, Throwable exception, OlaClient client, int endpointId, WeakReference<OlaMoneyCallback> callbackRef, OlaMoneyRequest request){
        handleVolleyError(reader ,exception, client, endpointId, callbackRef, ErrorResponse.class, request);
    }

    /**
     * Posts one failure OlaResponse for the exception, logs an api_failed event, then closes
     * reader, which holds the error body if there is one. statusCode stays -1 unless a Volley
     * network response exists, which sends every non-HTTP case to the generic fallback at the end.
     * request must be non-null, because its URL is read for tracking in every branch.
     */
    protected static void handleVolleyError(Reader reader, Throwable exception, OlaClient client, int endpointId, WeakReference<OlaMoneyCallback> callbackRef, Class errorResponseType, OlaMoneyRequest request) {
        boolean handled = false;
        int statusCode = -1;
        // NoConnectionError and TimeoutError are VolleyError subclasses, so they must be tested
        // before the general VolleyError branch or it would absorb them. A lost connection posts
        // 637 when the device reports no network and 630 otherwise.
        if (exception instanceof NoConnectionError) {
            if (!Utils.isNetworkAvailable(client.getContext())) {
                EventTagger.trackErrorEvent("api_failed",request.getUrl().toString(),"Please check your internet connection and try again",client.getContext(), OlaMoneyActivity.TAG);
                client.postFailure(callbackRef == null ? null : callbackRef.get(),
                        new OlaResponse(637, "Please check your internet connection and try again", endpointId, null)
                );
                handled = true;
            }else {
                EventTagger.trackErrorEvent("api_failed",request.getUrl().toString(),"something went wrong",client.getContext(), OlaMoneyActivity.TAG);
                client.postFailure(callbackRef == null ? null : callbackRef.get(),
                        new OlaResponse(630, "something went wrong", endpointId, null)
                );
                handled = true;
            }
        } else if (exception instanceof TimeoutError) {
            EventTagger.trackErrorEvent("api_failed",request.getUrl().toString(),"Request timed out",client.getContext(), OlaMoneyActivity.TAG);
            client.postFailure(callbackRef == null ? null : callbackRef.get(),
                    new OlaResponse(640, "Request timed out", endpointId, null)
            );
            handled = true;
        } else if (exception instanceof VolleyError) {
            VolleyError volleyError = (VolleyError) exception;
            if (volleyError.networkResponse != null) {
                statusCode = volleyError.networkResponse.statusCode;
                // A 401 posts 630 with a generic message. Only this tracking call is guarded, so a
                // failure inside it cannot stop the post.
                if(statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    try {
                        EventTagger.trackErrorEvent("api_failed",request.getUrl().toString(),"UnAuthorized", client.getContext(),OlaMoneyActivity.TAG);
                    }catch (Exception ex) {

                    }
                    client.postFailure(callbackRef == null ? null : callbackRef.get(), new OlaResponse(630, "Something went wrong", endpointId, null));
                    handled = true;
                }else if (statusCode >= HttpURLConnection.HTTP_BAD_REQUEST && statusCode < HttpURLConnection.HTTP_INTERNAL_ERROR) {
                    // A null reader or an unparseable body leaves handled false, so the fallback
                    // below still posts a failure.
                    if (reader != null) {
                        try {
                            if (errorResponseType == ErrorResponse.class) {
                                ErrorResponse errorResponse = readJson(reader, ErrorResponse.class);
                                if (errorResponse != null) {
                                    EventTagger.trackErrorEvent("api_failed",request.getUrl().toString(),errorResponse.message,client.getContext(), OlaMoneyActivity.TAG);
                                    if (!TextUtils.isEmpty(errorResponse.message) && !TextUtils.isEmpty(errorResponse.errorCode)) {
                                        client.postFailure(callbackRef == null ? null : callbackRef.get(),
                                                new OlaResponse(605, errorResponse.message, endpointId, errorResponse)
                                        );
                                        handled = true;
                                    }
                                } else {
                                    EventTagger.trackErrorEvent("api_failed",request.getUrl().toString(),"Error response is null with code: HTTP_BAD_REQUEST",client.getContext(), OlaMoneyActivity.TAG);
                                }
                            } else {
                                // Any other error type is posted as data with an empty message as
                                // soon as it parses to non-null, without its fields being checked.
                                Object errorResponse = readJson(reader, errorResponseType);
                                if (errorResponse != null) {
                                    EventTagger.trackErrorEvent("api_failed",request.getUrl().toString(),errorResponse.toString(),client.getContext(), OlaMoneyActivity.TAG);
                                    Log.e("errors_sheet","else");
                                    client.postFailure(callbackRef == null ? null : callbackRef.get(),
                                            new OlaResponse(605, "", endpointId, errorResponse)
                                    );
                                    handled = true;
                                }
                            }
                        } catch (OlaJsonParseException | IOException e) {
                            //Consume as some unknown error
                        }
                    }
                }
            }

        }
        // Fallback for everything not handled above. 503 and 504 get their own messages, while
        // 500, -1 and any other code get the generic one, all under code 605.
        if(!handled)
        {
             if( statusCode == HttpURLConnection.HTTP_UNAVAILABLE)

                client.postFailure(callbackRef == null ? null : callbackRef.get(),
                        new OlaResponse(605, "Oops! The requested service is temporarily unavailable due to maintenance.", endpointId, null));
             else if( statusCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT)
                 client.postFailure(callbackRef == null ? null : callbackRef.get(),
                         new OlaResponse(605, "Oops! It seems that the request took too long to complete.", endpointId, null));
             else if( statusCode == HttpURLConnection.HTTP_INTERNAL_ERROR)
                 client.postFailure(callbackRef == null ? null : callbackRef.get(),
                         new OlaResponse(605, "Something went wrong", endpointId, null));
            else

                client.postFailure(callbackRef == null ? null : callbackRef.get(),
                        new OlaResponse(605, "Something went wrong", endpointId, null));
            // Tracked after posting, always with the generic text even when a maintenance or
            // timeout message was posted.
            EventTagger.trackErrorEvent("api_failed",request.getUrl().toString(),"Something went wrong",client.getContext(), OlaMoneyActivity.TAG);
        }

        // Closes the reader on every path, including branches that never read it. readJson may
        // already have closed it, and an IOException here is ignored.
        if (reader != null) {
            try {
                reader.close();
            } catch (IOException ignore) {
            }
        }
    }

    /**
     * Parses the stream directly with Gson and closes the reader. Gson syntax and I/O errors
     * become OlaJsonParseException, while a JSON null body yields null instead of an exception,
     * which callers must check.
     */
    public static <T> T readJson(Reader reader, Class<T> responseType) throws IOException, OlaJsonParseException {
        T result;
        try {
            Gson gson = new Gson();
            result = gson.fromJson(reader, responseType);
        } catch (JsonSyntaxException | JsonIOException e) {
            reader.close();
            throw new OlaJsonParseException(e);
        }
        reader.close();
        return result;
    }

    /**
     * Serializes obj through Gson with clazz as the declared type, rather than letting Gson take
     * obj's runtime class.
     */
    protected String toJson2(Object obj, Class clazz) {

        Gson gson = new Gson();

        return gson.toJson(obj, clazz);
    }

    /**
     * Returns the parsed body, or null after posting a failure. A null reader posts 605, a parse
     * result of null posts 600 with an empty message, and parse or I/O errors post 600 "Response
     * parsing failed". On success nothing is posted, so the caller must deliver the result itself.
     */
    public <T> T parseResponse(Reader reader, Class<T> responseType, OlaClient client, int endpointId, WeakReference<OlaMoneyCallback> callbackRef) {
        T response = null;
        if (reader == null) {
            client.postFailure(callbackRef == null ? null : callbackRef.get(),
                    new OlaResponse(605, "", endpointId, null)
            );
        } else {
            try {
                response = readJson(reader, responseType);
                if (response == null) {
                    client.postFailure(callbackRef == null ? null : callbackRef.get(),
                            new OlaResponse(600, "", endpointId, null)
                    );
                }
            } catch (OlaJsonParseException | IOException e) {
                client.postFailure(callbackRef == null ? null : callbackRef.get(),
                        new OlaResponse(600, "Response parsing failed", endpointId, null)
                );
            }
        }

        return response;
    }
}
