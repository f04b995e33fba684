/*
 * Sends the rate and expenses figures to a SOAP web service and returns the raw response XML,
 * which WebServiceParser can turn into a DOM.
 */
package uk.co.dorvodor.soap.util;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import uk.co.dorvodor.util.URLSContainer;

public class SoapUtility {

	/**
	 * Posts a SOAP 1.1 envelope calling methodName (in URLSContainer.NAMESPACE_CAL) with the rate
	 * and expenses figures to url, and gives the response XML.
	 */
	public String makingEnvelopAndReady(String url, String methodName, String soapAction,
			String rate, String rateFrequencyId, String rateInterval, String expenses,
			String expensesFrequencyId, String expensesInterval) throws IOException {
		// The values are placed into the XML exactly as given, so each must already be text that
		// is valid inside an element. The method element declares the default namespace, and its
		// six child elements inherit it.
		String envelope = "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Body><" + methodName + " xmlns=\"" + URLSContainer.NAMESPACE_CAL + "\">"
				+ "<rate>" + rate + "</rate>"
				+ "<rateFrequencyId>" + rateFrequencyId + "</rateFrequencyId>"
				+ "<rateInterval>" + rateInterval + "</rateInterval>"
				+ "<expenses>" + expenses + "</expenses>"
				+ "<expensesFrequencyId>" + expensesFrequencyId + "</expensesFrequencyId>"
				+ "<expensesInterval>" + expensesInterval + "</expensesInterval>"
				+ "</" + methodName + "></soap:Body></soap:Envelope>";
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(url);
		httpPost.setHeader("Content-Type", "text/xml; charset=utf-8");
		// SOAP 1.1 services pick the operation from the SOAPAction header, so soapAction must
		// match the operation that methodName names.
		httpPost.setHeader("SOAPAction", soapAction);
		httpPost.setEntity(new StringEntity(envelope, "UTF-8"));
		// Network failures reach the caller as IOException. The status code is not checked, so a
		// SOAP fault body is returned like a normal answer.
		HttpResponse response = httpClient.execute(httpPost);
		return EntityUtils.toString(response.getEntity(), "UTF-8");
	}
}
