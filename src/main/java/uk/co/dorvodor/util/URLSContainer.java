/*
 * Holds string constants for the data service: a base address, a service path, endpoint names, a
 * JSON format query suffix, the two client header values and SOAP settings for a calculation
 * service. CALCULATOR_SOAP_URL is the only value assembled here, from IPADDRESS plus a service
 * file name.
 */
package uk.co.dorvodor.util;

public class URLSContainer 
{				
	
	public static final String HOST = "MobileContactorDataService.svc/";
	public static final String IPADDRESS = "http://ds.service-host.example/MCDataServices11/";
	
	public static final String SECTORs = "Sectors";
	public static final String OFFERs = "Offers";
	public static final String NEWS = "News";
	
	public static final String GET_JOBS = "Jobs";
	public static final String GET_RATE_JOBS ="GetRateJobs";
	
	/**
	 * Begins with "?", so it has to come after the endpoint path.
	 */
	public static final String JSON_TAG = "?$format=JSON";
	public static final String LOGIN = "Login";
	public static final String REGISTER = "Register";
	public static final String LOCATIONs = "GetOrderedLocations";
	public static final String FORGOT = "ForgotPassword";
	public static final String NOTIFICATION_JOBS = "GetJobsNotificationData";
	public static final String NOTIFICATION_NEWS = "GetNewsNotificationData";
	public static final String NOTIFICATION_OFFER = "GetOffersNotificationData";
	/**
	 * Already URL-encoded: each %27 is an apostrophe around the value.
	 */
	public static final String FIRST_TIME_NOTI_DATE = "datetime%272012-01-01T15:36:50.904%27";
	
	
	/**
	 * ServerTransector sends the same two values as its ClientUserName and ClientPassword headers.
	 */
	public static final String HEADER_USER_NAME = "mobile";
	public static final String HEADER_PASSWORD = "YOUR_CLIENT_PASSWORD";
	
	/**
	 * Related to calculator
	 */
	public static final String CALCULATOR_SOAP_URL = IPADDRESS + "DorvoDorCalculationService.svc";
	public static final String NAMESPACE_CAL = "http://tempuri.org/IDorvoDorCalculationService/";
	public static final String SOAP_ACTION = "http://tempuri.org/IDorvoDorCalculationService/Calculate";
	public static final String METHOD_NAME = "Calculate";
				 
}
