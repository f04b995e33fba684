/*
 * Holds the values of one row for the news, offers, job search and local job lists. The values are
 * set one field at a time and read back through getters, and each field stays null (token stays
 * false) until its setter runs. One JSONObject of adverts is kept in a static field that all
 * instances and screens share; getIads reads it and setIads replaces it whole.
 */
package uk.co.dorvodor.util;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One row of the news, offers, job search and local job lists. The offers list uses the news
 * title, description and date members for its title, offer text and expiry date. The adverts JSON
 * ({"d":[{ImageUrl, ClickUrl}]}) is held statically for every screen's banner.
 */
public class ItemDetails {
	/**
	 * Starts as {"d":[]}, so a banner that reads the "d" array gets an empty list before any
	 * adverts arrive. ServerDataCollectorEveryTime swaps in the downloaded object only when that
	 * request returns one.
	 */
	private static JSONObject iads = new JSONObject(Collections.singletonMap("d", new JSONArray()));

	private String news_auther;
	private String news_title;
	private String news_Url;
	private String news_description;
	private String news_date;
	private String offers_url;
	private String offer_source;
	private String search_job_title;
	private String search_max_rate;
	private String search_min_rate;
	private String search_location_name;
	private String search_sector_name;
	private String search_job_date;
	private String search_job_Url;
	private String search_reference;
	private String search_job_description;
	private String unit;
	private String local_job_name;
	private String local_job_id;
	private boolean token;

	public static JSONObject getIads() {
		return iads;
	}

	/**
	 * Replaces the shared object for all later readers instead of merging into it. The refresh
	 * task calls this from its background thread.
	 */
	public static void setIads(JSONObject iads) {
		ItemDetails.iads = iads;
	}

	public boolean isToken() {
		return token;
	}

	public void setNews_auther(String news_auther) {
		this.news_auther = news_auther;
	}

	public String getNews_title() {
		return news_title;
	}

	public void setNews_title(String news_title) {
		this.news_title = news_title;
	}

	public void setNews_Url(String news_Url) {
		this.news_Url = news_Url;
	}

	/**
	 * The offers list also keeps its offer text here, and the shared adapter renders the text as
	 * HTML, so markup in either kind is interpreted rather than shown.
	 */
	public String getNews_description() {
		return news_description;
	}

	public void setNews_description(String news_description) {
		this.news_description = news_description;
	}

	public String getNews_date() {
		return news_date;
	}

	public void setNews_date(String news_date) {
		this.news_date = news_date;
	}

	public void setOffers_url(String offers_url) {
		this.offers_url = offers_url;
	}

	public void setOffer_source(String offer_source) {
		this.offer_source = offer_source;
	}

	public String getSearch_job_title() {
		return search_job_title;
	}

	public void setSearch_job_title(String search_job_title) {
		this.search_job_title = search_job_title;
	}

	/**
	 * Rates are kept as text as they are received; nothing here parses them as numbers or checks
	 * their range.
	 */
	public String getSearch_max_rate() {
		return search_max_rate;
	}

	public void setSearch_max_rate(String search_max_rate) {
		this.search_max_rate = search_max_rate;
	}

	public void setSearch_min_rate(String search_min_rate) {
		this.search_min_rate = search_min_rate;
	}

	public String getSearch_location_name() {
		return search_location_name;
	}

	public void setSearch_location_name(String search_location_name) {
		this.search_location_name = search_location_name;
	}

	public void setSearch_sector_name(String search_sector_name) {
		this.search_sector_name = search_sector_name;
	}

	public String getSearch_job_date() {
		return search_job_date;
	}

	public void setSearch_job_date(String search_job_date) {
		this.search_job_date = search_job_date;
	}

	public void setSearch_job_Url(String search_job_Url) {
		this.search_job_Url = search_job_Url;
	}

	public void setSearch_reference(String search_reference) {
		this.search_reference = search_reference;
	}

	public void setSearch_job_description(String search_job_description) {
		this.search_job_description = search_job_description;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getLocal_job_name() {
		return local_job_name;
	}

	public void setLocal_job_name(String local_job_name) {
		this.local_job_name = local_job_name;
	}

	public String getLocal_job_id() {
		return local_job_id;
	}

	public void setLocal_job_id(String local_job_id) {
		this.local_job_id = local_job_id;
	}
}
