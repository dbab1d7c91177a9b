/*
 * Static helpers that check connectivity through ConnectivityManager and send blocking HTTP
 * requests with OkHttp. Each request method gets a client from OkHttpClientUtils.buildClient and
 * copies every entry of the headers map onto a Request.Builder. It then attaches a body, which is
 * either none, JSON text or multipart form fields, and runs Call.execute on the calling thread, so
 * callers must stay off the Android main thread. Each method returns the whole response body as a
 * String whatever the status code. The doSecurePost variants also pass the Response to
 * BaseAPI.setBearerToken and wrap the body in a BearerCall.
 */
package com.dralavio.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.welvitia.user.BaseAPI;
import com.welvitia.utils.OkHttpClientUtils;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class ConnectionUtils {

	private ConnectionUtils() {
	
		// Throwing here, rather than only hiding the constructor, makes instantiation through
		// reflection fail as well.
		throw new UnsupportedOperationException();
	}
	
	/**
	 * True only when an active network exists and reports itself connected; with no default
	 * network getActiveNetworkInfo returns null, which yields false.
	 */
	public static boolean isNetworkAvailable(Context context) {

		// Reading the active network needs the ACCESS_NETWORK_STATE permission in the manifest.
		final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * True only when the active network is connected and its type is TYPE_WIFI; a connected mobile
	 * or ethernet network gives false.
	 */
	public static boolean isWifi(Context context) {
				
		// Controle si une connexion reseau est actuellement active
		boolean isAnyNetworkConnected = isNetworkAvailable(context);
		if(!isAnyNetworkConnected)
			return false;
		
		// Controle si le type de connexion est wifi
		final ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo wifi = connManager.getActiveNetworkInfo();
		boolean isWifiConnected = wifi != null && wifi.isConnected() && (wifi.getType() == ConnectivityManager.TYPE_WIFI);

		return isWifiConnected;
	}
	
	/**
	 * Lecture d'une fiche JSON en GET
	 */
	public static String doJsonGet(String url, Map<String, String> headers) throws IOException {

		// A client is requested on every call, and its timeouts and interceptors are whatever
		// OkHttpClientUtils.buildClient sets.
		final OkHttpClient okHttpClient = OkHttpClientUtils.buildClient();

		final Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		// Each map entry becomes one header line; headers must not be null, and an empty map sends
		// no extra headers.
		for(String key : headers.keySet()){
			requestBuilder.addHeader(key, headers.get(key));
		}
		// No method is set on the builder, so OkHttp sends a GET.
		final Request request = requestBuilder.build();


		final Call call = okHttpClient.newCall(request);
		// execute blocks until the response arrives and throws IOException on connection failure
		// or timeout; an HTTP error status does not throw.
		final Response response = call.execute();
		// Reads the full body into memory; an error status still returns its body text, so callers
		// must tell failures apart from content themselves.
		final String data = response.body().string();
		return data;

	}
	
	/**
	 * Envoi d'une requete DELETE
	 */
	public static String doDelete(String url, Map<String, String> headers) throws IOException {

		final OkHttpClient okHttpClient = OkHttpClientUtils.buildClient();

		final Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		for(String key : headers.keySet()){
			requestBuilder.addHeader(key, headers.get(key));
		}

		// delete() with no argument sends a DELETE with an empty body.
		final Request request = requestBuilder.delete().build();

		final Call call = okHttpClient.newCall(request);
		final Response response = call.execute();
		final String data = response.body().string();
		return data;

	}

	/**
	 * Envoi d'une requete multipart
	 */
	public static String doPost(String url, Map<String, String> headers, Map<String, String> formFields) throws IOException {
		
		final OkHttpClient okHttpClient = OkHttpClientUtils.buildClient();
		
		// Recuperation du corps du message
		final MultipartBody.Builder multipartBuilder = new MultipartBody.Builder()
		    .setType(MediaType.parse("multipart/form-data; charset=utf-8"));

		// Each form field becomes one text part named by its key.
		for(String key : formFields.keySet()){
			multipartBuilder.addFormDataPart(key, formFields.get(key));
		}
		// MultipartBody.Builder.build throws IllegalStateException when no part was added, so
		// formFields must hold at least one entry.
		final RequestBody multipartBody = multipartBuilder.build();

		
		// Creation de la requete
		final Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		for(String key : headers.keySet()){
			requestBuilder.addHeader(key, headers.get(key));
		}
		// The multipart media type, with its generated boundary, becomes the request's
		// Content-Type.
		final Request request = requestBuilder.post(multipartBody).build();
		
		
		// Envoi de la requete
		final Call call = okHttpClient.newCall(request);
		final Response response = call.execute();
		final String data = response.body().string();
		return data;
	}
	
	/**
	 * Sends content as-is in an application/json body; nothing checks that it is valid JSON.
	 */
	public static String doPost(String url, Map<String, String> headers, String content) throws IOException {

		final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

		final OkHttpClient okHttpClient = OkHttpClientUtils.buildClient();

		// Creation de la requete
		final Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		for(String key : headers.keySet()){
			requestBuilder.addHeader(key, headers.get(key));
		}
		// The String is encoded with the charset named in the media type, here UTF-8.
		final Request request = requestBuilder.post(RequestBody.create(JSON, content)).build();


		// Envoi de la requete
		final Call call = okHttpClient.newCall(request);
		final Response response = call.execute();
		final String responseData = response.body().string();
		return responseData;
	}

	/**
	 * Same request as the JSON doPost, but the Response is passed to BaseAPI.setBearerToken and
	 * the body comes back inside a BearerCall instead of a bare String.
	 */
	public static BearerCall doSecurePost(String url, Map<String, String> headers, String content) throws IOException {

		final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

		final OkHttpClient okHttpClient = OkHttpClientUtils.buildClient();

		// Creation de la requete
		final Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		for(String key : headers.keySet()){
			requestBuilder.addHeader(key, headers.get(key));
		}
		final Request request = requestBuilder.post(RequestBody.create(JSON, content)).build();

		// Envoi de la requete
		final Call call = okHttpClient.newCall(request);
		final Response response = call.execute();
		String responseData = response.body().string();
		// No status check comes first, so setBearerToken sees error responses too.
		BaseAPI.setBearerToken(response);
		BearerCall bearerCall = new BearerCall();
		bearerCall.setResponse(responseData);
		return bearerCall;
	}

	/**
	 * Multipart counterpart of the JSON doSecurePost; like the form doPost, it needs at least one
	 * form field for build to succeed.
	 */
	public static BearerCall doSecurePost(String url, Map<String, String> headers, Map<String, String> formFields) throws IOException {

		final OkHttpClient okHttpClient = OkHttpClientUtils.buildClient();

		// Recuperation du corps du message
		final MultipartBody.Builder multipartBuilder = new MultipartBody.Builder()
				.setType(MediaType.parse("multipart/form-data; charset=utf-8"));

		for(String key : formFields.keySet()){
			multipartBuilder.addFormDataPart(key, formFields.get(key));
		}
		final RequestBody multipartBody = multipartBuilder.build();


		// Creation de la requete
		final Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		for(String key : headers.keySet()){
			requestBuilder.addHeader(key, headers.get(key));
		}
		final Request request = requestBuilder.post(multipartBody).build();

		// Envoi de la requete
		final Call call = okHttpClient.newCall(request);
		final Response response = call.execute();
		final String data = response.body().string();
		BaseAPI.setBearerToken(response);
		BearerCall bearerCall = new BearerCall();
		bearerCall.setResponse(data);
		return bearerCall;
	}

	/**
	 * Envoi d'une requete multipart
	 */
	public static String doPut(String url, Map<String, String> headers, Map<String, String> formFields) throws IOException {

		final OkHttpClient okHttpClient = OkHttpClientUtils.buildClient();

		// Recuperation du corps du message
		final MultipartBody.Builder multipartBuilder = new MultipartBody.Builder()
				.setType(MediaType.parse("multipart/form-data; charset=utf-8"));

		for(String key : formFields.keySet()){
			multipartBuilder.addFormDataPart(key, formFields.get(key));
		}
		RequestBody multipartBody;
		
		// An empty map would make MultipartBody.Builder.build throw, and OkHttp requires a body
		// for PUT, so a zero-length body with no media type is sent instead.
		if(formFields.isEmpty()){
			multipartBody = RequestBody.create(null, new byte[]{});
		}else{
			multipartBody = multipartBuilder.build();
		}


		
		// Creation de la requete
		final Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		for(String key : headers.keySet()){
			requestBuilder.addHeader(key, headers.get(key));
		}
		final Request request = requestBuilder.put(multipartBody).build();


		// Envoi de la requete
		final Call call = okHttpClient.newCall(request);
		final Response response = call.execute();
		final String data = response.body().string();
		return data;
	}	

	public static String doPostFile(String url, Map<String, String> headers, Map<String, String> formFields, File file) throws IOException {

        MediaType MEDIA_TYPE_IMAGE = MediaType.parse("image/*");
		final OkHttpClient okHttpClient = OkHttpClientUtils.buildClient();

		// Recuperation du corps du message
		final MultipartBody.Builder multipartBuilder = new MultipartBody.Builder()
				.setType(MediaType.parse("multipart/form-data; charset=utf-8"));

		for(String key : formFields.keySet()){
			multipartBuilder.addFormDataPart(key, formFields.get(key));
		}
        // Because this part is always added, the multipart body is never empty, even when
        // formFields is empty.
        multipartBuilder.addFormDataPart("file", file.getName(), RequestBody.create(MEDIA_TYPE_IMAGE, file)).build();
		RequestBody multipartBody;

		if(formFields.isEmpty()){
			multipartBody = multipartBuilder.build();
		}else{
			multipartBody = multipartBuilder.build();
		}



		// Creation de la requete
		final Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		for(String key : headers.keySet()){
			requestBuilder.addHeader(key, headers.get(key));
		}
		final Request request = requestBuilder.post(multipartBody).build();


		// Envoi de la requete
		final Call call = okHttpClient.newCall(request);
		final Response response = call.execute();
		final String data = response.body().string();
		return data;
	}
}
