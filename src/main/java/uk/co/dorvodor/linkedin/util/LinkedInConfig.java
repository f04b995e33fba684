package uk.co.dorvodor.linkedin.util;

/**
 * LinkedIn application settings. The key and secret are placeholders: put the app's own
 * LinkedIn API key and secret here.
 */
public class LinkedInConfig {

	public static final String LINKEDIN_CONSUMER_KEY = "YOUR_LINKEDIN_CONSUMER_KEY";
	public static final String LINKEDIN_CONSUMER_SECRET = "YOUR_LINKEDIN_CONSUMER_SECRET";

	/** LinkedIn sends the browser here after the user's approval, with oauth_verifier in the query. */
	public static final String OAUTH_CALLBACK_URL = "x-oauthflow-linkedin://callback";
}
