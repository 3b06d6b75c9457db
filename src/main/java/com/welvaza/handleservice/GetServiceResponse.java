/*
 * Wraps Spring's RestTemplate to send a form POST, send a GET and download a file, and each
 * returns its result as a string. The response and errorMsg fields are instance state written by
 * all three methods. responseFromPost returns "" on failure. responseFromGet and downloadFile
 * leave response untouched when they fail, so on a new instance they return null.
 */
package com.welvaza.handleservice;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.apache.http.util.ByteArrayBuffer;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

/**
 * class for calling the web services and downloading files
 * 
 */
public class GetServiceResponse {
	/**
	 * Holds the text of the last failure; the methods only log it and do not return it.
	 */
	String errorMsg = null;
	String response = null;

	/**
	 * The parameters are copied into a LinkedMultiValueMap and sent form-urlencoded, with the
	 * Jackson and String converters added to RestTemplate's defaults.
	 */
	public String responseFromPost(String url, Map<String, String> postParameters) {
		// copy the parameters into a multi-value map for form encoding
		MultiValueMap<String, String> mvm = new LinkedMultiValueMap<String, String>();
		for (Map.Entry<String, String> paramValue : postParameters.entrySet()) {
			mvm.add(paramValue.getKey(), paramValue.getValue());
		}
		// set the request for post method
		HttpHeaders requestHeaders = new HttpHeaders();
		requestHeaders.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
		// set the request for post parameters and headers
		HttpEntity<MultiValueMap<String, String>> requestEntity = new HttpEntity<MultiValueMap<String, String>>(mvm, requestHeaders);
		// set the rest template
		RestTemplate restTemplate = new RestTemplate(true);
		restTemplate.getMessageConverters().add(new MappingJacksonHttpMessageConverter());
		restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
		try {
			response = restTemplate.postForObject(url, requestEntity, String.class);
		} catch (HttpClientErrorException ex) {
			errorMsg = "HttpClientErrorException with url: " + url + " & params: " + postParameters + " & error: " + ex.getLocalizedMessage();
			Log.e("HttpClientErrorException ", errorMsg);
			// Any failure, whether a client error status or another exception, returns an empty
			// string instead of null.
			response = "";
		} catch (Exception ex) {
			errorMsg = "Exception with url: " + url + " & params: " + postParameters + " & error: " + ex.getLocalizedMessage();
			Log.e("Exception ", errorMsg);
			response = "";
		}

		Log.d("Result for url:  " + url, response != null ? response : "Null");
		return response;
	}

	public String responseFromGet(String url) {

		RestTemplate restTemplate = new RestTemplate(true);
		restTemplate.getMessageConverters().add(new StringHttpMessageConverter());

		try {
			// On failure response keeps whatever an earlier call on this instance left there.
			response = restTemplate.getForObject(url, String.class);
		} catch (Exception ex) {
			errorMsg = "HttpClientErrorException with url: " + url + " & error: " + ex.getLocalizedMessage();
			Log.d("HttpClientErrorException ", errorMsg);
		}
		Log.d("Result for url:  " + url, response != null ? response : "Null");
		return response;
	}

	
	/*
	 * for download file from the URL
	 * 
	 * @params (url, params : contains the file path)
	 * 
	 * @return response
	 */

	public String downloadFile(String url, Map<String, String> postParameters) {
		
		String fileLocalPath = postParameters.get("file");
		// The text after the last slash of the URL becomes the file name inside the "file"
		// directory.
		String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
		
		File file = new File(fileLocalPath, fileName);
		
		// delete file before downloding new file
		
		if (file.exists()) {
			// Any file with the same name is deleted before the download starts.
			file.delete();
		}

		RestTemplate restTemplate = new RestTemplate(true);
		restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
		
		try {
			ByteArrayResource byteArrayResource = restTemplate.getForObject(url, ByteArrayResource.class);
			BufferedInputStream bufferedInputStream = new BufferedInputStream(byteArrayResource.getInputStream());
			// The buffer starts at 5000 bytes and grows as bytes are appended one at a time, and
			// the whole content is written to disk in one call.
			ByteArrayBuffer baf = new ByteArrayBuffer(5000);
			int current = 0;

			while ((current = bufferedInputStream.read()) != -1) {
				baf.append((byte) current);
			}

			FileOutputStream fos = new FileOutputStream(file);
			fos.write(baf.toByteArray());
			fos.flush();
			fos.close();
			// Returns the plain absolute path, with no "download." prefix, unlike
			// CallWebService.downloadFile.
			response = file.getAbsolutePath();

		} catch (Exception ex) {
			errorMsg = "HttpClientErrorException with url: " + url + " & error: " + ex.getLocalizedMessage();
			Log.d("HttpClientErrorException ", errorMsg);
		}
		Log.d("Result for url:  " + url, response != null ? response : "Null");
		return response;
	}

}
